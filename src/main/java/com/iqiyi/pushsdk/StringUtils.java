/*
 * String helpers: null-like checks, URL decoding, and defaults for empty strings and for the
 * integer -1.
 */
package com.iqiyi.pushsdk;

import java.net.URLDecoder;
import java.text.DecimalFormat;

public class StringUtils {

    private final static char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    protected final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0");

    /**
     * 解码url
     * @param url
     * @return
     */
    public static String decodeUrl(String url) {
        String res = "";

        // Null, empty and any-case "null" all decode to "".
        if (isNullString(url)) {
            return res;
        }

        // The one-argument decode uses the platform default charset and turns "+" into a space.
        res = URLDecoder.decode(url);

        return res;
    }

    /**
     * 判断字符串是否为null
     */
    public static boolean isNullString(String s) {
        // The length check catches "NULL" or "Null"; the exact "null" test before it handles the
        // lower-case form.
        return (s == null || "".equals(s) || "null".equals(s) ||
                (s.length() == 4 && s.toLowerCase().equals("null")));
    }

    public static boolean isInvalid(int i) {
        return StringUtils.isEqual(i, -1);
    }

    public static boolean isEqual(int first, int second) {
        return first == second;
    }

    /**
     * 判断String是否为null或空字符串
     *
     * @param str
     * @return 无内容或者为null时返回true, 否则返回false
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 取字符串, 若原字符串为null或空字符串则返回defalutStr
     *
     * @param str
     * @param defalutStr
     * @return
     */
    public static String defaultIfEmpty(String str, String defalutStr) {
        return !isEmpty(str) ? str : defalutStr;
    }

    /**
     * 取整数的字符串, 若整数为-1则返回defalutStr
     *
     * @param i
     * @param defalutStr
     * @return
     */
    public static String intOrDefault(int i, String defalutStr) {
        // -1 is the only sentinel: intOrDefault(-1, "x") gives "x", while 0 gives "0".
        return !isInvalid(i) ? String.valueOf(i) : defalutStr;
    }
}
