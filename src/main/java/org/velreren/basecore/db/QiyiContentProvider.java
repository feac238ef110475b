package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's shared database. Each table is owned by a TableHandler, registered by name, and is
 * reached through the uri content://AUTHORITY/tableName.
 */
public class QiyiContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.velreren.papaqi.qiyicontentprovider";

    private static final Map<String, TableHandler> sTables = new ConcurrentHashMap<String, TableHandler>();
    private static DatabaseHelper sHelper;

    /**
     * A table of the shared database: how to create it, upgrade it and find a row to update.
     */
    public interface TableHandler {
        String getSelectionForUpdate(ContentValues values);

        String[] getSelectionArgsForUpdate(ContentValues values);

        void onCreate(SQLiteDatabase db, DatabaseHelper.SqlExecutor executor);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DatabaseHelper.SqlExecutor executor);

        boolean endRegister();
    }

    /**
     * Registers a table. A table registered after the database was opened is created at once.
     */
    public static void registerTable(Context context, String tableName, TableHandler handler) {
        boolean known = sTables.put(tableName, handler) != null;
        DatabaseHelper helper = getHelper(context);
        synchronized (helper) {
            // a table registered again (a new handler for the same table) is already in the open database
            if (helper.opened && !known) {
                handler.onCreate(helper.getWritableDatabase(), helper.executor);
            }
        }
    }

    public static void register(Context context, String tableName, TableHandler handler) {
        registerTable(context, tableName, handler);
    }

    public static Uri getTableUri(String tableName) {
        return Uri.parse("content://" + AUTHORITY + "/" + tableName);
    }

    public static Uri getUri(String tableName) {
        return getTableUri(tableName);
    }

    private static synchronized DatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    private SQLiteDatabase db() {
        DatabaseHelper helper = getHelper(getContext());
        synchronized (helper) {
            return helper.getWritableDatabase();
        }
    }

    private static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (table == null || !sTables.containsKey(table)) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row whose key is already there is rewritten (the user table keeps its one row, id 1).
        long id = db().insertWithOnConflict(tableOf(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(tableOf(uri), selection, selectionArgs);
    }

    /** Without a selection, the table's handler says which row the values update. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (selection == null) {
            TableHandler handler = sTables.get(table);
            selection = handler.getSelectionForUpdate(values);
            selectionArgs = handler.getSelectionArgsForUpdate(values);
        }
        return db().update(table, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + tableOf(uri);
    }

    /**
     * Opens the shared database; creating and upgrading it is left to the registered tables.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        static final String DB_NAME = "qiyi_shared.db";
        static final int DB_VERSION = 66;

        /** Runs the SQL of a table handler. */
        public interface SqlExecutor {
            void execSql(SQLiteDatabase db, String sql);
        }

        final SqlExecutor executor = new SqlExecutor() {
            @Override
            public void execSql(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }
        };
        boolean opened;

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableHandler handler : sTables.values()) {
                handler.onCreate(db, executor);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (TableHandler handler : sTables.values()) {
                handler.onUpgrade(db, oldVersion, newVersion, executor);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            opened = true;
        }
    }
}
