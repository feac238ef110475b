/*
 * Builds message ids and parses ids of the form user@[muc.]domain[/resource]. generateIdFromJid
 * feeds a number parsed from the jid into generateMessageId, while splitMucJid and getUsername
 * only read the string.
 */
package com.iqiyi.hcim.utils.jid;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.NumberUtil;
import com.iqiyi.hcim.utils.crypto.Md5Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JidUtils {

    private static final Pattern jidPattern = Pattern.compile("^(\\w+)@(muc\\.)?(\\w+)(/(.+))?$");

    /**
     * 根据 createTime、当前时间、网络状态和 userId 创建 id
     *
     * @param userId     存储自己的 uid
     */
    @Deprecated
    public static String generateMessageId(Context context, long createTime, String userId) {


        long nowTime = System.currentTimeMillis();
        // Hex strings are padded on the left to at least 8 and 11 digits, and longer values are
        // kept whole; example: createTime 255 gives 000000ff.
        String createTimeStr = Md5Utils.toHexPadded(createTime, 8);
        String nowTimeStr = Md5Utils.toHexPadded(nowTime, 11);
        // Characters 8 to 23 of the MD5 hex, 16 in all; userId must not be null, since md5 then
        // returns an empty string and substring throws.
        String userIdMd5 = Md5Utils.md5Half(userId);

        String statusStr = NetworkUtils.isConnected(context) ? "1" : "0";
        return createTimeStr + nowTimeStr + statusStr + userIdMd5;
    }

    /***
     * 按照Jid的规则分割群聊Jid
     * ---split--->1.[第一个 "@muc." 之前的部分 + "@muc."]
     * ---split--->2.[最后一个 "/" 之后的部分，没有则为空]
     */
    public static String[] splitMucJid(String jid) {
        String[] array = null;
        try {
            if (!TextUtils.isEmpty(jid)) {
                array = new String[2];
                array[0] = jid.substring(0, jid.indexOf("@muc.")) + "@muc.";
                array[1] = jid.contains("/") ? jid.substring(jid.lastIndexOf("/") + 1, jid.length()) : "";
            } else {
                array = new String[]{"", ""};
            }
        } catch (Exception e) {
            array = new String[]{"", ""};
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 将 jid 解析为数字作为 createTime，再创建 id
     */
    @Deprecated
    public static String generateIdFromJid(Context context, String jid, String userId) {
        long createTime = NumberUtil.parseLong(jid);
        return generateMessageId(context, createTime, userId);
    }

    /**
     * 提取Jid里面的username（"@" 之前的部分）
     *
     * @param jid Jid原始字符串
     * @return 解析完成之后的username
     */
    public static String getUsername(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            Matcher matcher = jidPattern.matcher(jid);
            if (matcher.find()) {
                jid = matcher.group(1);
            }
        }
        return jid;
    }
}
