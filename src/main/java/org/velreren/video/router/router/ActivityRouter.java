/*
 * Turns route strings and QYIntent objects into Android Intents and launches them, through one
 * process-wide instance. Registered URL templates map to Activity classes in mRouteTable, which
 * init fills once from an IRouterTableInitializer. JSON strings that carry a biz_id are turned
 * into router URLs through mMappingTable. Pay and wallet plugins become custom routes, which are
 * handed to the pay module. Every start path first checks the interceptors under the instance
 * lock; queryIntent then builds an explicit intent from a matched template or falls back to system
 * resolution, and IRouteCallBack receives notFound, beforeOpen, afterOpen or error.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.pay.thirdparty.bean.PayExBean;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.builder.ActivityRouteRuleBuilder;
import org.velreren.video.router.callback.IRouteCallBack;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.utils.RouterLog;
import org.velreren.video.router.utils.UrlUtils;

/**
 * 开始路由的类，单例
 */
public class ActivityRouter {
    /*存放普遍使用的scheme值*/
    /*默认的注册接口*/
    public static final String DEFAULT_REGISTER = "iqiyi://router/";
    /**
     * Prefix that getIntent checks to treat its input as a plain route URL rather than JSON;
     * CenterRouterActivity also rewrites its incoming URLs to start with it.
     */
    public static final String DEFAULT_SCHEME = "iqiyi";
    /**
     * Host that CenterRouterActivity strips out when it translates URIs in its own scheme.
     */
    public static final String DEFAULT_CENTER_HOST = "qiyi.video.center";
    /**
     * Extra key under which getIntent stores the raw JSON string, so handleCustomRoute can read it
     * back from the QYIntent extras.
     */
    public static final String REG_KEY = "reg_key";
    private static final String BIZ_PAOPAO = "com.iqiyi.paopao";
    /**
     * This value and BIZ_PAY are the biz_plugin values that turn a JSON route into a custom route
     * and send it to the pay module.
     */
    private static final String BIZ_WALLET = "qiyiwallet";
    private static final String BIZ_PAY = "qiyipay";
    private static final String BIZ_BASE = "qiyibase";
    /*路由映射表，key值就是默认的注册接口*/
    private Map<String, Class<? extends Activity>> mRouteTable;
    /**
     * Checked in insertion order; the first interceptor that returns true cancels the route.
     */
    private List<IRouteInterceptor> mRouteInterceptors;
    /*没有传入activity/fragment的context时使用的context*/
    private Context mBaseContext;
    /**
     * Maps keys of the form "biz_id_sub_id" or a bare biz_id to a path that is appended to
     * DEFAULT_REGISTER; it is a plain HashMap, and later merges overwrite duplicate keys.
     */
    private Map<String, String> mMappingTable;
    /**
     * Set by the first init call with a non-null context, so the route table is built only once.
     */
    private boolean isInit;

    private ActivityRouter() {
        isInit = false;
        mRouteTable = new ConcurrentHashMap<>();
        mRouteInterceptors = new ArrayList<>(3);
        mMappingTable = new HashMap<>();
    }

    /**
     * 单例类，内部静态holder持有实例
     */
    private static class ActivityRouterHolder {
        /**
         * The JVM initializes this holder class only on the first getInstance call, so the
         * instance is created lazily without explicit locking.
         */
        private static final ActivityRouter INSTANCE = new ActivityRouter();
    }

    /**
     * 静态内部类持单例
     *
     * @return ActivityRouter 单例对应
     */
    public static ActivityRouter getInstance() {
        return ActivityRouterHolder.INSTANCE;
    }

    /**
     * 获取路由表
     *
     * @return 路由表
     */
    public Map<String, Class<? extends Activity>> getRouteTable() {
        // Returns the live map rather than a copy, so entries a caller adds or removes change
        // routing directly.
        return mRouteTable;
    }

    /**
     * Keeps only the application context, so no Activity is held here; null contexts and repeat
     * calls do nothing.
     */
    public void init(Context context) {
        if (context != null && !isInit) {
            mBaseContext = context.getApplicationContext();
            isInit = true;
            initActivityRouterTable(new AnnotatedRouterTable(mBaseContext));
        }
    }

