/*
 * Holds the SDK's process-wide context, login configuration and a shared cached thread pool. init
 * checks that the network is ready and configures host and logging on the caller's thread. It then
 * sets up storage, connection and login on the pool and starts IMService. initPush starts the
 * service the same way, but keeps any stored configuration it finds. Other classes read the
 * context and config through getSDKContext and getConfig, so the context is null and the config is
 * a fresh LoginConfig until an init call stores them.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HostConfig;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.log.HostAddressManager;
import com.iqiyi.hcim.log.PingbackStore;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.log.SDKFiles;
import com.iqiyi.hcim.entity.GlobalState;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.NumberUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public enum ImSdk {
    INSTANCE;

    public static ImSdk getInstance() {
        return INSTANCE;
    }

    private Context context;
    private LoginConfig config = new LoginConfig();
    /**
     * Shared by init and initPush, and handed out through getExecutor.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(); 

    public static void init(final Context context, final LoginConfig config) {
        Logger.info("HCSDK init, ver: %s(%s)", 
        "v2.3.69", "180223-1452");
        // When the network is not ready, the call does nothing: no context or config is stored and
        // no service starts.
        if (NetworkUtils.isNetworkReady(context)) {
            HostConfig.init(context);
            Logger.configure(config.isDebuggerEnable(), NetworkUtils.getDeviceInfo(context));
            // Config and context are set on the caller's thread before the background task is
            // queued, so the getters return them as soon as init returns.
            INSTANCE.config = config;
            INSTANCE.context = context;
            INSTANCE.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.info("HCSDK init, config: ", INSTANCE.config.toString());
                        INSTANCE.initSubsystems(context, INSTANCE.config);
                        INSTANCE.startImService(context);
                    } catch (Throwable e) {
                        Logger.error("HCSDK init", e);
                    }
                }
            });
        }
    }

    public void initPush(final Context context, final LoginConfig pushConfig) {
        Logger.info("HCSDK initPush, ver: %s(%s)", 
        "v2.3.69", "180223-1452");
        if (NetworkUtils.isNetworkReady(context)) {
            this.context = context;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Logs the config in effect before any replacement below.
                    Logger.info("HCSDK initPush, config: ", INSTANCE.config.toString());
                    // An existing stored config wins: pushConfig is adopted and modules set up
                    // only when nothing has been saved yet. The service starts either way.
                    if (TextUtils.isEmpty(AccountStore.getStoredConfig(context))) {
                        INSTANCE.config = pushConfig;
                        initModules(context, config);
                    }
                    startImService(context);
                }
            });
        }
    }

    private void initSubsystems(Context context, LoginConfig config) {
        QuillHelper.init(context);
        initModules(context, config);
        GlobalState.token = AccountStore.getToken(context);
        // The session start time is derived from the stored token, so it depends on the token read
        // just above.
        GlobalState.startTime = NumberUtil.parseTokenTime(GlobalState.token);
        SDKFiles.init(context, config.getDirectory());
        LoginManager.init(context, config.getResource());
    }

    private void initModules(Context context, LoginConfig config) {
        // Saving the config here is what lets initPush and fillStoreConfig find it later.
        AccountStore.saveConfig(context, config.toString());
        HostAddressManager.INSTANCE.init(context);
        ConnectionState.initConnState(context);
        PingbackStore.instance.init(context);
        ConnectionManager.INSTANCE.init(context,
        config.getServiceName(), config.isDebuggerEnable());
    }

    private void startImService(Context context) {
        try {
            // A failed service start is printed, not rethrown, so the background init task still
            // completes.
            context.startService(new Intent(context, IMService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getSDKContext() {
        return context;
    }

    public LoginConfig getConfig() {
        return config;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public boolean hasInit() {
        // Becomes true after an init, initPush or fillStoreConfig call leaves a config with a
        // non-empty service name.
        return !TextUtils.isEmpty(config.getServiceName());
    }

    public boolean fillStoreConfig(Context context) {
        boolean success = false;
        try {
            String json = AccountStore.getStoredConfig(context);
            // The stored config replaces the current one even when its service name is empty. If
            // reading or parsing throws, the current config is kept and false is returned.
            config = LoginConfig.fromJson(new JSONObject(json));
            if (!TextUtils.isEmpty(config.getServiceName())) {
                success = true;
            }
        } catch (Exception e) {
            Logger.error("HCSDK fillStoreConfig, error: " + e.getMessage());
        }
        return success;
    }
}
