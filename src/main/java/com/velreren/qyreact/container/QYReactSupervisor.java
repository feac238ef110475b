/*
 * Gates React Native use on QYReactChecker.isEnable, and creates the shared QYReactHost, together
 * with the base bundle path from ReactHostProvider, only when that check passes.
 */
package com.velreren.qyreact.container;

import android.content.Context;

import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.utils.QYReactChecker;

public class QYReactSupervisor {

    /**
     * Takes bundlePath before bizId, while QYReactChecker.isEnable takes bizId first.
     */
    public static boolean isRNAccessible(Context context, String bundlePath, String bizId, boolean debug) {
        return QYReactChecker.isEnable(context, bizId, bundlePath, debug);
    }

    public static boolean isRNAccessible(Context context, HostParamsParcel hostParams) {
        return QYReactChecker.isEnable(context, hostParams.getBizId(), hostParams.getBundlePath(), hostParams.getDebugMode());
    }

    public static boolean createReactHostUponRNAccessible(Context context, HostParamsParcel params) {
        boolean accessible = isRNAccessible(context, params.getBundlePath(), params.getBizId(), params.getDebugMode());
        if (accessible) {
            QYReactHost.makeReactNativeHost(context, params, ReactHostProvider.getBaseBundlePath(context));
        }
        // The check result is returned whether or not a host was created, and each accessible call
        // creates the host again.
        return accessible;
    }
}
