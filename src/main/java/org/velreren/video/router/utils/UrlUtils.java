/*
 * Static helpers that parse a URL string with Android's Uri to read its path segments, scheme,
 * port, host and query parameters, or to append one query parameter. The getters log and return a
 * default on null or empty input: an empty list, null, -1 or an empty map. Exceptions are caught
 * only in getParameters and addQueryParameters.
 */
package org.velreren.video.router.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * uri的解析工具类。
 */
public class UrlUtils {

    public static List<String> getPathSegments(String url) {
        List<String> pathSegments = new ArrayList<String>();
        if (TextUtils.isEmpty(url)) {
            RouterLog.d("UrlUtils->getPathSegments url is empty!");
        } else {
            // On this branch the list comes straight from Uri rather than the fresh list made
            // above.
            pathSegments = Uri.parse(url).getPathSegments();
        }

        return pathSegments;
    }

    public static String getScheme(String url) {
        String scheme = null;
        if (TextUtils.isEmpty(url)) {
            RouterLog.d("UrlUtils->getScheme url is empty!");
        } else {
            scheme = Uri.parse(url).getScheme();
        }

        return scheme;
    }

    public static int getPort(String url) {
        int port = -1;
        if (TextUtils.isEmpty(url)) {
            RouterLog.d("UrlUtils->getPort url is empty!");
        } else {
            // Uri also gives -1 when the URL names no port, so callers cannot tell that case from
            // empty input.
            port = Uri.parse(url).getPort();
        }

        return port;
    }

    public static String getHost(String url) {
        String host = null;
        if (TextUtils.isEmpty(url)) {
            RouterLog.d("UrlUtils->getHost url is empty!");
        } else {
            host = Uri.parse(url).getHost();
        }

        return host;
    }

    public static HashMap<String, String> getParameters(String url) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            RouterLog.d("UrlUtils->getParameters url is empty!");
        } else {
            try {
                Uri uri = Uri.parse(url);
                // Non-hierarchical URIs such as "mailto:x" make this throw; the catch then returns
                // the map built so far.
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                if (queryParameterNames != null) {
                    for (String name : queryParameterNames) {
                        // Where a name repeats, as in "?a=1&a=2", only the first value is kept, so
                        // "a" maps to "1".
                        parameters.put(name, uri.getQueryParameter(name));
                    }
                }
            } catch (Exception e) {
                RouterLog.d("UrlUtils -> getParameters exception:" + e.getLocalizedMessage());
            }
        }

        return parameters;
    }

    public static String addQueryParameters(String url, String key, String value) {
        try {
            // The key and value are encoded as they are appended. On any exception, such as a null
            // url, the input is returned unchanged.
            url = Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
        } catch (Exception e) {
            RouterLog.d("UrlUtils->addQueryParameters exception:" + e.getLocalizedMessage());
        }
        return url;
    }
}
