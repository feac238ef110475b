package org.velreren.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.error.NetworkFailure;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.response.NetworkResponse;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.StackFactory;
import org.velreren.net.stack.okhttp.DefaultStackFactory;

/**
 * Sends the app's requests through its HttpStack on background threads and hands the results to
 * the callbacks on the main thread. A request answered with a status outside 200-299, one whose
 * body the parser rejects, one that fails with an I/O error after its retries, and one that can't
 * be built, fail with a NetworkFailure.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> pending =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>()));
    private HttpStack stack;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, Builder builder) {
        StackFactory factory = builder.stackFactory != null ? builder.stackFactory : new DefaultStackFactory();
        stack = factory.createStack(context.getApplicationContext(), builder.config);
    }

    private synchronized HttpStack getStack() {
        if (stack == null) {
            stack = new DefaultStackFactory().createStack(null, new HttpConfig.StackConfig());
        }
        return stack;
    }

    <T> void sendRequest(final Request<T> request, final ResponseCallback<T> callback) {
        pending.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                NetworkFailure failure = null;
                try {
                    result = perform(request);
                } catch (NetworkFailure e) {
                    failure = e;
                } catch (RuntimeException e) {
                    // e.g. a form with a null value: the request fails, and its callback hears it
                    failure = new NetworkFailure(e);
                }
                deliver(request, callback, result, failure);
            }
        });
    }

    private <T> T perform(Request<T> request) throws NetworkFailure {
        int attempt = 0;
        while (true) {
            HttpResponse response;
            byte[] data;
            long start = System.currentTimeMillis();
            try {
                response = getStack().performRequest(request, new HashMap<String, String>());
                data = readBody(response.content);
            } catch (IOException e) {
                if (attempt++ < request.getMaxRetry() && !request.isCanceled()) {
                    request.addMarker("retry " + attempt + " after " + e);
                    continue;
                }
                NetworkFailure failure = new NetworkFailure(e);
                failure.setNetworkTimeMs(System.currentTimeMillis() - start);
                throw failure;
            }
            NetworkResponse networkResponse = new NetworkResponse(response.statusCode, data, response.headers);
            if (response.statusCode < 200 || response.statusCode > 299) {
                throw new NetworkFailure(networkResponse, "HTTP " + response.statusCode);
            }
            return parse(request, networkResponse);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(Request<T> request, NetworkResponse response) throws NetworkFailure {
        String charset = charsetOf(response.headers.get("Content-Type"));
        ResponseConverter<T> parser = request.getParser();
        try {
            if (parser == null) {
                return (T) new String(response.data, charset);
            }
            T result = parser.convert(response.data, charset);
            if (!parser.isSuccessData(result)) {
                throw new NetworkFailure(response, "response rejected by " + parser.getClass().getName());
            }
            return result;
        } catch (NetworkFailure e) {
            throw e;
        } catch (Exception e) {
            throw new NetworkFailure(response, e);
        }
    }

    private <T> void deliver(final Request<T> request, final ResponseCallback<T> callback,
                             final T result, final NetworkFailure failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.remove(request);
                if (request.isCanceled() || callback == null) {
                    return;
                }
                if (failure != null) {
                    callback.onErrorResponse(failure);
                } else {
                    callback.onResponse(result);
                }
            }
        });
    }

    /** Cancels the pending requests made with this tag; their callbacks are not called. */
    public void cancelRequestByTag(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (pending) {
            for (Request<?> request : pending) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    public void cancel(Object tag) {
        cancelRequestByTag(tag);
    }

    public void cancelByTag(Object tag) {
        cancelRequestByTag(tag);
    }

    public void cancelAll(Object tag) {
        cancelRequestByTag(tag);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Settings for {@link #init}: the HTTP cache folder and the factory of the HttpStack.
     */
    public static class Builder {
        private final HttpConfig.StackConfig config = new HttpConfig.StackConfig();
        private StackFactory stackFactory;

        public Builder setCacheDir(File cacheDir) {
            config.cacheDir = cacheDir;
            return this;
        }

        public Builder setStackFactory(StackFactory stackFactory) {
            this.stackFactory = stackFactory;
            return this;
        }
    }
}
