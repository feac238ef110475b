/*
 * Exposes the fingerprint features as a module named fingerprint in the module communication
 * framework. getMessage casts the bean to FingerPrintExBean and checks its module id. It then
 * fills in the application context when none is set and dispatches on the action code to
 * FingerPrintManager, returning the result cast to the caller's type. Both sendMessage overloads
 * route to executeWithCallback, the first with a null callback.
 */
package com.velreren.security.fingerprint;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.device.StatsManager;
import org.velreren.annotation.module.Module;
import org.velreren.annotation.module.SingletonMethod;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * 设备环境模块，对外暴露Module。
 */
@Module(value = "fingerprint")
public class FingerPrintModule extends BaseCommunication<ModuleBean> {

    private static final String TAG = FingerPrintModule.class.getSimpleName();

    @Override
    public void sendMessage(ModuleBean moduleBean) {
        // The cast throws ClassCastException for any bean that is not a FingerPrintExBean.
        executeNoCallback((FingerPrintExBean) moduleBean);

    }

    @Override
    public void sendMessage(ModuleBean moduleBean, CommunicationCallback back) {
        executeWithCallback((FingerPrintExBean) moduleBean, back);
    }

    @Override
    public Object getMessage(ModuleBean moduleBean) {
        return execute((FingerPrintExBean) moduleBean);
    }

    /*
     * 唯一的对外静态方法
     * */
    @SingletonMethod(false)
    public static FingerPrintModule getInstance() {
        // Returns the one instance created lazily by the holder class.
        return SingletonHolder.INSTANCE;
    }

    private FingerPrintModule() {}

    private static class SingletonHolder {

        private SingletonHolder() {
        }

        static FingerPrintModule INSTANCE = new FingerPrintModule();
    }

    /**
     * 所有Action入口，根据Action类型，分发任务<br/>
     */
    public <V> V execute(FingerPrintExBean bean) {

        // Stays null when the bean is null or carries another module id.
        V result = null;

        boolean isFingerPrintModule = isFingerPrintModule(bean);

        if (isFingerPrintModule) {

            if (bean.context == null) {
                // Writes the application context back into the caller's bean, so later uses of
                // that bean see it too.
                bean.context = org.velreren.context.ContextHolder.appContext;
            }

            // Unchecked cast: the caller's V must be String for actions 101 to 104 and JSONObject
            // for 105, or a ClassCastException occurs at the call site.
            result = (V) dispatchAction(bean);
        }

        return result;
    }

    private Object dispatchAction(FingerPrintExBean bean) {
        Object result = null;
        // Action codes outside 101 to 105 match no case and return null.
        switch (bean.getAction()) {
            //获取本地保存的DFP
            case 101: {
                result = FingerPrintManager.getInstance().getDfp(bean.context);
                break;
            }
            case 102: {
                String dfpValue = FingerPrintManager.getInstance().getDfpOrEmpty(bean.context);
                result = dfpValue;
                break;
            }
            case 103: {
                result = FingerPrintManager.getInstance().getDim(bean.context);
                break;
            }

            case 104: {
                String dfpValue = FingerPrintManager.getInstance().getDfpWithCallback(bean.context,
                        bean.callback);
                result = dfpValue;

                // The BI event carries the returned value, which is empty when no local DFP was
                // found.
                StatsManager.getInstance(bean.context).sendBiEvent("BI_FINGER_PRINT", dfpValue);

                break;
            }

            case 105: {
                result = FingerPrintManager.getInstance().buildDfpJson(bean.context);

                break;
            }
        }

        return result;
    }

    public void executeNoCallback(FingerPrintExBean bean) {
        // Same as executeWithCallback with a null callback.
        executeWithCallback(bean, null);
    }

    public <V> void executeWithCallback(final FingerPrintExBean bean,
                                        final CommunicationCallback<V> callback) {

    }

    /**
     * check action是否来自FingerPrintModule
     */
    private boolean isFingerPrintModule(FingerPrintExBean bean) {
        boolean result = false;
        if (bean != null) {
            int moduleId = bean.getModule();
            DebugLog.d(TAG, "checkActionModule module id : ", moduleId);
            // Only this exact module id is accepted; any other id makes execute return null.
            result = (moduleId == 46137344);
        }
        return result;
    }

    @Override
    public String getModuleName() {
        return "fingerprint";
    }


}
