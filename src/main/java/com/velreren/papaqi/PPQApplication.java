/*
 * Sets up the app in the process whose name equals the package name. That setup loads native
 * libraries and configures networking, login, push, the player, React Native, sharing, statistics
 * and image loading. It then listens to activity lifecycle and network changes. The activity
 * callbacks track the current activity, start and stop the heartbeat service, and send launch
 * pingbacks from the welcome screen. The network callbacks and the welcome screen both schedule a
 * delayed upgrade check. The volatile upgradeChecked flag and the synchronized checkUpgrade let
 * one check through per welcome-screen start. Background tasks read the static instance back
 * through getInstance.
 */
package com.velreren.papaqi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.facebook.stetho.Stetho;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.device.DeviceRegisterParams;
import com.norvabex.player.mctoplayer.PumaPlayer;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.http.api.ConfigApi;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.im.ImManager;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.login.NetworkChangeListener;
import com.velreren.papaqi.login.PassportDelegate;
import com.velreren.papaqi.network.HttpClientFactory;
import com.velreren.papaqi.player.core.PumaPlayerConfig;
import com.velreren.papaqi.prefs.AppConfig;
import com.velreren.papaqi.react.DefaultBaseLineBridge;
import com.velreren.papaqi.react.PPQReactPackageProvider;
import com.velreren.papaqi.react.ReactDebugLogger;
import com.velreren.papaqi.react.ReactMonitorImpl;
import com.velreren.papaqi.share.ShareImageLoader;
import com.velreren.papaqi.share.ShareLogger;
import com.velreren.papaqi.share.ShareToast;
import com.velreren.papaqi.statistics.HeartbeatService;
import com.velreren.papaqi.statistics.PingbackSender;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.statistics.b.IdGenerator;
import com.velreren.papaqi.statistics.common.StatisticsInfo;
import com.velreren.papaqi.ui.CurrentActivity;
import com.velreren.papaqi.ui.activity.WelcomeActivity;
import com.velreren.papaqi.userpage.UserInfoHolder;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.ErrorLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.NetworkStateMonitor;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.versionupgrade.UpgradeChecker;
import com.velreren.papaqi.videocapture.camera.CameraManager;
import com.velreren.qyreact.QYReactManager;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.baseline.services.SimpleService;
import com.velreren.qyreact.core.QYReactEnv;
import com.velreren.qyreact.exception.QYReactExceptionHandlerBaseImpl;
import com.velreren.qyreact.modules.QYReactPackageManager;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.qyreact.utils.QYReactPerfMonitor;
import com.velreren.qyreact.utils.QYReactPropUtil;
import com.velreren.security.fingerprint.FingerPrintModule;
import com.velreren.share.ShareConfig;
import com.velreren.share.delegate.ShareDelegate;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;

import org.velreren.android.analytics.pingback.DefaultPingbackInfo;
import org.velreren.android.corejar.pingback.PingbackManager;
import org.velreren.android.corejar.pingback.PingbackOperator;
import org.velreren.basecore.imageloader.ImageConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.thread.ThreadUtils;
import org.velreren.basecore.widget.commonwebview.UrlMapperRegistry;
import org.velreren.context.ContextHolder;
import org.velreren.context.device.DeviceIdUtils;
import org.velreren.net.HttpConfig;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.StackFactory;
import org.velreren.pluginlibrary.utils.PluginContextUtils;
import org.velreren.video.module.icommunication.ModuleManager;

