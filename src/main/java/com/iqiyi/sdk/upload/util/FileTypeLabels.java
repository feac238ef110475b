/*
 * Maps "image" to 图片 and "video" to 视频; "all" and any other string fall through to 其他. A null
 * argument throws NullPointerException from the String switch.
 */
package com.iqiyi.sdk.upload.util;

public class FileTypeLabels {
    public static String getFileTypeLabel(String fileType) {
        String edgeRule;
        switch (fileType) {
            case "image":
                edgeRule = "图片";
                break;
            case "video":
                edgeRule = "视频";
                break;
            default:
            case "all":
                edgeRule = "其他";
                break;
        }
        return edgeRule;
    }
}
