/*
 * Exposes a single SQLite table, "recom", through a ContentProvider under the authority
 * com.velreren.video.recom. Each provider call maps the URI to a table name with the UriMatcher
 * and passes the work to the inner RecomDatabase. That wrapper holds one writable SQLiteDatabase,
 * opened in onCreate, and turns every failure into a default result (-1, 0 or null) instead of an
 * exception. Inserts on the matched URI act as upserts: they try an update keyed on the first
 * RecomDbConfig column and insert only when no row changed. applyBatch runs its operations, which
 * call back into insert, update and delete, inside one transaction on that same database.
 */
package com.iqiyi.video.download.recom.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

public class RecomContentProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    /**
     * Set in onCreate; every provider call below dereferences it, so onCreate must have run first.
     */
    private RecomDatabase database;

    static {
        // With NO_MATCH, any URI not registered below matches -1, so getTableName returns null for
        // it.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.velreren.video.recom", "provider/recom", 1);
    }

    public RecomContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // Opens the writable database eagerly; if opening fails the inner db stays null and every
        // later call returns its empty result.
        database = new RecomDatabase(this.getContext());
        database.init();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The cursor stays null when the URI is unmatched or the database could not be opened.
        String tableName = getTableName(uri);
        if (tableName != null) {
            cursor = database.query(tableName, projection, selection, selectionArgs, sortOrder);
        }
        Log.d("RecommendController", "query, currentThread: " + Thread.currentThread().getName() + " cursor: " + (cursor != null ? cursor.getCount() : null) + " tableName: " + tableName);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = null;
        Class cLockObj = null;
        String[] selectionArgs = null;
        String selection = null;
        // Only code 1 fills these; any other URI leaves tableName and cLockObj null, so neither
        // branch below runs and rowId stays -1.
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "recom";
                cLockObj = RecomDbConfig.class;
                // The key is the first RecomDbConfig column; e.g. if columns[0] were "id" with
                // value 42, selection is "id = ?" and args {"42"}. A missing key becomes the
                // string "null" through String.valueOf.
                selection = RecomDbConfig.columns[0] + " = ?";
                selectionArgs = new String[]{String.valueOf(values.get(RecomDbConfig.columns[0]))};
                break;
        }

        long rowId = -1;
        int updatedRowId = 0;
        if (cLockObj != null) {
            // The lock on the RecomDbConfig class makes the update-then-insert pair atomic against
            // other threads here that lock the same object; without it two inserts of one key
            // could both see zero updated rows.
            synchronized (cLockObj) {
                // Update an existing row first; insert only when nothing matched
                updatedRowId = update(buildUri(tableName), values, selection, selectionArgs);
                if (updatedRowId == 0) {
                    // CONFLICT_REPLACE makes a constraint clash replace the old row rather than
                    // fail.
                    rowId = database.insert(tableName, values);
                }
                Log.d("RecommendController", "insert, currentThread: " + Thread.currentThread().getName() + " rowID: " + rowId + " tableName: " + tableName + " updatedRowId: " + updatedRowId);
            }
        } else if (tableName != null) {
            rowId = database.insert(tableName, values);
            Log.d("RecommendController", "insert, currentThread: " + Thread.currentThread().getName() + " rowID: " + rowId + " tableName: " + tableName);
        }
        // When the update path ran, the number appended below is the count of updated rows (e.g.
        // 1), not a row id.
        if (rowId == -1 && updatedRowId != 0) rowId = updatedRowId;
        Uri tableUri = null;
        // An unmatched URI or a failed insert gives the original URI with -1 appended.
        tableUri = ContentUris.withAppendedId(uri, rowId);
        return tableUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        // An unmatched URI gives a null table name, and database.delete then returns 0.
        int rowId = database.delete(tableName, selection, selectionArgs);
        Log.d("RecommendController", "delete,currentThread:" + Thread.currentThread().getName() + " tableName: " + tableName + " deletedNum: " + rowId);
        return rowId;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        // getTableName may return null, and RecomDatabase.update then returns 0 without touching
        // the database; insert also relies on this method for its update step.
        int rowId = database.update(tableName, values, selection, selectionArgs);
        Log.d("RecommendController", "update,currentThread:" + Thread.currentThread().getName() + " tableName: " + tableName + " updateNum: " + rowId);
        return rowId;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        int size = operations.size();
        ContentProviderResult[] results = new ContentProviderResult[size];
        database.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                // apply gets the results gathered so far, so an operation can back-reference
                // earlier results by index; each one calls this provider's insert, update or
                // delete and so joins this transaction.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // If an operation throws, this is skipped and endTransaction rolls back all earlier
            // writes, while the exception still propagates.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return results;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String getTableName(Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "recom";
                break;
        }
        return tableName;
    }

    public static Uri buildUri(String tbName) {
        return Uri.parse("content://com.velreren.video.recom/provider/" + tbName);
    }


    /**
     * Wraps one SQLiteDatabase handle; each method checks it is non-null and logs and swallows
     * exceptions, so callers see -1, 0 or null instead of errors.
     */
    private class RecomDatabase {

        private SQLiteDatabase db;
        private RecomOpenHelper helper;
        private Context context;

        public RecomDatabase(Context context) {
            this.context = context;
            // Database file recom.db at schema version 1 with the default cursor factory.
            helper = new RecomOpenHelper(this.context, "recom.db", null, 1);
        }

        protected void openDatabase(boolean readOnly) {
            try {
                db = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
                db = null;
            }
        }

        /**
         * The transaction methods do nothing when db is null, so applyBatch then runs without a
         * transaction and each operation returns its empty result.
         */
        protected void beginTransaction() {
            try {
                if (null != db) {
                    db.beginTransaction();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }

        protected void setTransactionSuccessful() {
            try {
                if (null != db) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }

        protected void endTransaction() {
            try {
                if (null != db) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }

        public long insert(String tableName, ContentValues values) {
            long rowId = -1;
            if (null != db && db.isOpen()) {
                try {
                    rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
            return rowId;
        }

        public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
            int updateRow = 0;
            // Returns 0 without touching the database when tableName is null or values is null or
            // empty; insert takes 0 to mean no row matched.
            if (null != db && db.isOpen() && null != tableName && values != null && values.size() > 0) {
                try {
                    updateRow = db.update(tableName, values, selection, selectionArgs);
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
            return updateRow;
        }

        public int delete(String tableName, String selection, String[] selectionArgs) {
            int rows = 0;
            if (null != db && db.isOpen() && null != tableName) {
                try {
                    rows = db.delete(tableName, selection, selectionArgs);
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
            return rows;
        }

        public Cursor query(String tableName, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
            Cursor cursor = null;
            if (null != db && db.isOpen()) {
                try {
                    // The leading true makes this a SELECT DISTINCT, with no grouping, having or
                    // limit.
                    cursor = db.query(true, tableName, projection, selection, selectionArgs, null, null,
                            sortOrder, null);
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
            return cursor;
        }

        public void init() {
            openDatabase(false);
        }

        /**
         * Creates the schema from RecomDbConfig.createSql on first open; onUpgrade only logs, so a
         * version change leaves existing tables as they are.
         */
        private class RecomOpenHelper extends SQLiteOpenHelper {
            public RecomOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version) {
                super(context, name, factory, version);
            }

            private void execSql(SQLiteDatabase db, String sql) {
                execSqls(db, sql, null);
            }

            /**
             * Runs sql and then payload, skipping either when null or empty; nothing runs when db
             * is null.
             */
            private void execSqls(SQLiteDatabase db, String sql, String payload) {
                if (db != null) {
                    if (!TextUtils.isEmpty(sql)) {
                        db.execSQL(sql);
                    }
                    if (!TextUtils.isEmpty(payload)) {
                        db.execSQL(payload);
                    }
                    DebugLog.log("RecommendController", "exec sql:" + sql);
                }
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                execSql(db, RecomDbConfig.createSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Log.i("RecommendController", "onUpgrade from version " + oldVersion +
                        " to " + newVersion);
            }
        }
    }
}
