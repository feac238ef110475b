/*
 * Hosts a React Native page and bridges it to native app events. startReactPage stamps the
 * caller's props with a page instance id, baseline device info and login info, then starts the
 * page from the online bundle and falls back to the built-in bundle. onCreate reads those props
 * back and registers with DataEventBus. dataReact relays follow-state changes to JS under event
 * names suffixed with the page instance id, and handleEvent runs JS calls on the UI thread through
 * reflectively found module classes. On a feed publish success, a dialog is shown and
 * FeedTimerHandler dismisses it after five seconds.
 */
package com.velreren.papaqi.react;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.feedpublish.FeedTaskEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.share.ui.dialog.PublishShareDialog;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.statistics.b.IdGenerator;
import com.velreren.papaqi.statistics.b.NetworkUtils;
import com.velreren.papaqi.ui.view.GuideUtils;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.Md5Utils;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.qyreact.QYReactManager;
import com.velreren.qyreact.container.activity.QYReactActivity;
import com.velreren.qyreact.core.QYReactBizInfo;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.QYReactLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactHost;
import org.teldetix.datareact.DataReactor;
import org.teldetix.datareact.annotation.DataSubscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a DataReactHost, and both lifecycle getters return the DataReactor, so bus subscriptions
 * follow this activity's lifecycle.
 */
public class PPQBaseReactActivity extends QYReactActivity implements DataReactHost {
    /**
     * Holds the "initprops" bundle from the launching intent and is returned as the launch
     * options; it stays null when the intent carries none.
     */
    private Bundle initProps = null;

    /**
     * startReactPage sets this to the launch time in milliseconds. Every event name sent to JS
     * ends with it, so each page listens only for its own events.
     */
    private long pageInstanceId = -1;//相关离线包页面关联id

    private String pageName = null;//离线包页面name

    private String instanceKey;

    /**
     * Lets onResume skip the first resume, which is the page's initial display, so viewDidAppear
     * fires only when the user comes back to the page.
     */
    private boolean firstResume = true;

    /**
     * onActivityResult fills this, and the next sendViewDidAppear sends it once and then clears
     * it.
     */
    private WritableMap returnParams = null;

    /**
     * This is static, so it is shared by every instance. The most recent successful startReactPage
     * sets it, and showVersionBadge reads it.
     */
    private static int bundleMode = 0; //0:从线上获取，1:从apk内置中获取

    private Dialog loadingDialog;

    private static final String KEY_VIEW_DID_APPEAR = "viewDidAppear";

    private static final int FEED_DELAY_TIME = 5_000; //5s

    /**
     * All three watch flags default to false, and dataReact drops the matching bus event unless
     * the flag is set.
     */
    public boolean watchFollowState = false;//是否关注状态变化，变化时通知RN

    public boolean watchFollowMaterial = false;//是否素材关注状态变化，变化时通知RN

    public boolean watchFollowTag = false;//是否关注话题状态变化，变化时通知RN

    private final DataReactor dataReactor = new DataReactor(this);

    /**
     * Index the next feed dialog will get in pendingFeeds. It is also carried as the timer
     * message's obj, so a message can find its dialog.
     */
    private int feedCounter = 0;

    /**
     * Dialogs are only appended here and never removed, so a counter value stays a valid index
     * into this list.
     */
    private List<PublishShareDialog> pendingFeeds;

    private FeedTimerHandler timerHandler;

    private PublishShareDialog pendingFeedTask;

    private boolean destroyed;

    @Override
    public android.arch.lifecycle.LifecycleRegistry getLifecycleRegistry() {
        return getDataReactor();
    }

    @Override
    public android.arch.lifecycle.Lifecycle getLifecycle() {
        return getDataReactor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the theme before super.onCreate so the theme is in place before any view is
        // inflated.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        pendingFeeds = new ArrayList<>();
        timerHandler = new FeedTimerHandler(this);
        // Builds the instance key now so the log line below can print it.
        getInstanceId();
        AppLogger.logVerbose("PaoPaoBaseActivity::onCreate id " + instanceKey);
        Bundle passedIntent = getIntent().getBundleExtra("initprops");
        if (passedIntent != null) {
            pageInstanceId = passedIntent.getLong("pageInstanceID", -1);
            initProps = passedIntent;
            pageName = initProps.getString("pageName", "");
        }
        // initProps is assigned before super.onCreate, so a launch-options request during
        // superclass creation sees it instead of null.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);
        DataEventBus.register(this, this);

        ViewGroup root = findViewById(android.R.id.content);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // The status bar is translucent, so content would draw under it; top padding of the bar's
        // height pushes the page below it.
        root.setPadding(0, statusBarHeight, 0, 0);
        root.setBackgroundColor(Color.BLACK);
        ReactBridgeUtils.setStatusBarColor(this, Color.WHITE);
        showVersionBadge();
    }

