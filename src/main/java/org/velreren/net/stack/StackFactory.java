package org.velreren.net.stack;

import android.content.Context;

import org.velreren.net.HttpConfig;

/**
 * Factory to create http stack.
 */
public interface StackFactory {
    /**
     * Create http stack.
     * @param context The android context.
     * @param config The http stack configuration.
     * @return Http stack.
     */
    HttpStack createStack(Context context, HttpConfig.StackConfig config);
}
