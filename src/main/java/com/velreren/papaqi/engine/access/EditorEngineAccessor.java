/*
 * Static getter returning ProviderUtils.getInstance(); the class holds no state.
 */
package com.velreren.papaqi.engine.access;

import com.velreren.papaqi.database.ProviderUtils;

public abstract class EditorEngineAccessor<T> {
    public static ProviderUtils getCaptureEngine() {
        return ProviderUtils.getInstance();
    }
}