    @Override
    protected void onResume() {
        AppLogger.logDebug("onResume");
        super.onResume();
        // Example: open the page, go to another screen and come back. The first resume sends
        // nothing, and the second sends viewDidAppear_<id>.
        if (!firstResume) {
            sendViewDidAppear();
        }
        firstResume = false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copies the result extras only for RESULT_OK with at least one key. Values are read with
        // Bundle.getString, so extras that are not strings arrive as null.
        if (resultCode == Activity.RESULT_OK) {
            if (data!=null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    if (keys.size() > 0) {
                        returnParams = Arguments.createMap();
                        for (String key : keys) {
                            returnParams.putString(key, bundle.getString(key));
                        }
                    }
                }
            }
        }
        // The result is also passed to the superclass, so its own result handling still runs after
        // returnParams is captured.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void finish() {
        super.finish();
        // Only the RNTopicDetail page gets the slide-out-right exit animation; other pages keep
        // the default transition.
        if (pageName != null && "RNTopicDetail".equals(pageName)) {
            overridePendingTransition(0, R.anim.ppq_slide_out_right);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void showVersionBadge(){
        // The badge appears only while ReactFlags.enabled is set. It adds a bottom-aligned
        // TextView to the content root showing the bundle source, version and page name.
        if (ReactFlags.enabled){
            String bundleUrl;
            String bundleType;
            // bundleMode 0 reads the online bundle URL and labels it online; any other value reads
            // the built-in URL and labels it built-in.
            if (bundleMode == 0) {
                bundleUrl = ReactBridgeUtils.getBundleUrl(this, true);
                bundleType = "在线";
            } else{
                bundleUrl = ReactBridgeUtils.getBundleUrl(this, false);
                bundleType = "内置";
            }
            BundleInfo bundleInfo = BundleInfo.parseBundle(this,bundleUrl);
            int bundleVersion = bundleInfo.getVersion();
            ViewGroup root = findViewById(android.R.id.content);
            TextView tv = new TextView(this);
            tv.setText(bundleType + "Bundle版本号： " + bundleVersion + "PageName: " + pageName);
            tv.setGravity(Gravity.BOTTOM);
            root.addView(tv);
        }

    }
    /**
     * Shared by startReactPage and sendViewDidAppear, so JS gets the same login fields at launch
     * and on every re-appearance.
     */
    private static Bundle buildUserInfo() {
        Bundle userInfo = new Bundle();
        userInfo.putBoolean("isLogin", LoginManager.isLogin());
        userInfo.putString("userId",LoginManager.getUserId());
        return userInfo;
    }
    /**
     * Example: with pageInstanceId 42 the event is named viewDidAppear_42. The baseline fields are
     * rebuilt here rather than reused from launch, so values such as network type and session id
     * are current.
     */
    protected void sendViewDidAppear() {
        String eventName = KEY_VIEW_DID_APPEAR + "_" + pageInstanceId;
        WritableMap params = Arguments.createMap();
        WritableMap baseline = Arguments.fromBundle(UrlBuilder.buildCommonBundle());
        WritableMap userinfo = Arguments.fromBundle(buildUserInfo());
        baseline.putString("qypid", "02023001010000000000");
        baseline.putString("platformId", StatisticsConstants.PINGBACK_ID_MAIN);
        baseline.putString("os", NetworkUtils.getOsVersion());
        baseline.putString("deviceModel", Md5Utils.md5(NetworkUtils.getDeviceModel()));
        baseline.putString("appSessionId", IdGenerator.getSessionId());
        baseline.putString("network", NetworkUtils.getNetworkType(PPQApplication.getInstance()).toString());
        params.putMap("baselineInfo", baseline);
        params.putMap("userInfo", userinfo);
        if (returnParams != null) {
            params.putMap("returnParams", returnParams);
            returnParams = null;
        }
        sendEvent(eventName, params);
    }
    @Override
    protected void onPause() {
        // An IllegalStateException thrown by the superclass pause is rethrown as a
        // RuntimeException with an empty message; the original is kept as the cause.
        try {
            AppLogger.logDebug("onPause");
            super.onPause();
        } catch (IllegalStateException e) {
            throw new RuntimeException("", e);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * The key is built lazily and cached, from the class name, a "+" and this object's toString.
     * Later calls return the same string.
     */
    public String getInstanceId() {
        if (instanceKey == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(getClass().getName()).append("+").append(this);
            instanceKey = builder.toString();
        }
        return instanceKey;
    }
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }
    @Override
    public void handleEvent(String name, ReadableMap params, Promise promise) {
        // If the map cannot be converted, json stays null and invokeModuleAction does nothing with
        // it.
        JSONObject json = null;
        try {
            json = ReactBridgeUtils.readableMapToJson(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This copy is effectively final so the anonymous Runnable can capture it.
        JSONObject jsonParams = json;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeModuleAction(jsonParams, promise);
            }
        });
    }

    /**
     * Example: module "Share" and action "open" resolve to the class
     * com.velreren.papaqi.react.reflectmodule.PPQReactShareModule and its public method
     * open(Activity, JSONObject, Promise). The method receives the "params" object from the JSON.
     */
    public void invokeModuleAction(JSONObject json, Promise promise) {
        if (json != null) {
            String module = json.optString("module");
            String action = json.optString("action");
            if(!module.isEmpty()){
                try {
                    Class<?> moduleClass = Class.forName("com.velreren.papaqi.react.reflectmodule.PPQReact" + module + "Module");
                    Method method = moduleClass.getMethod(action,Activity.class,JSONObject.class,Promise.class);
                    // The Class object is passed as the receiver, which works for static methods
                    // because the receiver is then ignored. A missing class, a missing method or
                    // an absent "params" object ends up in the catch below and is only printed.
                    method.invoke(moduleClass, this, json.getJSONObject("params"), promise);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{//未指定 module 时只记录 action
                AppLogger.logInfo(PPQBaseReactActivity.class.getSimpleName()+"rn called: param action = " + action);
            }
        }
    }

    @Override
    public Dialog getDialog(){
        // The loading dialog is created once and then reused. It uses the full-screen Theme_Light
        // and has no title.
        if(loadingDialog ==null){
            loadingDialog = new Dialog(this,android.R.style.Theme_Light);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ppq_loading_layout, null);
            LottieAnimationView loadingView = contentView.findViewById(R.id.lav_loading);
            loadingView.setAlpha(0.4f);
            // The "**" key path matches every layer, so the dark translucent color filter tints
            // the whole Lottie animation.
            loadingView.addValueCallback(new com.airbnb.lottie.model.KeyPath("**"),
                    com.airbnb.lottie.LottieProperty.COLOR_FILTER,
                    new com.airbnb.lottie.value.LottieValueCallback<android.graphics.ColorFilter>(new com.airbnb.lottie.SimpleColorFilter(getResources().getColor(R.color.ppq_40_transparent_dark))));
            loadingDialog.setContentView(contentView);
            // Cancelling the loading dialog, for example with the back key, closes the whole page.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if(contentView!=null){
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            });
            QYReactLog.i(PPQBaseReactActivity.class.getSimpleName()+ "create dialog success");
        }
        return loadingDialog;
    }
    @Override
    public String getMainComponentName() {
        // Must match the component name that the JS bundle registers.
        return "PapaqiReactNative";
    }

