/*
 * Runs account-level HTTP operations for the IM SDK on the SDK's shared executor: revoking a sent
 * message, listing online devices and kicking another device offline. Each public method returns
 * at once. Its task reads the token, uid and config from AccountStore and ImSdk, calls
 * HttpApiImpl, and reports through the optional ResultCallback with onSuccess or onError, followed
 * by onComplete in every case. Revocation goes through sendRevoke, which builds the JSON body that
 * HCReceiver.buildRevokeCommand parses on the receiving side and retries the request.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpApiImpl;
import com.iqiyi.hcim.callback.ResultCallback;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.NumberUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public enum HttpActions {
    INSTANCE;

    /**
     * Both are captured once from ImSdk when the enum is first initialized.
     */
    private Context context;
    private ExecutorService executor;
    private HttpActions() {
        this.context = ImSdk.INSTANCE.getSDKContext();
        executor = ImSdk.INSTANCE.getExecutor();
    }

    /**
     * The argument checks run synchronously and throw on the caller's thread; the rest runs on the
     * executor. onSuccess receives the server's last result code, which may be null or not "0"
     * after failed retries, so callers must check it rather than rely on onError.
     */
    public void revokeMessage(final RevokeCommand command, final ResultCallback<String> resultCallback) {
        if (command == null) {
            throw new NullPointerException("消息不能为空");
        }
        if (TextUtils.isEmpty(command.getRevokeMessageId())) {
            throw new NullPointerException("无效的 messageId");
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppContextUtil.checkContext(context);
                    String result = sendRevoke(context, command);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onError(e);
                    }
                } finally {
                    if(resultCallback != null) {
                        resultCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Any exception, including a missing config or a failed request, is routed to onError; on
     * success the callback gets the response's data list.
     */
    public void onlineList(final ResultCallback<List<DeviceInfo>> resultCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginConfig config = ImSdk.INSTANCE.getConfig();
                    String token = AccountStore.getToken(context);
                    String uid = AccountStore.getUid(context);
                    int networkType = NetworkUtils.getNetworkType();
                    String clientVersion = config.getClientVersion();
                    String business = config.getBusiness();

                    ApiResponse<List<DeviceInfo>> response = HttpApiImpl.getInstance().getOnlineDevices(token, uid, networkType, clientVersion, business);
                    if(resultCallback != null) {
                        resultCallback.onSuccess(response.getData());
                    }
                } catch (Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onError(e);
                    }
                } finally {
                    if(resultCallback != null) {
                        resultCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * srcUniqueId identifies this device and destUniqueId the device to disconnect; onSuccess
     * receives the response's isSuccess flag.
     */
    public void kickoff(final String destUniqueId, final ResultCallback<Boolean> resultCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginConfig config = ImSdk.INSTANCE.getConfig();
                    String token = AccountStore.getToken(context);
                    String uid = AccountStore.getUid(context);
                    int networkType = NetworkUtils.getNetworkType();
                    String clientVersion = config.getClientVersion();
                    String business = config.getBusiness();
                    String srcUniqueId = config.getUniqueId();

                    ApiResponse response = HttpApiImpl.getInstance().kickoffDevice(token, uid, networkType, clientVersion, business, srcUniqueId, destUniqueId);
                    if(resultCallback != null) {
                        resultCallback.onSuccess(response.isSuccess());
                    }
                } catch (Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onError(e);
                    }
                } finally {
                    if(resultCallback != null) {
                        resultCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Returns null without any request when from, to, the message id, the body or the client
     * version is empty. Otherwise it calls the revoke API up to three times until the code is "0"
     * and sleeps 500 ms after every attempt: a first-try success returns "0" after one pause,
     * while three failures return the last code, or null, after about 1.5 s.
     */
    private String sendRevoke(Context context, RevokeCommand revokeCommand) {
        Logger.d("HCHttpActions revokeMessage, revoke messageId: " + revokeCommand.getRevokeMessageId());

        String token = AccountStore.getToken(context);
        String business = ImSdk.INSTANCE.getConfig().getBusiness();
        String networkType = String.valueOf(NetworkUtils.getNetworkType());
        String from = AccountStore.getUid(context);
        String to = revokeCommand.getTo();
        // Group or one-to-one is decided by the command, and the session type's name is sent with
        // the request.
        BaseMessage.SessionType sessionType = revokeCommand.isFromGroup() ? BaseMessage.SessionType.groupchat : BaseMessage.SessionType.chat;
        String msgIdRevoke = revokeCommand.getRevokeMessageId();
        // The privacy type is sent in two forms: its upper-cased name as an HTTP parameter and its
        // ordinal inside the JSON body.
        String privacyType = revokeCommand.getPrivacyType() != null ? revokeCommand.getPrivacyType().name().toUpperCase() : "";
        String revokeBody = buildRevokeJson(msgIdRevoke, from, to, revokeCommand.isFromGroup(), revokeCommand.getPrivacyType());
        String clientVersion = ImSdk.getInstance().getConfig().getClientVersion();

        String revokeResult = null;
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || TextUtils.isEmpty(msgIdRevoke) || TextUtils.isEmpty(revokeBody) || TextUtils.isEmpty(clientVersion)) {
            Logger.w("HCHttpActions revokeMessage, invalid params.");
            return revokeResult;
        }

        int retryNum = 0;
        while (!TextUtils.equals("0", revokeResult) && retryNum < 3) {
            ApiResponse<Long> apiResponse = HttpApiImpl.getInstance().revokeMessage(
                    from, to, sessionType.name(), msgIdRevoke, revokeBody, token,
                    networkType, clientVersion, privacyType, business);
            if (apiResponse != null) {
                revokeResult = apiResponse.getCode();
            } else {
                revokeResult = null;
            }

            // An interrupt during the pause is printed and the retries continue.
            try {
                TimeUnit.MILLISECONDS.sleep(500); //重试间隔.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryNum++;
        }

        return revokeResult;
    }

    /**
     * Produces {"itype":"revoke","revoke":{...}} holding messageId, from, and either groupId or
     * userId as a number. With org.json, putting a null privacy removes that key, so privacy is
     * omitted when privacyType is null. Returns null if building the JSON throws.
     */
    private String buildRevokeJson(String msgIdRevoke, String from, String to, boolean isChatGroup, BaseMessage.PrivacyType privacyType) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itype", "revoke");
            JSONObject revokeJo = new JSONObject();
            revokeJo.put("privacy", privacyType != null ? privacyType.ordinal() : null);
            revokeJo.put("messageId", msgIdRevoke);
            revokeJo.put("from", from);
            long toL = NumberUtil.parseLong(to);
            if (isChatGroup) {
                revokeJo.put("groupId", toL);
            } else {
                revokeJo.put("userId", toL);
            }
            jsonObject.put("revoke", revokeJo);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
