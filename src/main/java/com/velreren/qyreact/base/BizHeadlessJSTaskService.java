/*
 * Runs a headless JS task against a React Native host chosen per business id. onStartCommand reads
 * the id, bundle path and debug flag from the intent extras and asks QYReactSupervisor to create
 * the host. It stops the service when the extras are absent or creation fails. getReactNativeHost
 * then resolves that host by the stored id. Each instance gets a random unique id in onCreate and
 * sits in a static list until onDestroy; the id is put into the task parameters, so it can later
 * be matched back to the service through findServiceByUniqueID.
 */
package com.velreren.qyreact.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velreren.qyreact.container.EventAwareListener;
import com.velreren.qyreact.container.QYReactSupervisor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BizHeadlessJSTaskService extends HeadlessJsTaskService implements
        EventAwareListener {

    private String mBizId;
    private String mUniqueID;

    /**
     * Holds every instance between onCreate and onDestroy; findServiceByUniqueID scans it in
     * insertion order.
     */
    private static List<BizHeadlessJSTaskService> sServiceList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start command, so getTaskConfig always has an id to inject.
        mUniqueID = UUID.randomUUID().toString();
        sServiceList.add(this);
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // Without extras there is no business id to resolve a host with, so the service stops
        // instead of starting a task.
        if (extras == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        mBizId = extras.getString("bizId");
        String bundlePath = extras.getString("bundlepath");
        boolean isDebug = extras.getBoolean("isdebug");
        if (!QYReactSupervisor.createReactHostUponRNAccessible(this, HostParamsParcel.create(mBizId, bundlePath, isDebug))) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The superclass builds the task through getTaskConfig and getReactNativeHost, which needs
        // mBizId, so mBizId must be set before this call.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return QYReactHost.getReactHostByBizId(mBizId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this service's context from QYReactHost after the superclass has finished
        // tearing down.
        QYReactHost.clearDestroyedContext(this);
        sServiceList.remove(this);
    }

    public static BizHeadlessJSTaskService findServiceByUniqueID(String uniqueID) {
        // A null or empty id skips the scan and yields null, as does an id with no live service.
        if (!TextUtils.isEmpty(uniqueID)) {
            for (int i = 0; i < sServiceList.size(); i++) {
                if (uniqueID.equals(sServiceList.get(i).getUniqueID())) {
                    return sServiceList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getBundleExtra("params");
        if (extras == null) {
            extras = new Bundle();
        }
        // Overwrites any caller-supplied "uniqueID" in params, so the JS side always gets this
        // instance's id.
        extras.putString("uniqueID", mUniqueID);
        return new HeadlessJsTaskConfig(
                getTaskKey(),
                Arguments.fromBundle(extras),
                getTimeout());
    }

    public abstract String getTaskKey();

    public abstract long getTimeout();

    public void sendEvent(String type, WritableMap eventParam) {
        // Any exception on the way to the emitter, for example when no current React context
        // exists yet, is swallowed and the event is dropped.
        try {
            ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
            instanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(type, eventParam);
        } catch (Exception e){
        }
    }
}
