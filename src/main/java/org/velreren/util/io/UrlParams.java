/*
 * Edits URL query strings: a key already present after ? or & gets its value replaced in place,
 * other keys are appended in insertion order, and addRequestMeta uses this to stamp a request
 * count and the current time in milliseconds.
 */
package org.velreren.util.io;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class UrlParams
{

    public static String addRequestMeta(String url, int count)
    {
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("req_times", String.valueOf(count));
        param.put("req_sn", String.valueOf(System.currentTimeMillis()));
        return mergeParams(url, param);
    }

    public static String mergeParams(String url, LinkedHashMap<String, String> params)
    {
        if (url == null || params == null)
        {
            return url;
        }
        // Collects keys not already in the URL; e.g. merging {y:5, z:6} into "a?x=1&y=2" rewrites
        // y to give "a?x=1&y=5" and then appends z for "a?x=1&y=5&z=6".
        LinkedHashMap<String, String> rest = new LinkedHashMap<>();
        for (String key : params.keySet())
        {
            if (key == null)
            {
                continue;
            }
            if (url.contains("?" + key + "="))
            {
                // The ? is escaped for the regex, and ([^&]+|) matches the old value up to the
                // next & or an empty value, so "?k=&m=1" becomes "?k=v&m=1".
                url = url.replaceAll("\\" + "?" + key + "=" + "([^&]+|)", "?" + key + "=" + params.get(key));
            }
            else if (url.contains("&" + key + "="))
            {
                url = url.replaceAll("&" + key + "=" + "([^&]+|)", "&" + key + "=" + params.get(key));
            }
            else
            {
                rest.put(key, params.get(key));
            }
        }
        return appendQuery(url, rest);
    }

    public static String appendQuery(String url, LinkedHashMap<String, String> param)
    {
        String rest = "";
        if (param != null)
        {
            for (String key : param.keySet())
            {
                if (!TextUtils.isEmpty(key))
                {
                    rest += key + "=" + param.get(key) + "&";
                }
            }
        }
        // Drops the trailing & left by the loop; {a:1, b:2} builds "a=1&b=2&" and ends as
        // "a=1&b=2".
        int edIndex = rest.lastIndexOf("&");
        if (edIndex >= 0 && ("&".length() + edIndex) == rest.length())
        {
            rest = rest.substring(0, edIndex);
        }
        // Nothing is appended when no usable keys remain or url is null or empty; otherwise the
        // joiner is ? for a URL without one, nothing if it already ends in ? or &, and & in every
        // other case.
        if (!TextUtils.isEmpty(rest) && !TextUtils.isEmpty(url))
        {
            if (url.contains("?"))
            {
                if (url.endsWith("?") || url.endsWith("&"))
                {
                    url = url + rest;
                }
                else
                {
                    url = url + "&" + rest;
                }
            }
            else
            {
                url = url + "?" + rest;
            }
        }
        return url;
    }

}
