/*
 * Debug-time checker for download objects that are allowed to use mobile data. In debug builds it
 * logs an error when the object's config type is not in allowedTypes, and another when the file
 * size is 1 MiB or more; both checks run independently, so one object can produce two logs. It
 * never blocks, changes or rejects the download. allowedTypes is a public mutable static list
 * filled once in the static block, so any code can add types at runtime.
 */
package com.iqiyi.video.download.filedownload.config;

import java.util.ArrayList;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 基于流量的支持
 *
 */
public class CellularConfigChecker {
    //允许使用流量下载的业务类型
    public static ArrayList<Integer> allowedTypes = new ArrayList<Integer>();
    static{
        allowedTypes.add(5);
        allowedTypes.add(6);
        allowedTypes.add(17);
        allowedTypes.add(2);
        allowedTypes.add(14);
        allowedTypes.add(1020);
        allowedTypes.add(1012);
    }


    public static void check(FileDownloadObject cfg){
        // Outside debug mode the method returns without checking anything, so release builds pay
        // no cost.
        if(DebugLog.isDebug()) {
            if (cfg != null) {
                if (cfg.isAllowInMobile()) {
                    boolean isIn = false;
                    // Compares the primitive type against Integer.intValue so matching uses
                    // values, not boxed references.
                    for (Integer type : allowedTypes) {
                        if (cfg.getDownloadConfig().type == type.intValue()) {
                            isIn = true;
                            break;
                        }
                    }
                    if (!isIn) {
                        DebugLog.e("CelluarFileDownloadConfig", "bizId:", cfg.getDownloadConfig().type, "--", cfg.getFileName()
                                , " illegal celluar config checked by universal downloader,"
                                , " filepath:", cfg.getDownloadPath()
                        );
                    }
                    //流量下载的文件不应超过1MB
                    if (cfg.getFileSzie() >= 1048576L) {
                        // The threshold is inclusive: exactly 1048576 bytes (1024 × 1024) is
                        // logged, while 1048575 is not.
                        DebugLog.e("CelluarFileDownloadConfig"
                                , " bizId:", cfg.getDownloadConfig().type, "--", cfg.getFileName()
                                , " illegal filesize checked by universal downloader,"
                                , " filepath:", cfg.getDownloadPath()
                                , " filesize:", cfg.getFileSzie()
                        );
                    }
                }
            }
        }
    }
}
