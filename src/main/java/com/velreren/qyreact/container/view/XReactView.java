/*
 * Hosts a React Native root view inside an activity and forwards the activity's lifecycle, back,
 * key, activity-result and permission events to the ReactInstanceManager of the host that the
 * subclass supplies through getReactNativeHost. setReactArguments calls initReactRootView, which
 * writes a per-view unique ID into the launch options and starts the JS component with startApp.
 * In dev mode it may instead open the overlay-permission screen, in which case onActivityResult
 * starts the app once that permission is granted. A non-null mReactRootView marks a running app:
 * startApp refuses to run a second time, and unmountReactView clears it. Permission results are
 * wrapped in a callback that the next onShown delivers.
 */
package com.velreren.qyreact.container.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.velreren.qyreact.utils.QYReactLog;

import java.util.UUID;

import org.velreren.basecore.utils.StringUtils;

public abstract class XReactView extends FrameLayout
    implements DefaultHardwareBackBtnHandler, IReactView {

  /**
   * Request code used to open the overlay settings screen, and used again in onActivityResult to
   * recognise its result while no root view exists yet.
   */
  private static final int REQUEST_OVERLAY_PERMISSION_CODE = 1111;
  private static final String REDBOX_PERMISSION_MESSAGE =
      "Overlay permissions needs to be granted in order for react native apps to run in dev mode";
  private static final String REDBOX_PERMISSION_GRANTED_MESSAGE =
      "Overlay permissions have been granted.";
  /**
   * Host activity; it receives the ReactInstanceManager's host lifecycle calls, is finished by the
   * default back action, and requests runtime permissions.
   */
  private Activity mActivity;
  /**
   * When set, the overlay permission screen is started through this fragment, so the result comes
   * back through the fragment rather than the activity.
   */
  private Fragment mFragment;
  private String mMainComponentName;
  private Bundle mLaunchOptions;
  private ReactRootView mReactRootView;
  private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
  /**
   * Created lazily by getUniqueID and stored in the launch options under the key "uniqueID".
   */
  private String mUniqueID;
  /**
   * Set by requestPermissions and used by the callback that onRequestPermissionsResult builds;
   * that callback clears it only when it returns true.
   */
  private PermissionListener mPermissionListener;
  private Callback mPermissionsCallback;
  private boolean mEnableDebugTool;
  /**
   * Touch position at ACTION_DOWN, relative to the debug bar, used to compute drag offsets.
   */
  private int lastX = 0;
  private int lastY = 0;

  /**
   * Only an Activity context is accepted, because the lifecycle and permission calls below need
   * one.
   */
  public XReactView(@NonNull Context context) {
    super(context);
    if (context instanceof Activity) {
      mActivity = (Activity) context;
    } else {
      throw new IllegalArgumentException("ReactView must be created by activity context!");
    }
  }

  public XReactView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The cast is unchecked, so the context that inflates this view must be an Activity or a
    // ClassCastException is thrown.
    mActivity = (Activity) context;
  }

  // 子类可以在这个事件里设置参数类型
  public void onReactRootViewPreCreated() {
  }

  /**
   * 设置 ReactNative 启动需要的参数
   *
   * @param moduleName Js 入口组件名
   * @param launchOptions 启动的参数 bundle
   */
  protected void setReactArguments(@NonNull String moduleName, @Nullable Bundle launchOptions) {
    // The debug tool defaults to enabled.
    setReactArguments(moduleName, launchOptions, true);
  }

  /**
   * 设置 ReactNative 启动需要的参数
   *
   * @param moduleName Js 入口组件名
   * @param launchOptions 启动的参数 bundle
   * @param enableDebugTool true 开启调试工具，false，关闭调试工具
   */
  protected void setReactArguments(@NonNull String moduleName, @Nullable Bundle launchOptions,
      boolean enableDebugTool) {
    this.mMainComponentName = moduleName;
    this.mLaunchOptions = launchOptions;
    this.mEnableDebugTool = enableDebugTool;
    // Calling this again while an app is running makes startApp throw IllegalStateException unless
    // unmountReactView ran first.
    initReactRootView();
  }

  private void initReactRootView() {
    boolean showOverlayPermissionRequest = false;
    // getUniqueID only generates an ID when none exists, so repeated initialisation keeps the same
    // ID.
    mUniqueID = getUniqueID();
    if (mLaunchOptions != null) {
      // 保留之前设置的参数
      mLaunchOptions.putString("uniqueID", mUniqueID);
    } else {
      mLaunchOptions = new Bundle();
      mLaunchOptions.putString("uniqueID", mUniqueID);
    }
    // Runs after the launch options exist and before the component name is checked, so a subclass
    // can still change them through getLaunchOptions.
    onReactRootViewPreCreated();
    if (TextUtils.isEmpty(mMainComponentName)) {
      throw new IllegalArgumentException("componentName must not be null");
    }
    // Dev support on API 23+ without the overlay permission opens the system settings screen and
    // skips startApp; onActivityResult starts the app later.
    if (getReactNativeHost() != null && getReactNativeHost().getUseDeveloperSupport()
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null
        && !Settings.canDrawOverlays(getContext())) {
      Uri uri = Uri.parse("package:" + getContext().getPackageName());
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
      QYReactLog.i("ReactNative", REDBOX_PERMISSION_MESSAGE);
      if (getParentFragment() != null) {
        getParentFragment().startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION_CODE);
      } else {
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION_CODE);
      }
      showOverlayPermissionRequest = true;
    }
    // Start only if no permission screen was opened above.
    if (mMainComponentName != null && !showOverlayPermissionRequest) {
      startApp(mMainComponentName);
      if (getUseDeveloperSupport() && mEnableDebugTool) {
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The debug bar is added after the root view, so it is drawn above it. It is only added on
        // this path, not when onActivityResult starts the app.
        addView(createDevView(), layoutParams);
      }
    }

    // Setup DoubleTapReloadRecognizer
    mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
  }

  public final String getUniqueID() {
    // A random UUID is created once, and the same value is returned from then on.
    if (StringUtils.isEmpty(mUniqueID)) {
      mUniqueID = UUID.randomUUID().toString();
    }
    return mUniqueID;
  }

  private void startApp(String mainComponentName) {
    // Guards against a second root view while one is mounted.
    if (mReactRootView != null) {
      throw new IllegalStateException("Cannot startApp while app is already running!");
    }
    mReactRootView = createRootView();
    if (getReactNativeHost() == null) {
      throw new NullPointerException("Have you created ReactHost?");
    }
    // The root view is started first and then added as a child of this layout.
    startReactApplication(mReactRootView, getReactInstanceManager(), mainComponentName,
        mLaunchOptions);
    addView(mReactRootView);
  }

  /**
   * Overridable hook so a subclass can change how the root view starts; by default it calls
   * ReactRootView.startReactApplication directly.
   */
  protected void startReactApplication(ReactRootView rootView, ReactInstanceManager manager,
      String componentName, @Nullable Bundle launch) {
    rootView.startReactApplication(manager, componentName, launch);
  }

  /**
   * Builds a horizontal bar of two 50dp cells, each holding a centred 30dp button: reload first,
   * then the dev menu. At density 2.0, 50dp becomes 100px.
   */
  private View createDevView() {
    final LinearLayout devContainer = new LinearLayout(mActivity);
    devContainer.setOrientation(LinearLayout.HORIZONTAL);
    devContainer.setBackgroundColor(Color.parseColor("#337abcfa"));
    devContainer.setClickable(true);

    RelativeLayout layout = new RelativeLayout(mActivity);
    // Drawables are looked up by name in the app package at run time, so these resources must
    // exist there.
    int selectorResId = getResources().getIdentifier("react_fragment_dev_btn_selector", "drawable",
        mActivity.getPackageName());
    layout.setBackgroundDrawable(getResources().getDrawable(selectorResId));
    Button btnRefresh = new Button(mActivity);
    RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
        toPixelFromDIP(mActivity, 30), toPixelFromDIP(mActivity, 30));
    btnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    int refreshResId = getResources().getIdentifier("react_native_debug_refresh", "drawable",
        mActivity.getPackageName());
    btnRefresh.setBackgroundDrawable(getResources().getDrawable(refreshResId));
    layout.addView(btnRefresh, btnLayoutParams);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        toPixelFromDIP(mActivity, 50), toPixelFromDIP(mActivity, 50));

    devContainer.addView(layout, layoutParams);

    RelativeLayout layout2 = new RelativeLayout(mActivity);
    layout2.setBackgroundDrawable(getResources().getDrawable(selectorResId));
    Button btnSetting = new Button(mActivity);
    RelativeLayout.LayoutParams btnLayoutParams2 = new RelativeLayout.LayoutParams(
        toPixelFromDIP(mActivity, 30), toPixelFromDIP(mActivity, 30));
    btnLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
    int menuResId = getResources().getIdentifier("react_native_debug_menu", "drawable",
        mActivity.getPackageName());
    btnSetting.setBackgroundDrawable(getResources().getDrawable(menuResId));
    layout2.addView(btnSetting, btnLayoutParams2);
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
        toPixelFromDIP(mActivity, 50), toPixelFromDIP(mActivity, 50));

    devContainer.addView(layout2, layoutParams2);
    // Dragging: ACTION_DOWN records the touch point, and each ACTION_MOVE shifts the bar by the
    // offset from it. For example, a down at (10,10), then a move at (25,4), gives dx=15 and
    // dy=-6, moving a bar at left 300, top 200 to left 315, top 194.
    devContainer.setOnTouchListener(new OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          lastX = x;
          lastY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

          int dx = x - lastX;
          int dy = y - lastY;
          int left = devContainer.getLeft() + dx;
          int top = devContainer.getTop() + dy;
          int right = devContainer.getRight() + dx;
          int bottom = devContainer.getBottom() + dy;

          // A move that would push any edge outside this view is ignored, and the bar stays put.
          if (left < 0 || right > getWidth() || top < 0 || bottom > getHeight()) {
            return false;
          }

          // The position is set only through layout(), not LayoutParams, so a later layout pass of
          // this view puts the bar back at its gravity position.
          devContainer.layout(left, top, right, bottom);
          return true;
        }
        return false;
      }
    });
    // Reloads the JS bundle through the dev support manager.
    btnRefresh.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (getReactInstanceManager() != null) {
          getReactInstanceManager().getDevSupportManager().handleReloadJS();
        } else {
          QYReactLog.e("Failed to load ReactInstanceManager");
        }
      }
    });
    // Opens React Native's developer options dialog.
    btnSetting.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (getReactInstanceManager() != null) {
          getReactInstanceManager().showDevOptionsDialog();
        } else {
          QYReactLog.e("Failed to load ReactInstanceManager");
        }
      }
    });

    return devContainer;
  }

  /**
   * Converts dp to pixels with the current display metrics and truncates toward zero.
   */
  private int toPixelFromDIP(Context context, float value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
        context.getResources().getDisplayMetrics());
  }

  /**
   * ReactNativeHost.getReactInstanceManager creates an instance if none exists, which is why the
   * lifecycle methods below check hasInstance first.
   */
  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  /**
   * Overridable factory for the root view that startApp mounts.
   */
  public ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  /**
   * Returns true only when an instance existed to receive the intent.
   */
  @Override public boolean onNewIntent(Intent intent) {
    if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
      return true;
    } else {
      return false;
    }
  }

  @Override public void onShown() {
    if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
      // Passing this view as the back-button handler lets React call invokeDefaultOnBackPressed
      // when JS does not consume a back press.
      getReactNativeHost().getReactInstanceManager().onHostResume(mActivity, this);
    }
    // Delivers at most one pending permission result, then drops it.
    if (mPermissionsCallback != null) {
      mPermissionsCallback.invoke();
      mPermissionsCallback = null;
    }
  }

  /**
   * Callback for Parent stopped event
   */
  @Override public void onHidden() {
    if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onHostPause(mActivity);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // While an app is running, every result goes to React. Otherwise only the overlay request is
    // handled, and the app starts if the permission is now granted; a denial does nothing.
    if (mReactRootView != null && getReactNativeHost() != null) {
      getReactNativeHost().getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    } else {
      if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
          if (mMainComponentName != null) {
            startApp(mMainComponentName);
          }
          QYReactLog.i("qyreact", REDBOX_PERMISSION_GRANTED_MESSAGE);
        }
      }
    }
  }

  /**
   * Return the main component name
   */
  public String getMainComponentName() {
    return mMainComponentName;
  }

  /**
   * Return the properties when call startReactApplication
   */
  public Bundle getLaunchOptions() {
    return mLaunchOptions;
  }

  @Override public void onDestroy() {
    // The React application is unmounted before the instance manager is told that the host is
    // destroyed.
    unmountReactView();
    ReactNativeHost mReactNativeHost = getReactNativeHost();
    if (mReactNativeHost != null && mReactNativeHost.hasInstance()) {
      mReactNativeHost.getReactInstanceManager().onHostDestroy(mActivity);
    }
  }

  /**
   * Call the unmountReactApplication and set mReactRootView to null, after call this XReactView
   * won't response to the JS event.
   */
  public void unmountReactView() {
    if (mReactRootView != null) {
      mReactRootView.unmountReactApplication();
      mReactRootView = null;
    }
  }

  @Override public boolean onBackPressed() {
    // Returns true when React takes the back press; React then calls invokeDefaultOnBackPressed if
    // JS does not handle it.
    if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onBackPressed();
      return true;
    } else {
      return false;
    }
  }

  @Override public void invokeDefaultOnBackPressed() {
    // Finishes the activity unless it is already finishing.
    if (mActivity != null && !mActivity.isFinishing()) {
      mActivity.finish();
    }
  }

  public abstract ReactNativeHost getReactNativeHost();

  public boolean getUseDeveloperSupport() {
    // Reports false when no host is available.
    return getReactNativeHost() != null ? getReactNativeHost().getUseDeveloperSupport() : false;
  }

  /**
   * @return whether the key event was consumed
   */
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Own dev key handling runs first; super only sees keys it did not consume.
    return doOnKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
  }

  private boolean doOnKeyUp(int keyCode, KeyEvent ev) {
    if (getReactNativeHost() == null) {
      return false;
    }
    // Only with a live instance and dev support: the menu key opens the dev menu, and a double tap
    // of R reloads JS.
    if (getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport()) {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
        return true;
      } else if (Assertions.assertNotNull(mDoubleTapReloadRecognizer)
          .didDoubleTapR(keyCode, mActivity.getCurrentFocus())) {
        getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
        return true;
      }
    }
    return false;
  }

  public Fragment getParentFragment() {
    return mFragment;
  }

  public void setParentFragment(Fragment fragment) {
    mFragment = fragment;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    // Activity.requestPermissions needs API 23. The activity's result must be forwarded to
    // onRequestPermissionsResult for the listener to be called.
    mPermissionListener = listener;
    mActivity.requestPermissions(permissions, requestCode);
  }

  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    // The result is not delivered here. It is wrapped in a callback that onShown runs, and the
    // listener is cleared only if it reports the result as handled.
    mPermissionsCallback = new Callback() {
      @Override
      public void invoke(Object... args) {
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
          mPermissionListener = null;
        }
      }
    };
  }
}
