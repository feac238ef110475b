/*
 * Reads the current process's name from /proc/<pid>/cmdline, returning "unknown_process_name" when
 * the file cannot be opened or read.
 */
package org.velreren.video.module.icommunication.ipc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Description: 用较底层的方式拿到进程名字
 */

public class ProcessNameUtils {
    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        String processName = "unknown_process_name";
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/" + pid + "/cmdline")));
            // String.trim strips every character up to U+0020, which removes the trailing NUL; an
            // empty file makes readLine return null, and the caught exception keeps the default.
            processName = reader.readLine().trim() ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }
}
