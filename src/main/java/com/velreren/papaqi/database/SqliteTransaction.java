/*
 * Runs a subclass's doInTransaction inside one SQLite transaction and commits only when it returns
 * true. The outcome is kept for isSucceeded.
 */
package com.velreren.papaqi.database;

import android.database.sqlite.SQLiteDatabase;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;

public abstract class SqliteTransaction {
    private boolean succeeded = false;

    protected abstract boolean doInTransaction(SQLiteDatabase db);

    public void run(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // Reset on each run so that a reused instance reports only its latest call. A null db
        // returns before this point and leaves the old value in place.
        succeeded = false;

        db.beginTransaction();
        try {
            if (doInTransaction(db)) {
                db.setTransactionSuccessful();
                succeeded = true;
            }
        } catch (RuntimeException e) {
            // Debug builds fail fast; release builds only log the failure.
            if (AppLogger.isDebugBuild()) {
                throw e;
            }
            AppLogger.logDebug("SQLiteTransaction", "SQLiteTransaction.run()", e);
            FileLogger.log("tag_db", "SQLiteTransaction", "SQLiteTransaction.run()", e);
        } finally {
            try {
                // Reached on every path. When setTransactionSuccessful was not called, this rolls
                // the transaction back, and that includes the case just before a debug rethrow.
                db.endTransaction();
            } catch (Exception e) {
                AppLogger.logException("SQLiteTransaction", e);
                FileLogger.log("tag_db", "SQLiteTransaction", "endTransaction", e);
            }
        }
    }

    protected boolean isSucceeded() {
        return succeeded;
    }
}