    @Override
    public Bundle getLaunchOptions() {
        return initProps;
    }
    /**
     * Starts the page without single-task mode.
     */
    public static void startReactPage(Bundle initProps, Context context, Class clz, int requestCode){
        startReactPage(initProps, context, clz, requestCode, false);
    }

    /**
     * This mutates the caller's bundle, adding pageInstanceID, baselineInfo and userInfo. Any
     * exception from the online attempt triggers one retry with the built-in bundle URL; if that
     * also throws, the failure is only logged and no page opens.
     */
    public static void startReactPage(Bundle initProps,Context context,Class clz,int requestCode,boolean singleTask){
        initProps.putLong("pageInstanceID", System.currentTimeMillis());
        Bundle baseline = UrlBuilder.buildCommonBundle();
        baseline.putString("qypid", "02023001010000000000");
        baseline.putString("platformId", StatisticsConstants.PINGBACK_ID_MAIN);
        baseline.putString("os", NetworkUtils.getOsVersion());
        baseline.putString("deviceModel", Md5Utils.md5(NetworkUtils.getDeviceModel()));
        baseline.putString("appSessionId", IdGenerator.getSessionId());
        baseline.putString("network", NetworkUtils.getNetworkType(PPQApplication.getInstance()).toString());
        initProps.putBundle("baselineInfo",baseline);

        initProps.putBundle("userInfo", buildUserInfo());

        try{
            QYReactBizInfo qyReactBizInfo = QYReactManager.createBizInfo("rnmiho", ReactBridgeUtils.getBundleUrl(context, true));
            qyReactBizInfo.setInitParams(initProps);
            QYReactManager.startBiz(context, clz, qyReactBizInfo, singleTask, requestCode);
            // bundleMode is updated only after startBiz returns without throwing, so it records
            // which source actually launched.
            bundleMode = 0;
        }catch (Exception e){
            try {
                QYReactBizInfo qyReactBizInfo = QYReactManager.createBizInfo("rnmiho", ReactBridgeUtils.getBundleUrl(context, false));
                qyReactBizInfo.setInitParams(initProps);
                QYReactManager.startBiz(context, clz, qyReactBizInfo, singleTask, requestCode);
                bundleMode = 1;
                AppLogger.logInfo(PPQBaseReactActivity.class.getSimpleName()+"Go rn offline bundle");
            }catch (Exception e2){
                AppLogger.logInfo(PPQBaseReactActivity.class.getSimpleName()+"Go rn offline bundle failed:" + e2.toString());
            }
        }
    }