    /**
     * Merges into the existing table; a null map is ignored, and duplicate keys take the new
     * value.
     */
    public void addMapingTable(Map<String, String> outTable) {
        if (outTable != null) {
            mMappingTable.putAll(outTable);
        }
    }

    /**
     * 添加一个拦截器
     */
    public void addRouteInterceptor(IRouteInterceptor routeInterceptor) {
        // Null is ignored; the same interceptor added twice is consulted twice.
        if (routeInterceptor != null) {
            mRouteInterceptors.add(routeInterceptor);
        }
    }

    /**
     * 初始化activity跳转路由表。路由表key值是注册scheme。
     *
     * @param mTableInitable 由此初始化
     */
    public void initActivityRouterTable(IRouterTableInitializer mTableInitable) {
        if (mTableInitable != null) {
            // The initializer fills the live table first; keys that fail the rule check are then
            // pruned.
            mTableInitable.initRouterTable(mRouteTable);//完成路由表初始化
            // ConcurrentHashMap iterators are weakly consistent, so removing a key inside this
            // loop does not throw ConcurrentModificationException.
            for (String key : mRouteTable.keySet()) {//过滤不合法scheme。
                if (!ActivityRouteRuleBuilder.isActivityRuleValide(key)) {
                    RouterLog.e("ActivityRouter initActivityRouterTable found not valid:%s", key);
                    mRouteTable.remove(key);
                }
            }
        }
    }

    /**
     * 进行路由跳转。对外开放接口
     *
     * @param mFromContext 主要在自定义里使用到context
     * @param mUrl         注册url. 如 iqiyi://router/router/{*}* 或者一个json字符串，json格式一般如下
     *                     {"biz_id":"112","biz_params":{"biz_alternative_name":"","biz_sub_id":"","biz_extend_params":"","biz_statistics":""},"biz_plugin":"","biz_dynamic_params":""}
     * @param mCallBack    路由状态及回调监听
     */
    public void start(Context mFromContext, String mUrl, IRouteCallBack mCallBack) {
        // getIntent returns null for an empty string or for JSON it cannot map; the QYIntent
        // overload then reports an error wrapping a NullPointerException.
        start(mFromContext, getIntent(mUrl), mCallBack);
    }

    public void start(Context mFromContext, String mQYIntent) {
        start(mFromContext, mQYIntent, null);
    }

    /**
     * 通过QYIntent进行路由
     *
     * @param mFromContext 上下文
     * @param mIntent      启动路由需要使用的QYIntent实例
     */
    public void start(Context mFromContext, QYIntent mIntent) {
        start(mFromContext, mIntent, null);
    }

