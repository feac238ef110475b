package org.velreren.video.router.router;

import android.content.Context;

import org.velreren.video.router.intent.QYIntent;

/**
 * Sees each route before it opens; returning true stops it.
 */
public interface IRouteInterceptor {

    boolean interceptor(Context context, QYIntent intent);
}
