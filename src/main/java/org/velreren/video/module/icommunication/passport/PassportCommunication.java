/*
 * Default passport module that answers requests with placeholder values and does no passport work.
 * getMessage goes through fetchValue and returns a default synchronously for each action code.
 * Both sendMessage overloads go through sendWithCallback, which hands a default to the callback on
 * the calling thread. A bean counts as passport only when its module value equals a fixed
 * constant; other beans and null yield a null result. Every path releases the bean in a finally
 * block, so callers must not reuse a bean after passing it in. ModuleManager returns the singleton
 * for the name passport.
 */
package org.velreren.video.module.icommunication.passport;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;

import org.velreren.video.module.callback.registry.ModuleCallbackRegistry;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * passport模块的默认实现, 只返回各action的默认值.
 */
public class PassportCommunication extends BaseCommunication {

    /**
     * Casting means a bean that is not a PassportExBean throws ClassCastException before any
     * release happens.
     */
    @Override
    public void sendMessage(ModuleBean bean) {
        sendWithoutCallback((PassportExBean) bean);
    }

    @Override
    public void sendMessage(ModuleBean bean, CommunicationCallback callback) {
        sendWithCallback((PassportExBean) bean, callback);
    }

    /**
     * The unchecked cast to V is erased. If the caller expects the wrong type, for example String
     * for action 100, the ClassCastException appears at the caller's assignment.
     */
    @Override
    public Object getMessage(ModuleBean bean) {
        return fetchValue((PassportExBean) bean);
    }

    private static class InstanceHolder {
        private static PassportCommunication instance = new PassportCommunication();
    }

    public static PassportCommunication getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs once, when the holder is first initialized. It registers a provider with
     * ModuleCallbackRegistry whose getCallback returns null.
     */
    private PassportCommunication() {
        ModuleCallbackRegistry.getInstance().registerProvider(new ModuleCallbackRegistry.CallbackProvider() {
            @Override
            public ModuleCallbackRegistry.ModuleCallback getCallback() {
                return null;
            }
        });
    }


    /**
     * Returns null for a null or non-passport bean. Otherwise it returns the default for the
     * action. For example, action 101 gives a new UserInfo, 122 gives Integer -1, and an unlisted
     * action such as 200 gives null. The finally block runs release for every input, including
     * null, and also when defaultValue throws.
     */
    public <V> V fetchValue(PassportExBean o) {
        try {
            if (!isPassportBean(o)) {
                return null;
            }
            return (V) defaultValue(o);
        } finally {
            PassportExBean.release(o);
        }
    }

