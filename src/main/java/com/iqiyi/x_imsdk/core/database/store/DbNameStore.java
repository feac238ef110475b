package com.iqiyi.x_imsdk.core.database.store;

import android.content.Context;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.db.Database;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;

/**
 * Each user has an IM database of its own, named after the uid; this keeps the name of the one
 * opened last and the open database.
 */
public class DbNameStore {

    private static volatile Database database;
    private static volatile String openName;

    public static String getNewDbName() {
        return "im_" + UserInfoUtils.getUid() + ".db";
    }

    public static String getPreviousDbName() {
        return AppContext.getContext().getSharedPreferences("im_db", Context.MODE_PRIVATE).getString("name", "");
    }

    public static synchronized void openDatabase(Context context, String name) {
        if (name.equals(openName) && database != null) {
            return;
        }
        if (database != null) {
            database.close();
        }
        database = new Database(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
        openName = name;
        context.getSharedPreferences("im_db", Context.MODE_PRIVATE).edit().putString("name", name).apply();
    }

    public static synchronized void closeDatabase(String name) {
        if (name.equals(openName) && database != null) {
            database.close();
            database = null;
            openName = null;
        }
    }

    public static Database getDatabase() {
        Database db = database;
        if (db == null) {
            throw new IllegalStateException("IM database is not open, no user logged in.");
        }
        return db;
    }
}
