package com.iqiyi.passportsdk;

import android.text.TextUtils;

import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.net.PassportParams;

import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

/**
 * The passport module the app registers as "passport": it answers the login state actions from
 * PassportManager and the user's profile (204), and hands HTTP requests (312) to the host
 * client. Other actions keep the default answers of PassportCommunication.
 */
public class PassportModuleProvider implements Communication<PassportExBean> {
    private static final PassportModuleProvider INSTANCE = new PassportModuleProvider();

    public static PassportModuleProvider getInstance() {
        return INSTANCE;
    }

    private PassportModuleProvider() {
    }

    @Override
    public void sendMessage(PassportExBean bean) {
        sendMessage(bean, null);
    }

    @Override
    public <V> void sendMessage(PassportExBean bean, CommunicationCallback<V> callback) {
        if (bean != null && bean.getAction() == 312 && bean.obj instanceof HttpRequestBuilder) {
            HttpRequestBuilder request = (HttpRequestBuilder) bean.obj;
            PassportExBean.release(bean);
            PassportManager.execute(request);
            return;
        }
        if (bean != null && bean.getAction() == 204 && callback != null) {
            // The signed-in user's profile, which the edit page fills its form from.
            PassportExBean.release(bean);
            callback.onResult(PassportManager.isLogin() ? (V) PassportManager.getCurrentUser().getLoginResponse() : null);
            return;
        }
        PassportCommunication.getInstance().sendWithCallback(bean, callback);
    }

    @Override
    public void sendMessageAsync(PassportExBean bean) {
        sendMessage(bean, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getMessage(PassportExBean bean) {
        if (bean == null || bean.getModule() != PassportExBean.MODULE_PASSPORT) {
            return null;
        }
        Object value;
        switch (bean.getAction()) {
            case 100:
                value = PassportManager.isLoggedIn();
                break;
            case 101:
            case 302:
                value = PassportManager.getCurrentUser();
                break;
            case 102:
                value = PassportAccountInfo.getUserId();
                break;
            case 103:
                value = PassportAccountInfo.getUserName();
                break;
            case 104:
                value = PassportAccountInfo.getAuthToken();
                break;
            case 105:
                value = PassportAccountInfo.getAuthCookie();
                break;
            case 128:
                String url = bean.extras != null ? bean.extras.getString("url") : null;
                value = TextUtils.isEmpty(url) ? url : PassportParams.buildTauthCookieUrl(url);
                break;
            default:
                return PassportCommunication.getInstance().fetchValue(bean);
        }
        PassportExBean.release(bean);
        return (V) value;
    }
}