    /**
     * Each case forwards only when its watch flag or the cloud switch allows it; other types fall
     * through to default.
     */
    @DataSubscribe(dataType = {"fol_or", "fol_mat_or", "fol_topic_or",
            "single_feed_pub_suc", "cancel_timer"})
    public void dataReact(DataReactEvent event) {
        switch (event.getType()) {
            //关注状态变化，回调RN业务
            case "fol_or":
                if(watchFollowState){
                    // The payload is a long array of id and follow type. Example: {55, 2} sends
                    // userID "55" and followType "2".
                    long[] data = (long[])event.getData();
                    String eventName = "observer_kPPQFollowStateNotifination_"+pageInstanceId;
                    String userId = String.valueOf(data[0]);//userId
                    String followType = String.valueOf(data[1]);//followType   1未关注，2已关注
                    WritableMap params = Arguments.createMap();
                    params.putString("userID",userId);
                    params.putString("followType",followType);
                    sendEvent(eventName, params);
                }
                break;
            case "fol_mat_or":
                if(watchFollowMaterial){
                    long[] data = (long[])event.getData();
                    String eventName = "observer_kPPQFollowMaterialStateNotifination_"+pageInstanceId;
                    String materialId = String.valueOf(data[0]);//materialId
                    // Follow type 2 maps to hasFollow 1, and every other value, including 1, maps
                    // to 0.
                    int follow = data[1]==2?1:(data[1]==1? 0 : 0);//followType   1未关注，2已关注
                    WritableMap params = Arguments.createMap();
                    params.putString("id",materialId);
                    params.putInt("hasFollow", follow);
                    sendEvent(eventName, params);
                }
                break;
            case "fol_topic_or":
                if(watchFollowTag){
                    // The topic payload is a Bundle rather than a long array, with "id" and
                    // "hasFollow" already in the form JS expects.
                    Bundle data = (Bundle) event.getData();
                    String eventName = "observer_kPPQFollowTagStateNotifination_"+pageInstanceId;
                    String tagId = data.getString("id");//tagId
                    int follow = data.getInt("hasFollow");
                    WritableMap params = Arguments.createMap();
                    params.putString("id",tagId);
                    params.putInt("hasFollow", follow);
                    sendEvent(eventName, params);
                }
                break;
            case "single_feed_pub_suc":
                AppLogger.logDebug("PPQBaseReactActivity", "PPQBaseReactActivity observer success :");
                AppLogger.logDebug("PPQBaseReactActivity", "data: ", event != null);
                if (event != null) {
                    FeedTaskEntity notificationData = (FeedTaskEntity) event.getData();
                    AppLogger.logDebug("PPQBaseReactActivity", "notificationData: ", notificationData != null);
                    if (notificationData != null) {
                        FeedDetailEntity feedData = notificationData.getFeed();
                        AppLogger.logDebug("PPQBaseReactActivity", "Cloud status: ", CloudControlHolder.getEnabled(),
                                "isFeedFakeWriteEnable: ", CloudControlHolder.entity.isFeedFakeWriteEnable());
                        // The dialog is shown only when cloud control is enabled and fake feed
                        // writing is on. Otherwise the event is left unconsumed.
                        if (CloudControlHolder.getEnabled() && CloudControlHolder.entity.isFeedFakeWriteEnable()) {
                            pendingFeedTask = new PublishShareDialog(this, feedData, feedCounter);
                            pendingFeeds.add(pendingFeedTask);
                            // The handler gets a copy of the list. Both lists grow in the same
                            // order, so index feedCounter refers to the same dialog in each.
                            timerHandler.setFeeds(pendingFeeds);
                            pendingFeedTask.show();
                            // Example: the first success shows dialog 0, queues a what-0 message
                            // with obj 0 for 5000 ms, and bumps feedCounter to 1.
                            Message message = new Message();
                            message.obj = feedCounter;
                            message.what = 0;
                            timerHandler.sendMessageDelayed(message, FEED_DELAY_TIME);
                            feedCounter++;
                            event.setConsumed(true);
                        }
                    }
                }
                break;
            case "cancel_timer":
                // The cast to int requires this event's data to be an Integer counter.
                int counter = (int) event.getData();
                timerHandler.removeMessages(0, counter);
                break;
            default:
                break;
        }
    }

