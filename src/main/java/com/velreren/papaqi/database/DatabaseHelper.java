/*
 * Base class for a SQLite helper that shares one writable connection through a reference count and
 * lets subclasses supply the schema. Every operation calls openDatabase before touching the
 * connection and close afterwards, and only the last close really closes it. Writes wrap their
 * work in a SqliteTransaction callback and either run it on the calling thread or hand it to the
 * injected executor. Async variants return before the work runs. Tables are named by the first
 * path segment of the Uri passed in.
 */
package com.velreren.papaqi.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.FileLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();
    protected Context context;
    private final ExecutorService executor;
    /**
     * Number of outstanding openDatabase calls; each one must be balanced by exactly one close.
     */
    private AtomicInteger openCounter = new AtomicInteger();
    private SQLiteDatabase database;

    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                             int version, ExecutorService executor) {
        super(context, name, cursorFactory, version);
        this.context = context;
        this.executor = executor;

        // This open takes a reference that none of this class's methods give back. As a result,
        // the open/close pairs inside the operations move the count between one and two instead of
        // reaching zero.
        SQLiteDatabase db = openDatabase();
        AppLogger.logDebug(TAG, "getInstance() openDatabase = ", db);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every row: subclass tables are dropped and then built again from
        // scratch.
        dropTables(db);
        createTables(db);
    }

    protected abstract void dropTables(SQLiteDatabase db);

    protected abstract void createTables(SQLiteDatabase db);

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first reference opens the connection; later calls return the cached one. If
        // opening throws, the error is logged and the count still rises, and the call returns the
        // previous value, which is null on the first try.
        if (openCounter.incrementAndGet() == 1) {
            try {
                database = getWritableDatabase();
                AppLogger.logWarn(TAG, "getWritableDatabase() mDatabase = ", database.getPath());
            } catch (Throwable e) {
                AppLogger.logError(TAG, "getWritableDatabase error, ", e.toString());
                FileLogger.log("tag_db", TAG, "getWritableDatabase error, ", e.toString());
                Log.getStackTraceString(e);
            }
        }
        return database;
    }

    @Override
    public synchronized void close() {
        // Until the last reference is released this only decrements, so other holders can keep
        // using the connection.
        if (openCounter.decrementAndGet() == 0) {
            // Closing database
            AppLogger.logWarn(TAG, "mOpenCounter = ", openCounter, ", really close now");
            super.close();
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tableName = getTableName(uri);
        queryBuilder.setTables(tableName);
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor == null) {
            AppLogger.logError(TAG, "query failed, cursor is null.");
        }
        // The cursor is returned after close, and it stays usable only while another reference,
        // such as the constructor's, keeps the count above zero.
        close();
        return cursor;
    }

    public Uri insert(final Uri uri, final ContentValues values, boolean async) {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final long[] id = new long[]{0};

        SqliteTransaction playerCallback = new SqliteTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase database) {
                ContentValues cv = values != null ? new ContentValues(values) : new ContentValues();
                id[0] = database.insert(getTableName(uri), null, cv);
                // SQLiteDatabase.insert returns -1 on failure, so a failed row reports false and
                // the sync path returns the Uri with /-1 appended.
                return id[0] >= 0;
            }
        };

        if (async) {
            executeAsync(playerCallback);
            return null;
        } else {
            executeInline(playerCallback);
            return ContentUris.withAppendedId(uri, id[0]);
        }

    }

    public boolean bulkInsert(final Uri uri, final List<ContentValues> valuesList, boolean insideTransation) {
        // A null or empty list returns false before anything is opened.
        if (CollectionUtils.isEmpty(valuesList)) {
            AppLogger.logError(TAG, "ContentValues list is null");
            return false;
        }

        final long[] id = new long[]{0};

        SqliteTransaction playerCallback = new SqliteTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase database) {
                boolean isSuccess = true;
                for (ContentValues values : valuesList) {
                    ContentValues cv = values != null ? new ContentValues(values) : new ContentValues();
                    // Uses replace, so a row that clashes with a unique key overwrites the
                    // existing one instead of failing.
                    id[0] = database.replace(getTableName(uri), null, cv);
                    // One failing row makes the whole result false, but the loop still writes the
                    // remaining rows.
                    isSuccess = id[0] >= 0 ? isSuccess : false;
                }
                return isSuccess;
            }
        };

        // With the flag set, the work is queued and true comes back before any row is written.
        // Otherwise, the combined result of the rows is returned.
        if (insideTransation) {
            executeAsync(playerCallback);
        } else {
            return executeSync(playerCallback);
        }

        return true;
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs, boolean async) {
        final int[] deleted = new int[]{0};

        SqliteTransaction playerCallback = new SqliteTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase database) {
                deleted[0] = database.delete(getTableName(uri), selection, selectionArgs);
                AppLogger.logDebug(TAG, "delete count:", deleted[0]);
                return true;
            }
        };

        if (async) {
            executeAsync(playerCallback);
            // Async deletes and updates report 0 because the count is not known yet.
            return 0;
        } else {
            executeInline(playerCallback);
            return deleted[0];
        }
    }

    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs,
                      boolean async) {
        final int[] updateCount = new int[]{0};

        SqliteTransaction playerCallback = new SqliteTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase database) {
                // Null or empty values skip the update and leave the count at 0; the callback
                // reports success either way.
                if (getTableName(uri) != null && values != null && values.size() > 0) {
                    updateCount[0] = database.update(getTableName(uri), values, selection, selectionArgs);
                }
                return true;
            }
        };

        if (async) {
            executeAsync(playerCallback);
            return 0;
        } else {
            executeInline(playerCallback);
            return updateCount[0];
        }
    }

    public Uri replace(final Uri uri, final ContentValues values, boolean async) {
        final long[] id = new long[]{0};

        SqliteTransaction playerCallback = new SqliteTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase database) {
                ContentValues cv = values != null ? new ContentValues(values) : new ContentValues();
                id[0] = database.replace(getTableName(uri), null, cv);
                return true;
            }
        };

        if (async) {
            executeAsync(playerCallback);
            return null;
        } else {
            executeInline(playerCallback);
            return ContentUris.withAppendedId(uri, id[0]);
        }

    }

    protected void executeAsync(SqliteTransaction callback) {
        executeAsync(callback, null);
    }

    protected void executeAsync(final SqliteTransaction callback, final CompletionCallback completionCallback) {
        // The task opens and closes its own reference on the executor thread, so the connection
        // stays open while it runs even if callers have released theirs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = openDatabase();
                callback.run(database);
                // The completion callback fires only after a successful run, and before the
                // reference is released.
                if (callback.isSucceeded() && completionCallback != null) {
                    completionCallback.onComplete();
                }
                close();
            }
        });
    }

    public boolean executeSync(SqliteTransaction callback) {
        SQLiteDatabase database = openDatabase();
        callback.run(database);
        close();
        return callback.isSucceeded();
    }

    protected void executeInline(SqliteTransaction callback) {
        SQLiteDatabase database = openDatabase();
        callback.run(database);
        close();
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // Errors such as a missing table are only logged, so drop scripts can run on a partly
            // created schema.
            db.execSQL("DROP TABLE " + tableName);
        } catch (Throwable e) {
            AppLogger.logDebug(TAG, e.toString());
        }
    }

    protected String getTableName(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    protected static String resolveDatabasePath(Context context, String fileName) {
        // Resolves through the given context, so a DatabasePathContext redirects the path into its
        // root directory.
        File file = context.getDatabasePath(fileName);
        String path = file.getAbsolutePath();
        AppLogger.logWarn(TAG, "getDatabasePath path = ", path);
        return path;
    }
}
