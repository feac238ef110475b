/*
 * Offers a static entry point for running React Native business bundles: global and per-business
 * switches go to QYReactChecker, and patch bundle paths and checks go to the QYReactPatchManager
 * instance for the given context. startBiz asks the checker whether the business may run, then
 * packs the bundle details into an Intent for the caller's target class and launches it, either
 * for a result from an Activity or as a new task from any other context. init hands the
 * Application to both host holders, and prepareHost optionally asks ReactHostProvider to build a
 * host ahead of time on the UI thread.
 */
package com.velreren.qyreact;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.core.QYReactBizInfo;
import com.velreren.qyreact.utils.QYReactChecker;
import com.velreren.qyreact.utils.QYReactPatchManager;

import org.velreren.basecore.utils.WebViewLogUtils;

public final class QYReactManager {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private QYReactManager() {
    }

    /**
     * 启用全局总开关
     *
     * @param enable
     */
    public static void enableGlobalSwitch(boolean enable) {
        QYReactChecker.initGlobalSwitch(enable);
    }

    /**
     * 设置某个业务开关
     *
     * @param bizId
     * @param enable
     */
    public static void setBizSwitch(String bizId, boolean enable) {
        QYReactChecker.setBizSwitch(bizId, enable);
    }

    /**
     * 启动业务代码
     *
     * @param context,上下文容器
     * @param bizInfo,react业务代码信息
     */
    public static void startBiz(Context context, Class gotoClazz, QYReactBizInfo bizInfo) throws Exception {
        // Passes -1 as the request code; a negative code on startActivityForResult means the
        // caller receives no result.
        startBiz(context, gotoClazz, bizInfo, false, -1);
    }

    /**
     * 启动业务代码
     *
     * @param context,上下文容器
     * @param bizInfo,react业务代码信息
     * @param isDebug,是否开启debug模式
     */
    public static void startBiz(Context context, Class gotoClazz, QYReactBizInfo bizInfo, boolean isDebug) throws Exception {
        startBiz(context, gotoClazz, bizInfo, isDebug, -1);
    }

    /**
     * 启动业务代码
     *
     * @param context,上下文容器
     * @param gotoClazz
     * @param bizInfo,react业务代码信息
     * @param isDebug,是否开启debug模式
     */
    public static void startBiz(Context context, Class gotoClazz, QYReactBizInfo bizInfo, boolean isDebug, int requestCode) throws Exception {
        // Only the checker gets the application context; the Intent below still uses the caller's
        // context so an Activity caller can launch for a result.
        Context appContext = context.getApplicationContext();
        // 检查配置开关是否生效
        if (QYReactChecker.isEnable(appContext, bizInfo.getBizId(), bizInfo.getFilePath(), isDebug)) {
            Intent intent = new Intent(context, gotoClazz);
            // These extra keys are the names the launched class receives; renaming one changes
            // what it reads under that name.
            intent.putExtra("bizId", bizInfo.getBizId());
            intent.putExtra("bundlepath", bizInfo.getFilePath());
            intent.putExtra("mainComponentName", bizInfo.getMainComponentName());
            intent.putExtra("initprops", bizInfo.getInitParams());
            intent.putExtra("isdebug", isDebug);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // 非Activity的场景需要设置flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // A rejected check is reported as a checked exception rather than a silent no-op, so
            // callers must handle it.
            throw new Exception("Checker doesn't pass, won't start react native framework");
        }
    }


    /**
     * 创建业务包信息
     *
     * @param bizId
     * @param filePath
     * @return
     */
    public static QYReactBizInfo createBizInfo(String bizId, String filePath) {
        return new QYReactBizInfo(bizId, filePath);
    }


    /**
     * 获取原生传入的补丁包路径
     *
     * @param context
     * @param bizId
     * @return
     */
    public static String getFilePath(Activity context, String bizId) {
        // Same body as the Context overload below; it is picked at compile time when the
        // argument's static type is Activity.
        return QYReactPatchManager.getInstance(context).getFilePath(bizId, context);
    }

    /**
     * 获取原生传入的补丁包路径
     *
     * @param context
     * @param bizId
     * @return
     */
    public static String getFilePath(Context context, String bizId) {
        return QYReactPatchManager.getInstance(context).getFilePath(bizId, context);
    }

    /**
     * 检查补丁包
     *
     * @param context
     * @param bizId
     * @param zipPath
     */
    public static void checkBundle(Context context, String bizId, String zipPath) {
        QYReactPatchManager.getInstance(context).checkBundle(context, bizId, zipPath);
    }

    public static void init(Application application) {
        // Both host holders receive the same Application.
        QYReactHost.init(application);
        ReactHostProvider.init(application);
    }

    /**
     * 预加载Host
     * @param activity 上下文
     */
    public static void prepareHost(Activity activity) {
        // 调试模式下或者未开启预加载时，不允许预加载
        if (WebViewLogUtils.isDebug(activity) || !QYReactChecker.isPreloadEnable(activity)) {
            // Returns without any change when debugging is on or preloading is disabled, so the
            // preload flag stays as it was.
            return;
        }
        // The flag is set before the runnable is queued, so it is already on when prepareHostDelay
        // runs.
        ReactHostProvider.setPreloadEnable(true);
        // runOnUiThread runs the task at once when called on the UI thread and otherwise posts it
        // to that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactHostProvider.prepareHostDelay(0);
            }
        });
    }

}
