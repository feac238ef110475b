/*
 * Default StackFactory: it builds a new OkHttpStack from the context and stack config on every
 * call and keeps no stack.
 */
package org.velreren.net.stack.okhttp;

import android.content.Context;

import org.velreren.net.HttpConfig;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.StackFactory;

/**
 * Default okhttp http stack factory.
 */
public class DefaultStackFactory implements StackFactory {
    @Override
    public HttpStack createStack(Context context, HttpConfig.StackConfig config) {
        return new OkHttpStack(context, config);
    }
}