    /**
     * 通过QYIntent进行路由,并且可以设置回调接口
     *
     * @param mFromContext 从哪里来的context
     * @param mIntent      开始路由需要的intent
     * @param mCallBack    回调接口，可以监听一些回调状态
     */
    public void start(Context mFromContext, QYIntent mIntent, IRouteCallBack mCallBack) {
        // Runs before anything else, so mBaseContext is set even when this is the first router
        // call in the process.
        init(mFromContext);
        if (mIntent == null) {
            RouterLog.e("ActivityRouter start(Context mFromContext, QYIntent mIntent, IRouteCallBack mRouteCallBack) but mIntent is null!");
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, "", new NullPointerException("mIntent is null"));
            }
            return;
        }
        // The lock serializes interceptor checks across threads; an intercepted route returns
        // without notifying the callback.
        synchronized (this) {
            if (mRouteInterceptors.size() > 0)
                for (IRouteInterceptor interceptor : mRouteInterceptors) {
                    if (interceptor != null && interceptor.interceptor(mFromContext, mIntent)) {
                        RouterLog.e("ActivityRouter open false,beacuse interceptor!");//拦截路由。
                        return;
                    }
                }
        }
        try {
            Activity activity = null;//先获取当前activity对象，在后面进行路由的时候用到过。
            // A non-Activity context leaves activity null, which makes enterActivity start from
            // the application context with FLAG_ACTIVITY_NEW_TASK.
            if (mFromContext instanceof Activity) {
                activity = (Activity) mFromContext;
            }
            enterActivity(activity, mIntent, mCallBack);//所有的路由在此处开始进行。三个参数分别是Activity、QYIntent、IRouteCallBack
        } catch (Exception e) {
            e.printStackTrace();
            RouterLog.e("ActivityRouter open exception:%s", e.getMessage());
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, mIntent.getUrl(), e);
            }
        }
    }

    /**
     * 带有fragment的跳转，结果返回到活动
     *
     * @param mFragment  fragment实例。跳转的路由activity，在这个fragment对应活动中
     * @param mQYIntent  QYIntent实例。路由需要对其进行，并且内部会构造一个真实的intent
     * @param mCallBack  IRouteCallBack实例。回调监听。
     */
    public void startForResult(Fragment mFragment, QYIntent mQYIntent, IRouteCallBack mCallBack) {
        // Unlike start, this does not call init, so mBaseContext, which is passed to the callbacks
        // and used in queryIntent, must have been set by an earlier init or start.
        if (mQYIntent == null) {
            RouterLog.e("ActivityRouter startForResult but mIntent is null!");
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, "", new NullPointerException("mIntent is null"));
            }
            return;
        } else if (mFragment == null) {
            RouterLog.e("ActivityRouter startForResult but mFromContext is null!");
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, mQYIntent.getUrl(), new NullPointerException("mFragment is null"));
            }
            return;
        }
        synchronized (this) {
            if (mRouteInterceptors.size() > 0) {//拦截路由校验
                for (IRouteInterceptor interceptor : mRouteInterceptors) {
                    // Interceptors receive the fragment's host Activity, which is null if the
                    // fragment is not attached.
                    if (interceptor != null && interceptor.interceptor(mFragment.getActivity(), mQYIntent)) {
                        RouterLog.e("ActivityRouter open false,beacuse interceptor!");
                        return;
                    }
                }
            }
        }
        try {
            //开始路由，参数分别对应mFragment、mQYIntent、mCallBack
            enterActivityForResult(mFragment, mQYIntent, mCallBack);
        } catch (Exception e) {
            RouterLog.e("ActivityRouter open exception:%s", e.getMessage());
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, mQYIntent.getUrl(), e);
            }
        }
    }

    /**
     * 直接使用activity进行跳转
     *
     * @param mActivity  Activity实例。路由activity在这个activity对应活动内
     * @param mQYIntent  QYIntent实例。路由需要对其进行解析，并且内部会构造一个真实的intent
     * @param mCallBack  IRouteCallBack实例。回调监听
     */
    public void startForResult(Activity mActivity, QYIntent mQYIntent, IRouteCallBack mCallBack) {
        // Same checks as the Fragment overload, but results return to the Activity's
        // onActivityResult; this also relies on an earlier init.
        if (mQYIntent == null) {
            RouterLog.e("ActivityRouter startForResult but mIntent is null!");
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, "", new NullPointerException("mIntent is null"));
            }
            return;
        } else if (mActivity == null) {
            RouterLog.e("ActivityRouter startForResult but mActivity is null!");
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, mQYIntent.getUrl(), new NullPointerException("mActivity is null"));
            }
            return;
        }
        synchronized (this) {
            if (mRouteInterceptors.size() > 0) {
                for (IRouteInterceptor interceptor : mRouteInterceptors) {
                    if (interceptor != null && interceptor.interceptor(mActivity, mQYIntent)) {
                        RouterLog.e("ActivityRouter open false,beacuse interceptor!");
                        return;
                    }
                }
            }
        }
        try {
            enterActivityForResult(mActivity, mQYIntent, mCallBack);
        } catch (Exception e) {
            RouterLog.e("ActivityRouter open exception:%s", e.getLocalizedMessage());
            if (mCallBack != null) {
                mCallBack.error(mBaseContext, mQYIntent.getUrl(), e);
            }
        }
    }

    /**
     * 此处中间传递的值是QYIntent实例。
     *
     * @param mActivity  起始activity，可为null
     * @param mQYIntent  目标路由 QYIntent的实例。
     * @param mCallBack  回调监听
     */
    private void enterActivity(Activity mActivity, QYIntent mQYIntent, IRouteCallBack mCallBack) {
        // With false, a custom QYIntent yields an empty Intent, so it passes the not-found check
        // and goes on to handleCustomRoute.
        Intent mIntent = queryIntent(mQYIntent, false);//把QYIntent真实的转换成一个intent，隐式或者显示
        if (mIntent == null) {
            RouterLog.e("Route Not Found! %s", mQYIntent.getUrl());
            if (mCallBack != null) {
                mCallBack.notFound(mBaseContext, mQYIntent.getUrl());//没有找到目标路由activity
            }
            return;
        }
        if (mCallBack != null) {
            mCallBack.beforeOpen(mBaseContext, mQYIntent.getUrl());//开始路由准备时的回调
        }
        // Custom routes start no Activity here; handleCustomRoute forwards them to the pay module,
        // and afterOpen still fires afterwards.
        if (mQYIntent.isCustom()) {//判断是否是一个自定义路由，主要支付那里
            handleCustomRoute(mQYIntent);
        } else {
            if (mActivity == null) {
                RouterLog.d("ActivityRouter startActivity  mFromActivity is null!");
                // Starting an Activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; it is OR-ed with the caller's flags, e.g. flags 0x4
                // become 0x4 | 0x10000000.
                mIntent.setFlags(mQYIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                mBaseContext.startActivity(mIntent);
            } else {
                RouterLog.d("ActivityRouter startActivity  mFromActivity is not null!");
                // setFlags replaces any flags already on the intent with exactly the QYIntent
                // flags.
                mIntent.setFlags(mQYIntent.getFlags());
                mActivity.startActivity(mIntent);
            }
        }
        RouterLog.d("ActivityRouter startActivity success: %s", mQYIntent.getUrl());
        if (mCallBack != null) {
            mCallBack.afterOpen(mBaseContext, mQYIntent.getUrl());//回调，路由结束。
        }
    }

    /**
     * 路由真实的传递，进行路由跳转，参数传递activity
     *
     * @param mFromActivity  路由跳转起始点，starActivityForResult
     * @param mQYIntent      路由跳转需要的对象
     * @param mCallBack      回调监听
     */
    private void enterActivityForResult(Activity mFromActivity, QYIntent mQYIntent, IRouteCallBack mCallBack) {
        // A null Activity returns without calling any callback, unlike the other failure paths.
        if (mFromActivity == null) {
            RouterLog.e("ActivityRouter startActivityForResult from Activity fail,because mActivity is null!");
            return;
        }
        // true makes even custom QYIntents resolve through the route table, because the custom
        // shortcut only applies to plain starts.
        Intent mIntent = queryIntent(mQYIntent, true);//获取真实的用于跳转的Intent实例
        if (mIntent == null) {
            RouterLog.e("ActivityRouter startActivityForResult from Activity fail,because mIntent not found!");
            if (mCallBack != null) {
                mCallBack.notFound(mBaseContext, mQYIntent.getUrl());
            }
            return;
        }
        if (mCallBack != null) {
            mCallBack.beforeOpen(mBaseContext, mQYIntent.getUrl());
        }
        mIntent.setFlags(mQYIntent.getFlags());
        // The request code comes from the QYIntent, so the caller matches it in onActivityResult.
        mFromActivity.startActivityForResult(mIntent, mQYIntent.getRequestCode());
        RouterLog.d("ActivityRouter startActivityForResult from Activity success: %s", mQYIntent.getUrl());
        if (mCallBack != null) {
            mCallBack.afterOpen(mBaseContext, mQYIntent.getUrl());
        }
    }

    /**
     * 路由真实的传递，进行路由跳转。参数传递fragment
     *
     * @param mFragment fragment路由的起始点
     * @param mQYIntent 路由跳转真实需要的对象
     * @param mCallBack 回调监听
     */
    private void enterActivityForResult(Fragment mFragment, QYIntent mQYIntent, IRouteCallBack mCallBack) {
        if (mFragment == null) {
            RouterLog.e("ActivityRouter startActivityForResult from support fragment fail,because mFragment is null!");
            return;
        }
        Intent mIntent = queryIntent(mQYIntent, true);//获取真实的用于跳转的Intent实例
        if (mIntent == null) {
            RouterLog.e("ActivityRouter startActivityForResult from support fragment fail,because mIntent no found!");
            if (mCallBack != null) {
                mCallBack.notFound(mBaseContext, mQYIntent.getUrl());
            }
            return;
        }
        if (mCallBack != null) {
            mCallBack.beforeOpen(mBaseContext, mQYIntent.getUrl());
        }
        mIntent.setFlags(mQYIntent.getFlags());
        // Started through the fragment, so the result arrives at the fragment's onActivityResult.
        mFragment.startActivityForResult(mIntent, mQYIntent.getRequestCode());
        RouterLog.d("ActivityRouter startActivityForResult from support Fragment success: %s", mQYIntent.getUrl());
        if (mCallBack != null) {
            mCallBack.afterOpen(mBaseContext, mQYIntent.getUrl());
        }
    }

    /**
     * 新建一个Intent实例。这是QYIntent向intent进化的地方。这里就完成了隐式intent和显式intent的判定
     *
     * @param mQYIntent        QYIntent实例。
     * @param isStartForResult 是否是forresult中调用的此函数
     * @return 显式intent 或者 隐式intent
     */
    public Intent queryIntent(QYIntent mQYIntent, boolean isStartForResult) {
        Intent mIntent;
        // Custom routes in a plain start need no target class; the empty Intent only signals
        // "found" to enterActivity.
        if (!isStartForResult && mQYIntent.isCustom()) {//如果是一个自定义路由。不是forresult中调用，且是自定义路由，新建一个空intent直接返回
            mIntent = new Intent();
            return mIntent;
        }
        // A null or empty key means no registered template matched host and path.
        String ruleKey = findMatchedRoute(mQYIntent);//返回的是注册了的路由schema
        if (TextUtils.isEmpty(ruleKey)) {//判断是否是注册了的，如果没有注册了的，就直接按照系统跳转处理
            //如果是未注册的scheme，则直接走系统路由
            mIntent = new Intent(mQYIntent.getUrl());
            if (mIntent.resolveActivity(mBaseContext.getPackageManager()) == null) {
                mIntent = new Intent();//找不到对应隐式调用intent
                mIntent.setData(Uri.parse(mQYIntent.getUrl()));//设置一个data，按uri匹配
                if (mIntent.resolveActivity(mBaseContext.getPackageManager()) != null) {
                    RouterLog.d("ActivityRouter queryIntent found system intent for data!");//resolve data 成功
                } else {//resolve fail
                    mIntent = null;
                }
            } else {
                RouterLog.d("ActivityRouter queryIntent found system intent for action!");//resolve action 成功
            }
        } else {//如果是注册过的scheme，则直接走注册路由。
            //通过path来找路由匹配表中的class
            Class<? extends Activity> targetClass = mRouteTable.get(ruleKey);
            //启动一个显式意图，指向真实router
            mIntent = new Intent(mBaseContext, targetClass);
            //设置一些key-value
            mIntent = setKeyValueInPath(ruleKey, mQYIntent.getUrl(), mIntent);
            //设置一些可选参数
            mIntent = setOptionparams(mQYIntent.getUrl(), mIntent);
            //直接设置一个extras
            mIntent = setExtras(mQYIntent.getExtras(), mIntent);
        }
        return mIntent;
    }

    /**
     * 查询路由表，是否存在这个注册的URL模板。
     *
     * @param mQYIntent 传递的中间对象QYIntent实例
     * @return 注册的路由标识scheme。 结果可能为null
     */
    private String findMatchedRoute(QYIntent mQYIntent) {
        //路由匹配，path部分的匹配
        List<String> ipaths = mQYIntent.getPath();
        // Iteration order over the ConcurrentHashMap is unspecified, so when several templates
        // match, which one wins is not fixed.
        for (String key : mRouteTable.keySet()) {
            List<String> paths = UrlUtils.getPathSegments(key);//返回path的各个层级
            if (!TextUtils.equals(UrlUtils.getHost(key), mQYIntent.getHost())) {
                if (RouterLog.DEBUG) {
                    RouterLog.e("findMatchedRoute: host diff->first:%s,second:%s", UrlUtils.getHost(key), mQYIntent.getHost());
                }
                continue;
            }
            // Templates with a different number of path segments never match, even when all their
            // segments are wildcards.
            if (ipaths.size() != paths.size()) {
                if (RouterLog.DEBUG) {
                    RouterLog.e("findMatchedRoute: size diff->first:%d,second:%d", paths.size(), ipaths.size());
                }
                continue;
            }
            boolean isEqual = true;
            for (int i = 0; i < paths.size(); i++) {//针对使用转义符的字段进行一次跳过。
                // A template segment starting with ":" matches any value; e.g. template segments
                // [video, ":i{id}"] match URL segments [video, 42] on the same host.
                if (!paths.get(i).startsWith(":") && !TextUtils.equals(paths.get(i), ipaths.get(i))) {
                    isEqual = false;
                    RouterLog.e("findMatchedRoute: path diff->first:%s,second:%s", paths.get(i), ipaths.get(i));
                    break;
                }
            }
            //放在内部的key值命中
            if (isEqual) {
                RouterLog.d("findMatchedRoute success:%s", key);
                return key;
            }
        }
        RouterLog.d("findMatchedRoute fail!");
        return null;
    }

    /**
     * 临时处理token里面的类型，默认是字符串。
     *
     * @param ruleMatched 路由注册得字段row url里面得{}符号部分，处理这里面的转义字符
     * @param url         QYIntent得url
     * @param mIntent     intent传递值
     * @return mIntent
     */
    private Intent setKeyValueInPath(String ruleMatched, String url, Intent mIntent) {
        // Template and URL segments are paired by index; only template segments of the form
        // ":<type>{name}" produce extras.
        List<String> urlPaths = UrlUtils.getPathSegments(ruleMatched);
        List<String> validPaths = UrlUtils.getPathSegments(url);
        for (int index = 0; index < urlPaths.size(); index++) {
            String value = urlPaths.get(index);
            if (value.startsWith(":")) {//表示使用到类型转换字段
                // The extra key is the text between the braces, and the character after ":"
                // selects the type; e.g. ":i{id}" with URL segment "42" puts int extra id=42.
                String key = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
                switch (value.charAt(1)) {
                    case 'c'://如果是char类型
                        try {
                            // An empty URL segment makes charAt(0) throw, so the extra falls back
                            // to a space character.
                            mIntent.putExtra(key, validPaths.get(index).charAt(0));
                        } catch (Exception e) {
                            RouterLog.e("InvalidValueType:need char type:%s", validPaths.get(index));
                            mIntent.putExtra(key, ' ');
                        }
                        break;
                    case 'd'://如果是double类型
                        try {
                            mIntent.putExtra(key, Double.parseDouble(validPaths.get(index)));
                        } catch (NumberFormatException nfe) {
                            RouterLog.e("InvalidValueType:need double type:%s", validPaths.get(index));
                            mIntent.putExtra(key, 0.0);
                        }
                        break;
                    case 'f'://如果是float类型
                        try {
                            mIntent.putExtra(key, Float.parseFloat(validPaths.get(index)));
                        } catch (NumberFormatException nfe) {
                            RouterLog.e("InvalidValueType:need float type:%s", validPaths.get(index));
                            mIntent.putExtra(key, 0.0F);
                        }
                        break;
                    case 'i'://如果是int类型
                        try {
                            // A non-numeric segment such as "abc" throws NumberFormatException and
                            // stores 0 instead; the other numeric cases fall back the same way.
                            mIntent.putExtra(key, Integer.parseInt(validPaths.get(index)));
                        } catch (NumberFormatException nfe) {
                            RouterLog.e("InvalidValueType:need int type:%s", validPaths.get(index));
                            mIntent.putExtra(key, 0);
                        }
                        break;
                    case 'l'://如果是long类型
                        try {
                            mIntent.putExtra(key, Long.parseLong(validPaths.get(index)));
                        } catch (NumberFormatException nfe) {
                            RouterLog.e("InvalidValueType:need long type:%s", validPaths.get(index));
                            mIntent.putExtra(key, 0L);
                        }
                        break;
                    default:
                        // Any other type letter, such as ":s{name}", stores the raw segment as a
                        // String.
                        mIntent.putExtra(key, validPaths.get(index));
                        break;
                }
            }
        }
        return mIntent;
    }

    /**
     * 获取可选项参数
     *
     * @param mUrl    传递的真实的URL
     * @param mIntent 传进来的对应的intent
     * @return mIntent
     */
    private Intent setOptionparams(String mUrl, Intent mIntent) {
        // Every query parameter is added as a String extra; no type conversion is done here,
        // unlike path placeholders.
        Map<String, String> oparams = UrlUtils.getParameters(mUrl);
        for (Map.Entry<String, String> entry : oparams.entrySet()) {
            mIntent.putExtra(entry.getKey(), entry.getValue());
        }
        return mIntent;
    }

    /**
     * 针对QYIntent有一个内部的extras，所以这里进行设置
     *
     * @param extras  QYIntent里面的内部extras
     * @param mIntent intent会在方法中被添加extras
     * @return mIntent
     */
    private Intent setExtras(Bundle extras, Intent mIntent) {
        // Added last, so extras set on the QYIntent override path and query values with the same
        // key.
        mIntent.putExtras(extras);
        return mIntent;
    }

    /**
     * 构造一个QYIntent
     */
    private QYIntent getIntent(String mRegsiter) {
        QYIntent mQyintent = null;
        if (TextUtils.isEmpty(mRegsiter)) {
            RouterLog.e("ActivityRouter");
            return null;
        } else {
            //如果是这种类型，则采用传统的方式
            if (mRegsiter.trim().startsWith(DEFAULT_SCHEME)) {
                mQyintent = new QYIntent(mRegsiter);
                return mQyintent;
            }
            //这里对mRegister进行json判定
            String biz_id = "";
            String biz_plugin = "";
            JSONObject jsonObject = null;
            JSONObject optionalParams = null;
            try {
                // Text that is neither the default scheme nor valid JSON throws JSONException and
                // yields null.
                jsonObject = new JSONObject(mRegsiter);
                //判断是否是json串，注册方式
                if (isRegisterMode(jsonObject)) {
                    biz_id = jsonObject.optString("biz_id");
                    biz_plugin = jsonObject.optString("biz_plugin");
                    //如果json串中的使用qiyiwallet或者qiyipay，则采用特殊的处理方法
                    if (BIZ_PAY.equals(biz_plugin) || BIZ_WALLET.equals(biz_plugin)) {
                        // The pay and wallet plugins route to DEFAULT_REGISTER + "custom/" +
                        // plugin, marked custom; the full JSON is kept under REG_KEY for
                        // handleCustomRoute.
                        mQyintent = new QYIntent(DEFAULT_REGISTER + "custom/" + biz_plugin);
                        mQyintent.withParams(REG_KEY, mRegsiter);
                        mQyintent.setCustom(true);
                        return mQyintent;
                    }

                    optionalParams = jsonObject.optJSONObject("biz_params");
                    //如果可选项参数里面不为空，进行下面处理
                    if (optionalParams != null) {
                        String sub_id = optionalParams.optString("biz_sub_id");
                        if (!TextUtils.isEmpty(sub_id)) {//如果子id不为空
                            RouterLog.d("reg json and sub ids:%s", sub_id);
                            // Lookup order: the exact "biz_id_sub_id" key first, then shorter sub
                            // ids, and last the bare biz_id.
                            String key = biz_id + "_" + sub_id;
                            if (mMappingTable.containsKey(key)) {//完全匹配
                                if (RouterLog.DEBUG) {
                                    RouterLog.d("reg router:%s", DEFAULT_REGISTER + mMappingTable.get(key));
                                }
                                mQyintent = new QYIntent(DEFAULT_REGISTER + mMappingTable.get(key));
                                mQyintent.withParams(REG_KEY, mRegsiter);
                                return mQyintent;
                            } else {
                                // Each pass cuts sub_id at its last "0"; e.g. biz_id "100", sub_id
                                // "2030": keys "100_203" then "100_2" are tried, the loop stops at
                                // length 1, and "100" is tried last.
                                while (sub_id.length() > 1 && sub_id.contains("0")) {//如果包含0，尝试截取
                                    sub_id = sub_id.substring(0, sub_id.lastIndexOf("0"));
                                    String contain_key = biz_id + "_" + sub_id;
                                    if (mMappingTable.containsKey(contain_key)) {
                                        if (RouterLog.DEBUG) {
                                            RouterLog.d("reg router:%s", DEFAULT_REGISTER + mMappingTable.get(contain_key));
                                        }
                                        mQyintent = new QYIntent(DEFAULT_REGISTER + mMappingTable.get(contain_key));
                                        mQyintent.withParams(REG_KEY, mRegsiter);
                                        return mQyintent;
                                    }
                                }
                                //都没有找到，且biz_id不为空，那么从这个表中查询一次是否又对应的biz_id注册
                                if (!TextUtils.isEmpty(biz_id)) {
                                    key = biz_id;
                                    if (mMappingTable.containsKey(key)) {
                                        mQyintent = new QYIntent(DEFAULT_REGISTER + mMappingTable.get(key));
                                        mQyintent.withParams(REG_KEY, mRegsiter);
                                        return mQyintent;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                RouterLog.e("error=" + e);
                // mQyintent is still null here, so malformed JSON gives the same result as an
                // unmapped route.
                return mQyintent;
            }
        }
        return mQyintent;
    }

    /**
     * 处理自定义路由跳转流程，有一些不方便开放接口的路由都在这里处理
     *
     * @param mQYIntent QYIntent对象
     */
    private void handleCustomRoute(QYIntent mQYIntent) {
        try {
            // Re-parses the JSON that getIntent stored under REG_KEY; intents built some other way
            // without that extra skip this block.
            String mRegKey = mQYIntent.getExtras().getString(REG_KEY);
            if (!TextUtils.isEmpty(mRegKey)) {
                JSONObject jsonObject = new JSONObject(mRegKey);
                if (isRegisterMode(jsonObject)) {//是注册的json串
                    String biz_plugin = jsonObject.optString("biz_plugin");
                    if (BIZ_PAY.equals(biz_plugin) || BIZ_WALLET.equals(biz_plugin)) {//如果是使用的qiyiwallet或者qiyipay，走这个路径
                        Communication toPayCommunication = ModuleManager.getInstance().getPayModule();//获取支付模块
                        // The pay module gets the raw JSON and the application context; parse
                        // errors below are only logged, and the callback is not told.
                        PayExBean exBean = PayExBean.obtain(113);//构造发给支付模块的消息
                        exBean.regKey = mRegKey;
                        exBean.context = mBaseContext;
                        toPayCommunication.sendMessage(exBean);
                    }
                }
            }
        } catch (JSONException e) {
            RouterLog.e("error=" + e);
        }
    }

    /**
     * 验证是否是注册方式的json串。
     *
     * @param jsonObject 传递进来的json串
     * @return 合法返回真，不合法返回假
     */
    private boolean isRegisterMode(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so a JSON object counts as a route
        // only when biz_id is present and non-empty.
        return jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("biz_id"));
    }
}
