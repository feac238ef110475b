package com.iqiyi.x_imsdk.core.login;

import com.iqiyi.x_imsdk.core.client.ImManager;

/**
 * The app's entry to log the user in to IM once it is logged in: the IM server takes the passport
 * auth cookie as the user's token.
 */
public class ImSdkClient {

    public static void login(String uid, String imToken, String authCookie) {
        ImManager.startLogging(uid, imToken, authCookie);
    }
}