    /**
     * The handler is a static nested class and holds the activity weakly, so a delayed message
     * still in the queue does not keep a finished activity alive.
     */
    private static class FeedTimerHandler extends Handler {

        private WeakReference<PPQBaseReactActivity> activityRef;

        private List<PublishShareDialog> feeds;

        public FeedTimerHandler(PPQBaseReactActivity activity) {
            activityRef = new WeakReference<>(activity);
            feeds = new ArrayList<>();
        }

        /**
         * Replaces the handler's own list with the given contents instead of keeping the caller's
         * list; a null argument leaves it unchanged.
         */
        public void setFeeds(List<PublishShareDialog> feeds) {
            if (feeds != null) {
                this.feeds.clear();
                this.feeds.addAll(feeds);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PPQBaseReactActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Acts only on what-0 messages whose obj is a valid index, and dismisses that dialog
            // only if it is still showing.
            if (msg.what == 0 && msg.obj != null && feeds.size() > (int) msg.obj) {
                PublishShareDialog dialog = feeds.get((int) msg.obj);
                if (dialog != null && dialog.isShown()) {
                    dialog.dismiss();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // The loading dialog is dismissed before the superclass teardown, and the destroyed flag
        // is set after it.
        dismissDialog();
        super.onDestroy();
        destroyed = true;
    }

    public DataReactor getDataReactor() {
        return dataReactor;
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    /**
     * Maps a caller-chosen index to a view. The views are held strongly for the activity's
     * lifetime, and a repeated index replaces the earlier view.
     */
    private HashMap<Integer,View> viewCache = new HashMap<>();

    public void cacheView(int index, View view){
        viewCache.put(index,view);
    }

    public void showTipAtView(int index,String tip){
        // An index with no cached view shows nothing.
        View v = viewCache.get(index);
        if(v!=null){
            // Builds a bubble below the anchor view; the 53 dp right offset and 8 dp offset are
            // converted to pixels for this screen.
            new GuideUtils.GuideBubbleBuilder(this,1)
                    .showDown()
                    .setText(tip)
                    .setRightOffset(LayoutUtils.dpToPxTyped(this,53.0F))
                    .setOutsideTouchable(true)
                    .setAnchor(v)
                    .setAnimationStyle(3000)
                    .setOffset(LayoutUtils.dpToPxTyped(this,8.0F))
                    .build();
        }
    }
}