    /**
     * Defaults are boxed: flag-like actions give Boolean false and text-like ones give an empty
     * string. Actions 101 and 302 give a new UserInfo, 130 gives a new LinkedList, 122 and 124
     * give -1, and 123 gives 0. Any code not listed falls to default and stays null.
     */
    private Object defaultValue(PassportExBean o) {
        Object ret = null;
        switch (o.getAction()) {
            case 100:
                ret = false;
                break;
            case 101:
                ret = new UserInfo();
                break;
            case 102:
                ret = "";
                break;
            case 103:
                ret = "";
                break;
            case 104:
                ret = "";
                break;
            case 105:
                ret = "";
                break;
            case 106:
                ret = "";
                break;
            case 107:
                ret = false;
                break;
            case 108:
                ret = false;
                break;
            case 109:
                ret = false;
                break;
            case 110:
                ret = false;
                break;
            case 111:
                ret = false;
                break;
            case 112:
                ret = false;
                break;
            case 113:
                ret = false;
                break;
            case 114:
                ret = false;
                break;
            case 115:
                ret = false;
                break;
            case 116:
                ret = false;
                break;
            case 117:
                ret = false;
                break;
            case 118:
                ret = false;
                break;
            case 119:
                ret = "";
                break;
            case 120:
                ret = "";
                break;
            case 121:
                ret = "";
                break;
            case 122:
                ret = -1;
                break;
            case 123:
                ret = 0;
                break;
            case 124:
                ret = -1;
                break;
            case 125:
                ret = false;
                break;
            case 126:
                ret = false;
                break;
            case 127:
                ret = "";
                break;
            case 128:
                ret = "";
                break;
            case 129:
                ret = "";
                break;
            case 130:
                // A fresh list on each call, so one caller's changes never reach another.
                ret = new LinkedList<>();
                break;
            case 131:
                ret = "";
                break;
            case 132:
                ret = false;
                break;
            case 227:
                ret = false;
                break;
            case 228:
                ret = false;
                break;
            case 229:
                ret = "";
                break;
            case 230:
                ret = false;
                break;
            case 231:
                ret = false;
                break;
            case 232:
                ret = false;
                break;
            case 233:
                ret = false;
                break;
            case 239:
                ret = "";
                break;
            case 241:
                ret = false;
                break;
            case 242:
                ret = false;
                break;
            case 243:
                ret = "";
                break;
            case 244:
                ret = false;
                break;
            case 245:
                ret = false;
                break;
            case 246:
                ret = false;
                break;
            case 247:
                ret = false;
                break;
            case 302:
                ret = new UserInfo();
                break;
            case 308:
                ret = "";
                break;
            case 309:
                ret = "";
                break;
            case 1200:
                ret = "";
                break;
            case 1211:
                ret = "";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Still goes through release in sendWithCallback, so the bean is consumed even without a
     * callback.
     */
    public void sendWithoutCallback(final PassportExBean bean) {
        sendWithCallback(bean, null);
    }

    /**
     * The result is delivered synchronously, before the finally block releases the bean. For a
     * non-passport bean, a non-null callback receives null.
     */
    public <V> void sendWithCallback(final PassportExBean o, final CommunicationCallback<V> callback) {
        try {
            if (isPassportBean(o)) {
                dispatchCallback(o, callback);
            } else {
                if (callback != null) {
                    callback.onResult(null);
                }
                isAccountBean(o);
            }
        } finally {
            PassportExBean.release(o);
        }
    }

    /**
     * Without a callback nothing is produced. Otherwise action 209 gives a Pair of two empty
     * strings, 211 and 212 give Integer 0, and the other listed actions give an empty string.
     * Unlisted actions, such as 100, give null.
     */
    private <V> void dispatchCallback(PassportExBean o, CommunicationCallback<V> callback) {
        if (callback == null) {
            return;
        }
        switch (o.getAction()) {
            case 200:
                // A newly obtained bean is handed to the callback and is not released here.
                callback.onResult((V) PassportExBean.obtain());
                break;
            case 202:
                callback.onResult((V) "");
                break;
            case 203:
                callback.onResult((V) "");
                break;
            case 204:
                callback.onResult((V) "");
                break;
            case 205:
                callback.onResult((V) "");
                break;
            case 206:
                callback.onResult((V) "");
                break;
            case 208:
                callback.onResult((V) "");
                break;
            case 209:
                callback.onResult((V) Pair.create("", ""));
                break;
            case 211:
                callback.onResult((V) Integer.valueOf(0));
                break;
            case 212:
                callback.onResult((V) Integer.valueOf(0));
                break;
            case 215:
                callback.onResult((V) "");
                break;
            case 225:
                callback.onResult((V) "");
                break;
            case 234:
                callback.onResult((V) "");
                break;
            case 235:
                callback.onResult((V) "");
                break;
            case 236:
                callback.onResult((V) "");
                break;
            case 237:
                callback.onResult((V) "");
                break;
            case 238:
                callback.onResult((V) "");
                break;
            case 310:
                callback.onResult((V) "");
                break;
            case 311:
                callback.onResult((V) "");
                break;
            default:
                if (callback != null) {
                    callback.onResult(null);
                }
                break;
        }
    }

    /**
     * Null-safe. It compares the bean's module value with the fixed passport constant, which
     * differs from the constant in isAccountBean.
     */
    private boolean isPassportBean(PassportExBean o) {
        return o != null && o.getModule() == 8388608;
    }

    private boolean isAccountBean(PassportExBean o) {
        return o != null && o.getModule() == 12582912;
    }

    /**
     * Matches the key ModuleManager uses for this module. It also tags IPC requests from the
     * inherited sendMessageAsync, which reaches the two-argument sendMessage here when this
     * process is bound.
     */
    @Override
    public String getModuleName() {
        return "passport";
    }
}
