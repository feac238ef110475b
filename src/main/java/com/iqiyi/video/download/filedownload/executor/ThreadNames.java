/*
 * Builds a thread name by putting "FileDownloader-" in front of the given text.
 */
package com.iqiyi.video.download.filedownload.executor;

public class ThreadNames
{
    public static String prefixThreadName(String s)
    {
        return (new StringBuilder()).append("FileDownloader-").append(s).toString();
    }
}
