/*
 * Wraps a Context so that database files resolve under a chosen root directory instead of the
 * app's default database folder. Anything that opens databases through this context, such as a
 * SQLiteOpenHelper, therefore keeps its files there.
 */
package com.velreren.papaqi.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * <h3>自定义数据库路径：数据库文件放在指定的根目录下</h3>
 */
public class DatabasePathContext extends ContextWrapper {

    private String rootDir;

    public DatabasePathContext(Context context, String rootDir) {
        super(context);
        this.rootDir = rootDir;
    }

    /**
     * 重写getDatabasePath，返回根目录下的数据库文件，必要时创建父目录
     */
    @Override
    public File getDatabasePath(String name) {

        // Any path inside the name also lands below the root: "logs/app.db" gives
        // root/logs/app.db, and mkdirs creates the nested folder.
        File f = new File(rootDir + File.separator + name);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode, SQLiteDatabase.CursorFactory factory) {
        File databaseFile = getDatabasePath(name);
        // An existing file is opened directly by its File and the mode is ignored; a missing file
        // goes to the wrapped context with the absolute path.
        if (databaseFile.exists() && !databaseFile.isDirectory()) {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, factory);
        }
        return super.openOrCreateDatabase(
                databaseFile.getAbsolutePath(), mode, factory);
    }

    @SuppressLint("NewApi")
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        File databaseFile = getDatabasePath(name);
        // Follows the same rule as the three-argument version, and the direct open of an existing
        // file does not pass errorHandler on.
        if (databaseFile.exists() && !databaseFile.isDirectory()) {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, factory);
        }
        return super.openOrCreateDatabase(databaseFile.getAbsolutePath(), mode, factory,
                errorHandler);
    }
}
