/*
 * Routes the React layer's error, info and debug logs to the app's debug log under the tag
 * "QYReact", passing the message parts through unchanged.
 */
package com.velreren.papaqi.react;

import com.velreren.qyreact.utils.IQYReactLogger;

import org.velreren.android.corejar.debug.DebugLog;

public class ReactDebugLogger implements IQYReactLogger {

    @Override
    public void e(Object... msg) {
        DebugLog.e("QYReact", msg);
    }

    @Override
    public void i(Object... msg) {
        DebugLog.i("QYReact", msg);
    }

    @Override
    public void d(Object... msg) {
        DebugLog.d("QYReact", msg);
    }
}
