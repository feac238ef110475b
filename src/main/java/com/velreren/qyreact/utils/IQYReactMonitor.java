/*
 * Declares timing marks keyed by a flag and a startup report carrying a step number.
 */
package com.velreren.qyreact.utils;

import android.content.Context;

public interface IQYReactMonitor {
    void start(String flag);

    void end(String flag);

    void postStartUpInfo(Context app, boolean errorCode, String bizCode, int step);
}
