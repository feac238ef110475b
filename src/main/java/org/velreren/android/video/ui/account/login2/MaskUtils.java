/*
 * Formats phone numbers, email addresses and timestamps for display, hiding the middle of phones
 * and emails.
 */
package org.velreren.android.video.ui.account.login2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.iqiyi.passportsdk.utils.PassportUtils;

public class MaskUtils {
    public static String maskPhone(String regionCode, String phone){
        // An empty phone gives "", even when there is a region code. A non-empty region code is
        // prefixed as "+code ". Numbers shorter than 6 characters are shown whole; longer ones
        // hide 4 middle characters, so "12345678901" keeps 3 on the left: "123****8901".
        if(TextUtils.isEmpty(phone)) return "";

        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(regionCode)) {
            sb.append("+").append(regionCode).append(" ");
        }

        int length = phone.length();
        if(length < 6) return sb.append(phone).toString();

        int left = (length-4) / 2;
        String leftStr = phone.substring(0, left);
        String rightStr = phone.substring(left + 4, length);
        sb.append(leftStr).append("****").append(rightStr);
        return sb.toString();
    }

    public static String maskEmail(String email){
        // Anything that fails isEmail, and any one-character name part, is returned unchanged. The
        // domain is kept, and a name part "ab" becomes "a*" while "abcd" becomes "a**d".
        if (PassportUtils.isEmail(email)) {
            String[] parts = email.split("@");
            int len = parts[0].length();
            if (len == 2) {
                email = new StringBuilder(parts[0].substring(0, 1)).append("*").append("@").append(parts[1]).toString();
            } else if (len > 2) {
                StringBuilder stringBuilder = new StringBuilder(parts[0].substring(0, 1));
                for (int i = 0; i < len - 2; i++) {
                    stringBuilder.append("*");
                }
                stringBuilder.append(parts[0].substring(len - 1, len + 0)).append("@").append(parts[1]);
                email = stringBuilder.toString();
            }
        }
        return email;
    }

    public static String formatTimestamp(int timestamp){
        // Seconds are widened to long before multiplying, so the milliseconds do not overflow int;
        // the format uses the default time zone.
        Date date = new Date(((long)timestamp) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(date);
    }
}
