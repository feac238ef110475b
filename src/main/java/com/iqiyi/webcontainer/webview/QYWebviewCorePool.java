/*
 * Hands out QYWebviewCore instances through a lazily created singleton, reusing a queued core
 * before building a new one. acquireCore returns null for a null context.
 */
package com.iqiyi.webcontainer.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class QYWebviewCorePool {

    private Context context = null;
    private List<QYWebviewCore> pool = null;
    private static QYWebviewCorePool instance = null;

    public static synchronized QYWebviewCorePool getInstance() {
        if (instance == null) {
            instance = new QYWebviewCorePool();
        }
        return instance;
    }

    public QYWebviewCorePool() {
        context = null;
        pool = new ArrayList<>();
    }

    public QYWebviewCore acquireCore(Context ctx) {

        if (ctx == null)
            return null;

        QYWebviewCore webview = null;

        // A queued core was built with the pool's stored context, not with ctx.
        if (pool.size() > 0) {
            webview = pool.get(0);
            pool.remove(0);
        } else {
            webview = new QYWebviewCore(ctx);
        }

        // Refilling is deferred to a later message on the calling thread's looper, so that thread
        // must have a looper. It runs only when the pool holds a context and is empty.
        if (context != null && pool.size() == 0) {
            // Pre-create a QYWebviewCore for the next request.
            final QYWebviewCorePool self = this;
            Handler handler = new Handler(Looper.myLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    self.pool.add(new QYWebviewCore(self.context));
                }
            });
        }
        return webview;
    }
}
