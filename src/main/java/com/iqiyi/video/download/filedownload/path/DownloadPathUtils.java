/*
 * Builds the absolute path of the app's download folder, optionally with one named subfolder,
 * always ending with File.separator. The storage lookups are done by StorageUtils.
 */
package com.iqiyi.video.download.filedownload.path;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.velreren.basecore.storage.StorageUtils;

public class DownloadPathUtils
{
    public static String getDownloadDir(Context context, String s)
    {
        File dir;
        // An empty or null name selects "app/download/" itself; a name such as "video" gives
        // "app/download/video/".
        if(TextUtils.isEmpty(s))
            dir = StorageUtils.getStorageDir(context, "app/download/");
        else
            dir = StorageUtils.getStorageDir(context, (new StringBuilder()).append("app/download/").append(s).append("/").toString());
        return (new StringBuilder()).append(dir.getAbsolutePath()).append(File.separator).toString();
    }

    public static String getDownloadDirWithFallback(Context context, String s)
    {
        File file;
        if(TextUtils.isEmpty(s))
            file = StorageUtils.getStorageDirOrNull(context, "app/download/");
        else
            file = StorageUtils.getStorageDirOrNull(context, (new StringBuilder()).append("app/download/").append(s).append("/").toString());
        // When the lookup that can return null finds nothing, s still holds the caller's name at
        // this point, so getDownloadDir resolves the same subfolder.
        if(file != null)
            s = (new StringBuilder()).append(file.getAbsolutePath()).append(File.separator).toString();
        else
            s = getDownloadDir(context, s);
        return s;
    }

    public DownloadPathUtils()
    {
    }
}
