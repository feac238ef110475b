/*
 * Global mutable statics: a flag starting false and two state codes, 1 and 2, none final.
 */
package com.iqiyi.sdk.upload.util;

public class UploadConstants {
    public static boolean enabled = false;
    public static int STATE_ACTIVE = 1;
    public static int STATE_IDLE = 2;

}
