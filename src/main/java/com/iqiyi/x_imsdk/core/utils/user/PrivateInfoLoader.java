package com.iqiyi.x_imsdk.core.utils.user;

import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.client.common.http.ExecutorHolder;
import com.iqiyi.x_imsdk.core.client.common.http.HttpRequest;
import com.iqiyi.x_imsdk.core.client.common.http.ResponseHandler;
import com.iqiyi.x_imsdk.core.db.dao.DaoRegistry;
import com.iqiyi.x_imsdk.core.entity.User;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads user profiles through the app's user API (the client config's callback handler) and
 * keeps them in the user table; a sender with a stored profile is shown with it.
 */
public class PrivateInfoLoader {

    public static void load(long uid) {
        ExecutorHolder holder = ImManager.getConfig().getCallbackHandler();
        if (holder == null || uid <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        HttpRequest.<User>create().withParams(params).execute(holder.getExecutor(), new ResponseHandler<User>() {
            @Override
            public void onSuccess(User user) {
                DaoRegistry.userDao.insert(user);
            }

            @Override
            public void onFailure(Object retCode) {
                DebugLog.error("PrivateInfoLoader", "load failed: " + retCode);
            }
        });
    }

    public static boolean needsInfoLoad(long uid) {
        try {
            return DaoRegistry.userDao.findUser(uid) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
