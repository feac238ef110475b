package org.velreren.video.router.callback;

import android.content.Context;

/**
 * Told how a route went.
 */
public interface IRouteCallBack {

    void beforeOpen(Context context, String url);

    void afterOpen(Context context, String url);

    void notFound(Context context, String url);

    void error(Context context, String url, Exception e);
}