public class PPQApplication extends MultiDexApplication
                            implements Application.ActivityLifecycleCallbacks
                                       , NetworkStateMonitor.NetworkStateListener {

  private static final String TAG = PPQApplication.class.getSimpleName();
  /**
   * Set only in the main-process branch of onCreate; in any other process getInstance returns
   * null.
   */
  private static PPQApplication instance = null;
  public static boolean initialized = false;
  /**
   * Static, so areLibrariesLoaded reports the outcome of loadNativeLibs; it stays false if any
   * load fails or the method never runs.
   */
  private static boolean librariesLoaded = false;

  public static boolean debugFlag = false;

  /**
   * Computed once in onCreate by detectLowEndDevice from the screen aspect ratio.
   */
  private boolean lowEndDevice = false;
  /**
   * Created late in onCreate; the null checks in the lifecycle callbacks skip starting and
   * stopping the heartbeat until then.
   */
  private Intent heartbeatIntent;
  private ActivityManager activityManager;

  /**
   * Volatile because it is reset in onActivityCreated and read and set by the runnable scheduled
   * through ThreadUtils; true once a check has been handed to UpgradeChecker.
   */
  private volatile boolean upgradeChecked = false;

  public static void setInstance(PPQApplication instance) {
    PPQApplication.instance = instance;
  }

  public static PPQApplication getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    AppLogger.logDebug(TAG, "onCreate");
    // Every process of the app runs onCreate. Comparing the process name with the package name
    // limits all setup below to the main process. Other processes get none of these libraries,
    // listeners or callbacks.
    final String process = FragmentUtils.getProcessName(this);
    if (getPackageName().equals(process)) {
      AppLogger.logDebug(TAG, "PPQApplicationonCreate");
      setInstance(this);
      // Runs before everything else; a failure only clears librariesLoaded, and startup continues.
      loadNativeLibs();
      registerActivityLifecycleCallbacks(this);
      ContextHolder.appContext = this;
      AppConfig.getInstance(this).init(this);

      PingbackManager.getInstance().setPingbackOperator(new PingbackOperator(getInstance()));

      UrlMapperRegistry.getInstance().setMapper(new NetworkChangeListener());

      initHttpCache();
      // Passport is initialized before its module provider is registered with ModuleManager and
      // before initPush reads LoginManager.getUid.
      PassportDelegate.initPassport(this);
      initPush();
      ModuleManager.getInstance().registerModule("passport", PassportModuleProvider.getInstance());
      ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
      // HostService runs in this process: the modules registered here are called directly.
      ModuleManager.getInstance().setBound(true);

      PumaPlayerConfig.initPlayer();
      PumaPlayerConfig.initP2pModule();

      initReactNative(this);
      initShare();

      // Clears and then loads the tasks, the same calls the login receiver makes for logout and
      // login.
      VideoFeedPublishManager.clearTasks();
      VideoFeedPublishManager.loadTasks();

      // The receiver registered here repeats that clear or load on each login broadcast; the shown
      // code never unregisters it.
      final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getInstance());
      broadcastManager.registerReceiver(new LoginEventBroadcastReceiver(),
          new IntentFilter("login_event_broadcast_action"));

      // Debug builds only: enables Stetho and passes JSON state strings to the player for a CA
      // bundle path and for log output.
      if (AppLogger.isDebugBuild()) {
        Stetho.initializeWithDefaults(this);
        PumaPlayer.SetMctoPlayerState("{\"set_ca_path_file\":\"/sdcard/ca-bundle.crt\"}");
        PumaPlayer.SetMctoPlayerState("{\"open_puma_log_to_console\":\"1\"}");
        PumaPlayer.SetMctoPlayerState("{\"open_puma_log_out\":\"1\"}");
      }

      // Runs only while the protocol_status pref exists. If a user is logged in and
      // isProtocolStatus returns false, the user is logged out. The pref is removed afterwards in
      // every case, so the block runs at most once.
      if (AppPrefs.hasPref(this, "protocol_status")) {
        if (LoginManager.isLoggedIn() && !AppPrefs.isProtocolStatus(this)) {
          PassportManager.logout();
          // The manual-logout flag is set true around the logout and cleared by a task on a
          // ThreadUtils thread named logout, so it holds only until that task runs.
          AppPrefs.setLogoutManual(this, true);
          ThreadUtils.execute(new Runnable() {
            @Override public void run() {
              // 退出后修改这个标志位
              AppPrefs.setLogoutManual(PPQApplication.this, false);
            }
          }, "logout");
        }
        AppPrefs.removePref(this, "protocol_status");
      }

      // Sends a login pingback on every main-process start while a user is logged in.
      if (LoginManager.isLoggedIn()) {
        PingbackV5Sender.obtain().setBusiness("bsc")
            .setType(StatisticsConstants.CHANNEL_A)
            .setContentType("login")
            .report();
      }

      // Registers this object for the network callbacks that schedule the upgrade check;
      // onActivityDestroyed removes it when PPQHomeActivity is destroyed.
      NetworkStateMonitor.registerNetworkStateListener(this, this);

      fetchConfigRemote();

      // Sends one pingback holding the draft, failed and pending counts from UserInfoHolder, in
      // its source, msg and local-save fields.
      if (UserInfoHolder.hasDraft()) {
        new PingbackV5Sender().setBusiness("sta")
            .setType("11")
            .setContentType("draft")
            .setSource(String.valueOf(UserInfoHolder.getDraftCount()))
            .setMsg(String.valueOf(UserInfoHolder.getFailedCount()))
            .setLocalSave(String.valueOf(UserInfoHolder.getPendingCount()))
            .report();
      }
      Fresco.initialize(this);

      ImageLoaderManager.init(
          new ImageConfig.Builder(this).build());

      initDebugSetting();
      ImManager.init(this);
      // Explicit intent for HeartbeatService, reused by onActivityStarted and onActivityStopped so
      // both act on the same service.
      heartbeatIntent = new Intent();
      heartbeatIntent.setClass(this, HeartbeatService.class);
      // Kept for onActivityStopped, which reads the running process and task lists.
      activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      detectLowEndDevice();
      CameraManager.getInstance().init(getInstance());
      checkChannelChange();
      // Last, so that its background start does not open the database while tables still register.
      PingbackManager.getInstance().startPingback(this, DefaultPingbackInfo.getInstance());
    }
  }

  /**
   * Compares the value DeviceInfo.getDeviceId returns now with the one stored as the current
   * version. If the new value is empty, nothing happens. If nothing is stored yet, the new value
   * is stored. If the two differ, the new value is stored, the old one is saved as the last
   * version, and a new filter plan is drawn. Example: stored "a" and now "b" give current "b" and
   * last "a". Equal values change nothing.
   */
  private void checkChannelChange() {
    String lastVersion = AppPrefs.getCurrentVersion(this);
    String currentVersion = DeviceInfo.getDeviceId();
    if (!TextUtils.isEmpty(currentVersion)) {
      if (!TextUtils.isEmpty(lastVersion)) {
        if (!lastVersion.equals(currentVersion)) {
          AppPrefs.setCurrentVersion(this, currentVersion);
          AppPrefs.setLastVersion(this, lastVersion);
          // 值变化了，重新随机FilterNamePlan
          saveRandomSetting();
        }
      } else {
        // 第一次
        AppPrefs.setCurrentVersion(this, currentVersion);
      }
    }
  }

  private void saveRandomSetting() {
    Random random = new Random();
    // 0,1,2三种随机
    int filterNamePlan = random.nextInt(3);
    // Stored without a Context; each later change of the compared value overwrites this plan with
    // a new draw.
    AppPrefs.setFilterNamePlan(filterNamePlan);
  }

  private void detectLowEndDevice() {
    int screenWidth = ScreenUtils.getScreenWidth(this);
    int screenHeight = ScreenUtils.getScreenHeight(this);
    // Cross-multiplied form of height/width > 719/375 (about 1.917), which avoids integer
    // division. Example: 1080x1920 gives 720000 > 776520, false; 1080x2160 gives 810000 > 776520,
    // true.
    lowEndDevice = 375 * screenHeight > 719 * screenWidth;

    if (AppLogger.isDebugBuild()) {
    }
  }

  /**
   * True only if every library in loadNativeLibs loaded.
   */
  public boolean areLibrariesLoaded() {
    return librariesLoaded;
  }

  /**
   * Loads the libraries in the listed order. The first failure stops the sequence, so earlier
   * libraries stay loaded and later ones are never loaded. It sets librariesLoaded false instead
   * of crashing startup.
   */
  private void loadNativeLibs() {
    AppLogger.logDebug(TAG, "init path: loadLibs begin");
    try {
      System.loadLibrary("mediaedit");
      System.loadLibrary("ffmpeg-armv7-neon");
      System.loadLibrary("ppqvideoeditor_neon43");
      System.loadLibrary("vinceavformat60");
      System.loadLibrary("vincecore");
      System.loadLibrary("vince++");
      System.loadLibrary("vincegtk2");
      System.loadLibrary("vinceopengl");
      System.loadLibrary("framefilter");
      System.loadLibrary("gpufilter");

      System.loadLibrary("ijkplayer");
      System.loadLibrary("ijksdl");
      System.loadLibrary("yuv");
      librariesLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      librariesLoaded = false;
      ErrorLogger.logWarn(TAG, "loadLibs throwable", e.toString());
    } catch (Error | Exception e) {
      librariesLoaded = false;
      ErrorLogger.logWarn(TAG, "loadLibs exception", e.toString());
    }
    AppLogger.logDebug(TAG, "init path: loadLibs end");
  }

  public boolean isLowEndDevice() {
    return lowEndDevice;
  }

  /**
   * A pref value of "true" turns test mode on, any other non-empty value turns it off, and an
   * empty value leaves ApiUrls unchanged.
   */
  private void initDebugSetting() {
    String debug = AppPrefs.getDebug(this);
    if (!TextUtils.isEmpty(debug)) {
      if (debug.equals("true")) {
        ApiUrls.setTestMode(true);
      } else {
        ApiUrls.setTestMode(false);
      }
    }
  }

  /**
   * The HTTP cache lives in a private app directory. Debug builds swap the request stack for
   * HttpClientFactory, and the builder must be complete before RequestManager.init receives it.
   */
  private void initHttpCache() {
    final RequestManager.Builder builder = new RequestManager.Builder()
        .setCacheDir(getDir("qiyi_http_cache", Context.MODE_PRIVATE));
    if (AppLogger.isDebugBuild()) {
      builder.setStackFactory(new StackFactory() {
        @Override
        public HttpStack createStack(Context context, HttpConfig.StackConfig config) {
          return new HttpClientFactory(context, config);
        }
      });
    }
    RequestManager.getInstance().init(this, builder);
  }

  private void fetchConfigRemote() {
    ConfigApi.fetchConfig(this, new ResponseCallback<ResponseEntity>() {
      @Override public void onResponse(ResponseEntity response) {
      }

      @Override public void onErrorResponse(NetworkFailure error) {
      }
    });
  }

  /**
   * Installs the React exception handler, package provider, crash prop file under the host
   * context's files directory, perf monitor, logger and baseline bridge. SoLoader init and the
   * bundle check come after.
   */
  private void initReactNative(Application application) {
    QYReactHost.init(application);
    QYReactEnv.setExceptionHandler(new QYReactExceptionHandlerBaseImpl());
    QYReactPackageManager.setProvider(new PPQReactPackageProvider());
    QYReactPropUtil.initFile(
        PluginContextUtils.getHostContext(application).getFilesDir().getAbsolutePath()
            + "/rn/rncrash");
    QYReactPerfMonitor.setMonitor(new ReactMonitorImpl());
    QYReactLog.setLogger(new ReactDebugLogger());
    SimpleService.init(new DefaultBaseLineBridge());

    // A SoLoader IOException aborts startup in debug builds by being rethrown, but only prints a
    // stack trace in release builds.
    try {
      SoLoader.init(application, 0);
    } catch (IOException e) {
      if (AppLogger.isDebugBuild()) {
        throw new RuntimeException(e);
      } else {
        e.printStackTrace();
      }
    }
    checkReactBundle();
  }

  private void initShare() {

    ShareConfig shareConfig = new ShareConfig.Builder().setLogger(new ShareLogger())
        .setSource(new ShareImageLoader())
        .setTarget(new ShareToast())
        .setTitle("YOUR_QQ_APP_ID")
        .setDescription("YOUR_WECHAT_APP_ID")
        .setUrl("YOUR_WEIBO_APP_KEY")
        .setImgUrl("https://api.weibo.com/oauth2/default.html")
        .setShareType("")
        .build();
    ShareDelegate.getInstance().init(shareConfig);
  }

  /**
   * Builds the push registration from the unique device id and the uid of the user logged in at
   * startup. It then calls AppContext.init with the debug flag, before AppContext.start.
   */
  private void initPush() {
    DeviceRegisterParams params = new DeviceRegisterParams();
    params.setBizType(14);
    params.setDeviceId(DeviceInfo.getUniqueId());
    AppLogger.logDebug(TAG, "initPush device id ", DeviceInfo.getUniqueId(), ", isdebug ",
        AppLogger.isDebugBuild());
    params.setPlatform(3);
    params.setUid(LoginManager.getUid());
    params.setVersion("2.3");
    params.setAppId(StatisticsInfo.getAppId());
    params.setChannel("0");
    params.setUserType(0);
    params.setPushType(1);
    params.setMiAppId("YOUR_PUSH_APP_ID");
    params.setQuid("YOUR_PUSH_APP_KEY");
    params.setMiAppKey("YOUR_PUSH_APP_ID_2");
    params.setMiSecret("YOUR_PUSH_APP_KEY_2");
    params.setOsLanguage("YOUR_PUSH_APP_SECRET");

    params.setPushSecret("YOUR_PUSH_SECRET");
    AppContext.init(this, params, AppLogger.isDebugBuild());
    AppContext.start();
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    AppLogger.logDebug(TAG, "onActivityCreated savedInstanceState ", savedInstanceState, ", activity ",
        activity);
    // Each creation of WelcomeActivity counts as a launch. It makes a new session id and sends two
    // launch pingbacks. It also resets the upgrade flag so the check may run again.
    if (activity instanceof WelcomeActivity){
      // regenerate session_id
      IdGenerator.generateSessionId();
      new PingbackV5Sender().setBusiness("bsc").setType("3").report();
      new PingbackSender().setBusiness("qos")
          .setType("50318_1")
          .report();
      // 启动时置为false，以便在启动检测升级
      upgradeChecked = false;
      scheduleUpgradeCheck();
    }
  }

  @Override public void onActivityStarted(Activity activity) {
    AppLogger.logDebug(TAG, "onActivityStarted ", activity.getClass().getSimpleName());
    // Starts the heartbeat whenever an activity starts and the service is not already running;
    // startService failures are logged, not thrown.
    if(!HeartbeatService.isRunning() && heartbeatIntent != null) {
      AppLogger.logDebug(TAG, "startService HeartbeatService");
      try {
        startService(heartbeatIntent);
      } catch (Exception ex) {
        AppLogger.logException(ex);
      }
    }
  }

  @Override public void onActivityResumed(Activity activity) {
    AppLogger.logDebug(TAG, "onActivityResumed");
    // Keeps CurrentActivity pointing at the last resumed activity, which checkUpgrade passes to
    // UpgradeChecker.
    CurrentActivity.getInstance().setActivity(activity);
  }

  @Override public void onActivityPaused(Activity activity) {
    AppLogger.logDebug(TAG, "onActivityPaused");
  }

  /**
   * Decides whether the app left the foreground by taking the first running process and the top
   * task. The hidden processState field is read by reflection only when the top activity belongs
   * to this package. Any exception leaves packageName empty, which counts as another app and stops
   * the heartbeat.
   */
  @Override public void onActivityStopped(Activity activity) {
    String packageName = "";
    int state = 0;
    try {
      ActivityManager.RunningAppProcessInfo processInfo = activityManager.getRunningAppProcesses().get(0);
      ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
      packageName = runningTaskInfo.topActivity.getPackageName();
      if (packageName.equals(getPackageName())) {
        Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        state = field.getInt(processInfo);
      }
    } catch (Exception e) {
      AppLogger.logError(TAG, e);
    }
    AppLogger.logDebug(TAG, "onActivityStopped ", activity.getClass().getSimpleName(), ", package ",
        packageName, ", state ", state);

    if (heartbeatIntent != null) {
      if (!packageName.equals(getPackageName()) //  不是当前app
          || state == 11) {
        AppLogger.logDebug(TAG, "stopService HeartbeatService");
        stopService(heartbeatIntent);
      }
    }
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    AppLogger.logDebug(TAG, "onActivitySaveInstanceState");
  }

  @Override public void onActivityDestroyed(Activity activity) {
    AppLogger.logDebug(TAG, "onActivityDestroyed ", activity.getClass().getSimpleName());
    // Only the home activity's destruction removes the network listener. The listener is
    // registered once in onCreate, so a later home activity does not get it back.
    if (activity instanceof PPQHomeActivity) {
      NetworkStateMonitor.unregisterNetworkStateListener(this, this);
    }
  }

  @Override public void onWifiConnected(Context activity) {
    AppLogger.logDebug(TAG, "networkToWifi ");
    scheduleUpgradeCheck();
  }

  @Override public void onNetworkDisconnected(Context activity) {
    AppLogger.logDebug(TAG, "networkDisconnect ");
  }

  @Override public void onMobileConnected(Context activity) {
    AppLogger.logDebug(TAG, "networkToMobile ");
    scheduleUpgradeCheck();
  }

  /**
   * Only the flag at scheduling time is checked, so several delayed runs may be queued.
   * checkUpgrade checks the flag again under its lock, so at most one of them proceeds. Each run
   * starts 5000 ms after scheduling.
   */
  private void scheduleUpgradeCheck() {
    if (!upgradeChecked) {
      AppLogger.logDebug(TAG, "delayCheckUpgrade");
      ThreadUtils.executeDelayed(new Runnable() {
        @Override public void run() {
          checkUpgrade();
        }
      }, 5 * 1000L, "delayCheckUpgradeInfo");
    }
  }

  /**
   * Schedules the React Native bundle check through ThreadUtils with the device id and the fixed
   * id string 1017. The check reads the static instance, which onCreate sets before
   * initReactNative.
   */
  private void checkReactBundle() {
    ThreadUtils.schedule(new Runnable() {
          @Override public void run() {
            QYReactManager.checkBundle(PPQApplication.getInstance(),
                DeviceIdUtils.getDeviceId(PPQApplication.getInstance()), "1017");
          }
        }, 200, 2 * 1000L,
        "",
        "PPQApplication.checkRNBundle"
    );
  }

  /**
   * Proceeds only with a network (type not -1), no earlier check, and a FragmentActivity as the
   * current activity. Otherwise the flag stays false so a later network change or launch can
   * retry. Synchronized so two queued runs cannot both pass the flag test.
   */
  private synchronized void checkUpgrade() {
    AppLogger.logDebug(TAG, "checkUpgradeInfo()  checkUpgrade = ", upgradeChecked);
    if (NetworkUtils.getNetworkType(this) != -1 && !upgradeChecked && CurrentActivity.getInstance()
        .getActivity() instanceof FragmentActivity) {
      upgradeChecked = true;
      AppLogger.logDebug(TAG, "checkUpgradeInfo() checkUpgrade change to ", upgradeChecked);
      UpgradeChecker.checkForUpdate((FragmentActivity) CurrentActivity.getInstance().getActivity());
    }
  }
}
