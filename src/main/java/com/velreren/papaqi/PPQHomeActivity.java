/*
 * Hosts the app's main screen: a bottom tab bar over a non-swipeable pager of home, plaza, message
 * and own-profile pages, plus a debug-only test page, with a side user page that a reveal scroll
 * view slides in beside the pager. onCreate must build views first, then background services and
 * event listeners, then fragments, then apply the intent's tab, because later steps use views and
 * the adapter made earlier. Events on DataEventBus drive the message red dot, the upload status
 * shown on the profile tab and the removal of the startup cover. Static helpers let other code
 * drive the play-info view through a weak reference.
 */
package com.velreren.papaqi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.LottieProperty;
import com.iqiyi.datareact.DataReactConfig;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.x_imsdk.core.login.ImSdkClient;
import com.velreren.papaqi.cloudcontrol.CloudControlEntity;
import com.velreren.papaqi.cloudcontrol.CloudControlFetcher;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.im.ImManager;
import com.velreren.papaqi.im.SessionDao;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.database.ProviderUtils;
import com.velreren.papaqi.push.MihoNotificationClickReceiver;
import com.velreren.papaqi.share.FeedDownloadManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.b.IdGenerator;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.ui.fragment.HomePageFragment;
import com.velreren.papaqi.ui.fragment.MessageFragment;
import com.velreren.papaqi.ui.fragment.PlazaFragment;
import com.velreren.papaqi.ui.fragment.TestFragment;
import com.velreren.papaqi.ui.view.GuideBubble;
import com.velreren.papaqi.ui.view.GuideOverlay;
import com.velreren.papaqi.ui.view.NoScrollViewPager;
import com.velreren.papaqi.ui.view.PlayInfoView;
import com.velreren.papaqi.ui.view.RevealScrollView;
import com.velreren.papaqi.userpage.ui.fragment.UserPageOwnerFragment;
import com.velreren.papaqi.userpage.ui.fragment.UserPageVisitorFragment;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.PermissionUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.device.AppDeviceInfoHelper;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * Is the click handler for every tab, the reveal listener for the side page and the callback for
 * storage permission dialogs, so each of those routes back into the same tab and reveal state.
 */
public class PPQHomeActivity extends PPQBaseActivity implements View.OnClickListener,
        RevealScrollView.RevealListener, PermissionUtils.PermissionCallback {

    private static final String TAG = PPQHomeActivity.class.getSimpleName();

    /**
     * Intent extra naming the pager index to open; handleNewIntent accepts only 0 to 3 from it.
     */
    public static String itemExtraKey = "key_item";

    /**
     * Static so the static play-info helpers can reach the view without an activity instance;
     * being weak, it does not keep the view reachable once the activity's views are gone.
     */
    private static WeakReference<PlayInfoView> playInfoRef;

    private NoScrollViewPager viewPager;

    /**
     * Its pages follow the order of the fragments list: 0 home, 1 plaza, 2 message, 3 owner
     * profile, 4 test in debug builds.
     */
    private PPQHomeAdapter pagerAdapter;

    /**
     * Shown from initView until the home page reports init done, then hidden.
     */
    private RelativeLayout noClickMask;

    private View bottomTabBackground;
    private ImageView homeTab, plazaTab, plusTab, personalTab, redDotView, notificationIcon;
    private RelativeLayout notificationTab;
    private TextView testTab;

    private RevealScrollView revealScrollView;
    private FrameLayout rightFragContainer;

    private HomePageFragment homeFragment;
    private PlazaFragment plazaFragment;
    private MessageFragment messageFragment;
    private UserPageOwnerFragment ownerFragment;
    private UserPageVisitorFragment visitorFragment;
    private TestFragment testFragment;

    private View contentView;
    private ImageView coverImage;

    private LottieAnimationView uploadStatusAnim;

    /**
     * Holds the latest bubble from showTip so onPause and selectTab can dismiss it.
     */
    private GuideOverlay tipPopup;

    /**
     * Time of the last back press that showed the exit toast, in milliseconds.
     */
    private long lastBackPressTime = 0;

    private SessionDao redDotChecker;

    /**
     * Tracks the side page, not the pager: 1 while the user page is revealed, 0 when closed.
     * onBackPressed reads it to close the side page before exiting.
     */
    private int currentTab;

    /**
     * Order here is the pager index order used by selectTab and handleNewIntent.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private boolean guideEnabled = true;

    private MihoNotificationClickReceiver clickReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(contentView);
        coverImage = (ImageView) findViewById(R.id.image_cover);

        // Any negative start makes the first back press always show the toast, since now minus
        // -1000 is far above 1000.
        lastBackPressTime = -1000;

        AppLogger.logDebug(TAG, "init path: begin init");

        initView();

        initBackgroundServices();

        fetchCloudControl();

        checkPassportLogin();

        initFragments();

        // The tab that the launcher or a push names, as onNewIntent does for a running home.
        handleNewIntent(getIntent());

        // Registered on every create and unregistered in onDestroy, so the pair stays balanced per
        // instance.
        registerClickReceiver(this);

        // Only low-end devices get the insets listener, which relayouts the home page when insets
        // arrive.
        if (PPQApplication.getInstance().isLowEndDevice()) {
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
                    new InsetsListener());
        }
    }

    /**
     * Reuses one receiver per activity, creating it on first call, and listens for the
     * notification-click broadcast action.
     */
    private void registerClickReceiver(Context context) {
        if (context != null) {
            if (clickReceiver == null) {
                clickReceiver = new MihoNotificationClickReceiver();
            }
            context.registerReceiver(clickReceiver,
                    new IntentFilter("com.velreren.papaqi.NOTIFICATION_CLICK"));
        }
    }

    /**
     * Skips when nothing was registered, so calling it before registerClickReceiver does nothing.
     */
    private void unregisterClickReceiver(Context context) {
        if (context != null && clickReceiver != null) {
            context.unregisterReceiver(clickReceiver);
        }
    }

    /**
     * Fetches remote switches asynchronously; every outcome, success, empty data or network error,
     * ends in updatePlusVisibility so the plus tab always reflects the latest result.
     */
    private void fetchCloudControl() {
        CloudControlFetcher.fetchCloudControl(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleCloudControl((ResponseEntity<CloudControlEntity>) response);
            }

            public void handleCloudControl(ResponseEntity<CloudControlEntity> response) {
                AppLogger.logDebug(TAG, "fetchCloudControlData onResponse");
                // Only a successful response with data enables cloud control and stores the
                // entity; anything else disables it so stale settings are not applied.
                if (response != null && response.isSuccess() && response.getData() != null) {
                    CloudControlHolder.entity = response.getData();
                    CloudControlHolder.setEnabled(true);
                } else {
                    CloudControlHolder.setEnabled(false);
                }
                updatePlusVisibility();
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                CloudControlHolder.setEnabled(false);
                updatePlusVisibility();
            }
        });
    }

    /**
     * The plus tab hides only when cloud control is enabled and its entity turns the feed input
     * box off. Example: disabled gives visible; enabled with flag true gives visible; enabled with
     * flag false gives invisible, which keeps its layout slot.
     */
    private void updatePlusVisibility() {
        if ((!CloudControlHolder.getEnabled())
                || CloudControlHolder.entity.getFeedInputBoxEnable()) {
            plusTab.setVisibility(View.VISIBLE);
        } else {
            plusTab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The persistable variant also saves nothing and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do not call super to prevent saving state
    }

    /**
     * Starts singletons and the event bus before registerDataListeners, since observing needs
     * DataEventBus initialised. Screen width and height are stored so other code can read them
     * from prefs.
     */
    private void initBackgroundServices() {
        AppLogger.logDebug(TAG, "init path: initWithoutPermission begin");
        AppDeviceInfoHelper.getInstance().init(getApplicationContext(), DeviceInfo.getDeviceId());
        DataEventBus.init(new DataReactConfig());
        ProviderUtils.getInstance();
        AppPrefs.getInstance();
        int[] screenSize = DensityUtils.getScreenSize(this);
        AppPrefs.setScreenWidth(this, screenSize[0]);
        AppPrefs.setScreenHeight(this, screenSize[1]);
        registerDataListeners();
        redDotChecker = new SessionDao();
        AppLogger.logDebug(TAG, "init path: initWithoutPermission end");
    }

    /**
     * Builds the pager pages and the separate side user page. The owner page gets the logged-in
     * user id, or null when nobody is logged in.
     */
    private void initFragments() {
        AppLogger.logDebug(TAG, "init path: initFragments begin");
        pagerAdapter = new PPQHomeAdapter(getSupportFragmentManager());
        homeFragment = HomePageFragment.newInstance();
        plazaFragment = PlazaFragment.newInstance();
        messageFragment = MessageFragment.newInstance();
        ownerFragment = UserPageOwnerFragment.newInstance(
                LoginManager.isLoggedIn() ? LoginManager.getUserId() : null, "from_source_home_navi");

        fragments.add(homeFragment);
        fragments.add(plazaFragment);
        fragments.add(messageFragment);
        fragments.add(ownerFragment);

        testTab = (TextView) findViewById(R.id.bottom_tab_test);
        // Only debug builds get the fifth page, so the pager holds four pages in release and five
        // in debug; selectTab(4) relies on this page existing.
        if (AppLogger.isDebugBuild()) {
            testTab.setVisibility(View.VISIBLE);
            testFragment = TestFragment.newInstance();
            fragments.add(testFragment);
        } else {
            testTab.setVisibility(View.GONE);
        }
        testTab.setOnClickListener(this);

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // The visitor page lives in the right container, outside the pager; onRevealStateChanged
        // shows and loads it when the side page opens.
        visitorFragment = UserPageVisitorFragment.newInstance(null, "from_source_player_page");
        FragmentUtils.addFragment(getSupportFragmentManager(), visitorFragment, R.id.right_frag_container,
                "from_source_player_page");
        AppLogger.logDebug(TAG, "init path: initFragments done");
    }

    /**
     * Finds the views, wires click listeners and sets the initial home-tab look; must run before
     * initFragments, which needs viewPager.
     */
    private void initView() {
        AppLogger.logDebug(TAG, "init path: initView begin");
        // Reset to false so the mask below is shown; the init-done event sets it back to true and
        // hides the mask.
        VideoConfig.DEBUG_ENABLED = false;

        noClickMask = (RelativeLayout) findViewById(R.id.rl_no_click_mask);
        if (!VideoConfig.DEBUG_ENABLED) {
            noClickMask.setVisibility(View.VISIBLE);
        } else {
            noClickMask.setVisibility(View.GONE);
        }

        viewPager = (NoScrollViewPager) findViewById(R.id.ppq_home_view_pager);
        // Pages change only through selectTab, never by swiping.
        viewPager.setNoScroll(true);
        // A limit of 3 keeps the current page and up to three on each side alive, so all four main
        // pages stay loaded.
        viewPager.setOffscreenPageLimit(3);

        bottomTabBackground = findViewById(R.id.iv_bottom_tab_background);

        homeTab = (ImageView) findViewById(R.id.bottom_tab_home);
        homeTab.setActivated(true);
        bottomTabBackground.setVisibility(View.GONE);
        homeTab.setOnClickListener(this);

        plazaTab = (ImageView) findViewById(R.id.bottom_tab_plaza);
        plazaTab.setActivated(false);
        plazaTab.setOnClickListener(this);

        plusTab = (ImageView) findViewById(R.id.bottom_tab_plus);
        plusTab.setOnClickListener(this);
        // Long press on plus goes to local video upload instead of material select; it logs a
        // pingback, then asks for storage permission with request code 2, or shows the upload
        // dialog at once if already granted.
        plusTab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new PingbackV5Sender()
                        .setCategory("act")
                        .setTypeCode("20")
                        .setRseat("pluscam_lp")
                        .send();
                if (!PermissionUtils.hasPermissions(PPQHomeActivity.this, storagePermissions)) {
                    PermissionUtils.requestPermissions(PPQHomeActivity.this, 2, storagePermissions);
                } else {
                    showUploadDialog();
                }
                return true;
            }
        });

        notificationTab = (RelativeLayout) findViewById(R.id.bottom_tab_notification);
        notificationTab.setOnClickListener(this);
        notificationIcon = (ImageView) findViewById(R.id.iv_message);
        redDotView = (ImageView) findViewById(R.id.iv_red_dot);

        personalTab = (ImageView) findViewById(R.id.bottom_tab_personal);
        personalTab.setActivated(false);
        personalTab.setOnClickListener(this);

        revealScrollView = (RevealScrollView) findViewById(R.id.reveal_scroll_view);
        revealScrollView.setListener(this);

        rightFragContainer = (FrameLayout) findViewById(R.id.right_frag_container);

        PlayInfoView playInfoView = (PlayInfoView) findViewById(R.id.video_play_info);
        playInfoRef = new WeakReference<>(playInfoView);

        uploadStatusAnim = (LottieAnimationView) findViewById(R.id.upload_status_anim);
        uploadStatusAnim.setOnClickListener(this);

        RelativeLayout viewPagerLayout = (RelativeLayout) findViewById(
                R.id.viewpager_layout);
        // Both the pager layout and the right container are set to one full screen width, so the
        // reveal scroll view moves between them one screen at a time.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPagerLayout
                .getLayoutParams();
        lp.width = LayoutUtils.getScreenWidth();
        viewPagerLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams lpRightFragContainer = (LinearLayout.LayoutParams)
                rightFragContainer.getLayoutParams();
        lpRightFragContainer.width = LayoutUtils.getScreenWidth();
        rightFragContainer.setLayoutParams(lpRightFragContainer);

        AppLogger.logDebug(TAG, "init path: initView end");
    }

    /**
     * Request code 2 comes from the plus long press and continues to the upload dialog; code 1
     * comes from requestStoragePermission and continues to shareIfPermitted. Grant is checked
     * again here rather than read from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (!PermissionUtils.hasPermissions(this, storagePermissions)) {
                PermissionUtils.showDeniedDialog(this,
                        PermissionUtils.getDeniedTip(this),
                        this,
                        Arrays.asList(storagePermissions));
            } else {
                showUploadDialog();
            }
        } else if (requestCode == 1) {
            shareIfPermitted();
        }
    }

    @Override
    public void onPermissionsDenied(List<String> permissionList) {
        if (permissionList != null && permissionList.size() > 0) {
            if (permissionList.get(0) != null && permissionList.get(0).equals(storagePermissions)) {
            }
        }
    }

    /**
     * Every touch anywhere on the screen first posts a stop-share-animation event, then dispatches
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DataEventBus.post(new DataReactEvent(PPQHomeActivity.PPQ_HOME_PAGE_STOP_SHARE_ANIMATION));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Button 0 is cancel and does nothing; button 1 confirms and opens the video picker for
     * upload.
     */
    private void showUploadDialog() {
        new ConfirmDialog.DialogBuilder()
                .setCancelable(false)
                .setShowMessage(true)
                .setMessageCentered(true)
                .setMessage(getString(R.string.upload_local_video_hint))
                .setButtonTexts(new String[]{getResources().getString(R.string.ppq_cancel),
                        getResources().getString(R.string.ppq_confirm)})
                .setButtonColors(new int[]{getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                        getResources().getColor(R.color.ppq_color_FFD924)})
                .setButtonBold(new boolean[]{false, false})
                .setClickListener(new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Context context, int position) {
                        switch (position) {
                            case 1:
                                PageNavigator.openVideoSelect(PPQHomeActivity.this, "upload_video");
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pager item 0 is expected to be the home page; the instanceof check skips the relayout if it
     * is not.
     */
    private void refreshHomePage() {
        Fragment item = pagerAdapter.getItem(0);
        if (item instanceof HomePageFragment) {
            HomePageFragment homePageFragment = (HomePageFragment) item;
            homePageFragment.updateViewPagerLayout();
        }
    }

    /**
     * Shows the right-scroll hint at most once: the flag is saved before showing, and it is
     * skipped once the user has already scrolled right or the guide is off. setPassTouch lets
     * touches reach the page beneath.
     */
    private void showScrollRightGuide() {
        if (!AppPrefs.isAlreadyScrollRight(this) && guideEnabled && !AppPrefs.isScrollRightGuide(this)) {
            AppPrefs.setScrollRightGuide(this, true);
            View guideView = LayoutInflater.from(this).inflate(R.layout.scroll_right_guide, null);
            GuideOverlay.createBuilder(this)
                    .setTarget(guideView)
                    .setPosition(3000)
                    .show()
                    .setPassTouch(true);
        }
    }

    /**
     * Each resume checks for an interrupted capture, refreshes the red dot and recolors the upload
     * animation for the current tab.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showAbnormalExitDialog();
        updateMessageRedDot();

        // Clears the flag that onDestroy sets, so it reads true only between a destroy and the
        // next resume.
        if (PPQApplication.initialized) {
            PPQApplication.initialized = false;
        }

        updateUploadAnimColor();

        // Fallback that hides the startup cover 2000 ms after resume even if the hide-cover event
        // never arrives.
        coverImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                coverImage.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        // Hides all play-info indicators whenever the home screen leaves the foreground.
        resetPlayInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPQApplication.initialized = true;
        unregisterClickReceiver(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    /**
     * Ignores missing extras and out-of-range values. Example: item 2 opens the message tab; a
     * missing key yields -1 and item 4, the debug page, falls outside 0 to 3, so both leave the
     * tab unchanged.
     */
    private void handleNewIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int item = bundle.getInt(itemExtraKey, -1);
                if (item >= 0 && item < 4) {
                    selectTab(item);
                }
            }
        }
    }

    /**
     * A non-empty saved capture value means a capture did not finish. It is cleared before the
     * dialog shows so the prompt appears only once; continue (button 1) reopens that draft with
     * the same value, held final for the listener.
     */
    private void showAbnormalExitDialog() {
        final String captureProcessing = AppPrefs.getCaptureProcessing(this);
        if (!TextUtils.isEmpty(captureProcessing)) {
            AppPrefs.setCaptureProcessing(this, null);
            new ConfirmDialog.DialogBuilder().setCancelable(false)
                    .setTitle(PPQApplication.getInstance().getString(R.string.ppq_capture_abnormal_exit_tip_title))
                    .setMessage(PPQApplication.getInstance().getResources()
                            .getString(R.string.ppq_capture_abnormal_exit_tip_description))
                    .setButtonTexts(new String[]{PPQApplication.getInstance().getResources().getString(R.string
                            .ppq_capture_abnormal_exit_tip_cancel),
                            PPQApplication.getInstance().getResources().getString(R.string
                                    .ppq_capture_abnormal_exit_tip_continue)})
                    .setButtonColors(new int[]{getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                            getResources().getColor(R.color.ppq_color_FFD924)})
                    .setButtonBold(new boolean[]{false, true})
                    .setShowTitle(true)
                    .setShowMessage(true)
                    .setClickListener(new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Context context, int position) {
                            switch (position) {
                                case 1:
                                    PageNavigator.openReactionCaptureDraft(PPQHomeActivity.this, captureProcessing);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .show(this);
        }
    }

    /**
     * Like the other static play-info helpers, does nothing once the weak reference has been
     * cleared.
     */
    public static void startPlayInfoAnim() {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            playInfoView.showReadyAnimation();
        }
    }

    public static void stopPlayInfoAnim() {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            playInfoView.hideReadyAnimation();
        }
    }

    /**
     * Resets the maximum only when it changes, then sets and shows progress; both longs are
     * narrowed to int. Example: progress 500 with max 1000 on a view whose max is already 1000
     * only updates progress.
     */
    public static void updatePlayProgress(long progress, long max) {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            if (playInfoView.getProgressMax() != max) {
                playInfoView.setMaxProgress((int) max);
            }
            playInfoView.setProgress((int) progress);
            playInfoView.showProgress();
        }
    }

    public static void resetPlayInfo() {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            playInfoView.hideAll();
        }
    }

    /**
     * Changes visibility only; resetPlayInfo instead hides the indicators inside the view.
     */
    public static void hidePlayInfo() {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            playInfoView.setVisibility(View.GONE);
        }
    }

    public static void showPlayInfo() {
        PlayInfoView playInfoView = playInfoRef.get();
        if (playInfoView != null) {
            playInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the side user page is open (currentTab 1), back closes it without animation
        // instead of counting toward exit.
        if (currentTab == 1) {
            revealScrollView.scrollToPage(0, false);
        } else {
            // a second press within one second exits
            if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                // Example: a press at 5000 ms shows the toast and stores 5000; a press at 5600
                // differs by 600, at most 1000, so it exits; a press at 6200 differs by 1200 and
                // shows the toast again.
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToastById(this, R.string.ppq_exit_confirm_text, 0);
            } else {
                // Hardware encoding is switched off before the activity finishes.
                VideoConfig.HW_ENCODE_ENABLED = false;
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bottom_tab_home) {
            AppLogger.logInfo(TAG, "click home tab");
            // Tapping home while it is already visible refreshes the current feed instead of
            // reselecting it.
            if (homeFragment.getUserVisibleHint()) {
                homeFragment.refreshCurrentFeed();
            } else {
                selectTab(0);
            }
        } else if (id == R.id.bottom_tab_plus) {
            PageNavigator.openMaterialSelect(this);
            new PingbackV5Sender()
                    .setCategory("act")
                    .setTypeCode("20")
                    .setRseat("cam")
                    .setRequestId(IdGenerator.getRequestId())
                    .send();
        } else if (id == R.id.bottom_tab_personal || id == R.id.upload_status_anim) {
            AppLogger.logInfo(TAG, "click personal tab");
            selectTab(3);
        } else if (id == R.id.bottom_tab_test) {
            AppLogger.logInfo(TAG, "click test tab");
            selectTab(4);
        } else if (id == R.id.bottom_tab_plaza) {
            selectTab(1);
        } else if (id == R.id.bottom_tab_notification) {
            // Opening messages needs a login; when not logged in, the tab switches only after a
            // successful login.
            if (!LoginManager.isLoggedIn()) {
                com.velreren.papaqi.login.account.LoginManager.login(this, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        if (success) {
                            selectTab(2);
                        }
                    }
                });
            } else {
                // Logs into the IM service first if it is not connected, recording the login time,
                // then opens the message tab either way.
                if (!ImManager.connected) {
                    AppPrefs.setLoginTime(PPQApplication.getInstance(), System.currentTimeMillis());
                    AppLogger.logDebug(TAG, "IMSDK.login ", LoginManager.getUserId(), ", ",
                            LoginManager.getAuthCookie());
                    ImSdkClient.login(LoginManager.getUserId(), LoginManager.getImToken(),
                            LoginManager.getAuthCookie());
                }
                selectTab(2);
            }
        }
    }

    @Override
    public void onRevealStateChanged(int state, boolean manually) {
        if (rightFragContainer != null && revealScrollView.isScrollEnabled()) {
            if (state == 1) {
                visitorFragment.setUserVisibleHint(true);
                currentTab = 1;
                DataEventBus.post(new DataReactEvent(PPQ_HOME_PAGE_STOP_VIDEO));
                if (!visitorFragment.isInfoLoaded()) {
                    visitorFragment.prepareFetchData(true);
                    visitorFragment.refreshFeedLists();
                }
                // Records that the user has already seen the side page when the change is not
                // flagged as manual; showScrollRightGuide checks this flag.
                if (!manually) {
                    AppPrefs.setAlreadyScrollRight(this, true);
                }
            } else if (state == 0) {
                showScrollRightGuide();
                visitorFragment.setUserVisibleHint(false);
                currentTab = 0;
                DataEventBus.post(new DataReactEvent(PPQ_HOME_PAGE_START_VIDEO));
            }
        }
    }

    /**
     * Event type names shared over DataEventBus; registerDataListeners matches on them, and this
     * activity posts the stop, start and share-animation ones.
     */
    private static final String PPQ_HOME_PAGE_INIT_DONE = "home_page_init_done";
    private static final String PPQ_HOME_PAGE_SWITCH_USER_PAGE = "home_switch_user_page";
    private static final String PPQ_HOME_PAGE_SERVER_CONNECTED = "ppq_on_message_server_connected";
    private static final String PPQ_ON_MESSAGE_BUSINESS_RECEIVED = "ppq_on_message_received";
    private static final String PPQ_HOME_MESSAGE_READ = "ppq_on_message_read";
    private static final String PPQ_FEED_CHANGED = "ppq_feed_change";
    private static final String PPQ_CHANGE_WATCHING_MODEL = "change_watching_model";
    private static final String PPQ_PUBLISH_FAILED = "video_feed_publish_failed";
    private static final String PPQ_PUBLISH_ADD_NEW_TASK = "video_feed_publish_add_new_task";
    private static final String PPQ_PUBLISH_SUCCESS = "video_feed_publish_all_success";
    private static final String PPQ_PUBLISH_VIDEO_SUCCESS = "video_pub_suc";
    private static final String PPQ_ON_HIDE_HOME_COVER = "hide_home_cover";

    private static final String PPQ_HOME_PAGE_STOP_VIDEO = "home_page_page_stop_video";
    private static final String PPQ_HOME_PAGE_START_VIDEO = "home_page_page_start_video";
    private static final String PPQ_HOME_PAGE_STOP_SHARE_ANIMATION = "home_page_page_stop_share_animation";

    /**
     * The single permission checked for both upload (request code 2) and download/share (request
     * code 1).
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    
    /**
     * Registers two observers bound to this activity: one for home, message and publish events,
     * and a tagged one, keyed by this instance's string, for feed changes only.
     */
    private void registerDataListeners() {
        DataEventBus.observe(new String[]{
                        PPQ_HOME_PAGE_INIT_DONE,
                        PPQ_HOME_PAGE_SWITCH_USER_PAGE,
                        PPQ_HOME_PAGE_SERVER_CONNECTED,
                        PPQ_ON_MESSAGE_BUSINESS_RECEIVED,
                        PPQ_HOME_MESSAGE_READ,
                        PPQ_CHANGE_WATCHING_MODEL,
                        PPQ_PUBLISH_FAILED,
                        PPQ_PUBLISH_ADD_NEW_TASK,
                        PPQ_PUBLISH_SUCCESS,
                        PPQ_PUBLISH_VIDEO_SUCCESS,
                        PPQ_ON_HIDE_HOME_COVER,
                },
                this,
                new DataReactListener<DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable DataReactEvent event) {
                        if (event != null) {
                            switch (event.getType()) {
                                // Marks home init done: sets the debug flag, removes the mask
                                // shown since initView and, if logged in, logs into the IM
                                // service.
                                case PPQ_HOME_PAGE_INIT_DONE:
                                    AppLogger.logDebug(TAG, "init path: PPQ_HOME_PAGE_INIT_DONE");
                                    VideoConfig.DEBUG_ENABLED = true;
                                    noClickMask.setVisibility(View.GONE);
                                    if (LoginManager.isLoggedIn()) {
                                        AppPrefs.setLoginTime(PPQApplication.getInstance(), System.currentTimeMillis());
                                        AppLogger.logDebug(TAG, "IMSDK.login ",
                                                LoginManager.getUserId(), ", ", LoginManager.getAuthCookie());
                                        ImSdkClient.login(LoginManager.getUserId(), LoginManager.getImToken(),
                                                LoginManager.getAuthCookie());
                                    }
                                    break;
                                case PPQ_HOME_PAGE_SWITCH_USER_PAGE:
                                    selectTab(3);
                                    break;
                                case PPQ_HOME_PAGE_SERVER_CONNECTED:
                                    // The red dot is not refreshed while the message tab (index 2)
                                    // is showing.
                                    int tab = viewPager.getCurrentItem();
                                    if (tab != 2) {
                                        updateMessageRedDot();
                                    }
                                    break;
                                case PPQ_HOME_MESSAGE_READ:
                                    updateMessageRedDot();
                                    break;
                                case PPQ_ON_MESSAGE_BUSINESS_RECEIVED:
                                    tab = viewPager.getCurrentItem();
                                    if (tab != 2) {
                                        redDotView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case PPQ_CHANGE_WATCHING_MODEL:
                                    refreshHomePage();
                                    break;
                                case PPQ_PUBLISH_FAILED:
                                    // Event data must be an Integer; it is formatted into the
                                    // failure text. The profile tab returns in place of the
                                    // animation with a failed icon, dark on home (index 0), black
                                    // elsewhere.
                                    int type = (Integer) event.getData();
                                    showTip(String.format(getString(R.string.publish_failed), type));
                                    personalTab.setVisibility(View.VISIBLE);
                                    if (viewPager.getCurrentItem() == 0) {
                                        personalTab.setImageResource(R.drawable.icon_upload_failed_dark);
                                    } else {
                                        personalTab.setImageResource(R.drawable.icon_upload_failed_black);
                                    }
                                    uploadStatusAnim.setVisibility(View.GONE);
                                    uploadStatusAnim.cancelAnimation();
                                    uploadStatusAnim.loop(false);
                                    break;
                                case PPQ_PUBLISH_ADD_NEW_TASK:
                                    // The publishing tip shows only the first time ever, tracked
                                    // by a saved flag; later tasks only swap the profile tab for
                                    // the looping animation.
                                    if (!AppPrefs.isShowedUploadingToast(PPQHomeActivity.this)) {
                                        showTip(getString(R.string.publishing));
                                        AppPrefs.setShowedUploadingToast(PPQHomeActivity.this, true);
                                    }
                                    // INVISIBLE rather than GONE keeps the profile tab's space so
                                    // the animation can take its place.
                                    personalTab.setVisibility(View.INVISIBLE);
                                    uploadStatusAnim.setVisibility(View.VISIBLE);
                                    // Recolors right after the animation becomes visible, since
                                    // updateUploadAnimColor skips hidden animations.
                                    updateUploadAnimColor();
                                    uploadStatusAnim.playAnimation();
                                    uploadStatusAnim.loop(true);
                                    break;
                                case PPQ_PUBLISH_SUCCESS:
                                    showTip(getString(R.string.publish_success));
                                    personalTab.setVisibility(View.VISIBLE);
                                    if (viewPager.getCurrentItem() == 0) {
                                        personalTab.setImageResource(R.drawable.icon_upload_complete_dark);
                                    } else {
                                        personalTab.setImageResource(R.drawable.icon_upload_complete_black);
                                    }
                                    uploadStatusAnim.setVisibility(View.GONE);
                                    uploadStatusAnim.cancelAnimation();
                                    uploadStatusAnim.loop(false);
                                    break;
                                case PPQ_ON_HIDE_HOME_COVER:
                                    if (coverImage.getVisibility() == View.VISIBLE) {
                                        // Fades the cover out over 100 ms; fillAfter holds it
                                        // transparent until the end callback sets it GONE. Skipped
                                        // when the cover is already hidden, such as by the delayed
                                        // runnable in onResume.
                                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                                        animation.setFillAfter(true);
                                        animation.setDuration(100);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                coverImage.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        coverImage.startAnimation(animation);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
        );
        DataEventBus.observeWithTag(new String[]{
                        PPQ_FEED_CHANGED
                },
                this.toString(),
                this,
                new DataReactListener<DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable DataReactEvent event) {
                        if (event != null) {
                            switch (event.getType()) {
                                case PPQ_FEED_CHANGED:
                                    FeedDetailEntity feed = (FeedDetailEntity) event.getData();
                                    // A null feed closes the side page and locks it, since there
                                    // is no author to show; a feed unlocks it.
                                    if (feed == null) {
                                        revealScrollView.scrollToPage(0, false);
                                        revealScrollView.setCanScroll(false);
                                    } else {
                                        revealScrollView.setCanScroll(true);
                                    }
                                    break;
                                    default:break;
                            }
                        }
                    }
                }
                );
    }

    /**
     * Does nothing while the animation is hidden. White is used over the home tab (index 0), dark
     * grey on the other tabs.
     */
    private void updateUploadAnimColor() {
        if (uploadStatusAnim.getVisibility() == View.VISIBLE) {
            if (viewPager.getCurrentItem() == 0) {
                applyUploadAnimColor(Color.parseColor("#ffffff"));
            } else {
                applyUploadAnimColor(Color.parseColor("#222222"));
            }
        }
    }

    /**
     * Overrides the stroke color of three layers of the Lottie animation, returning the same color
     * for every frame.
     */
    private void applyUploadAnimColor(final int color) {
        uploadStatusAnim.addValueCallback(new KeyPath("LINE", "shape", "Stroke 1"),
                LottieProperty.COLOR, new LottieValueCallback<Integer>() {
                    @Override
                    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                        return color;
                    }
                });
        uploadStatusAnim.addValueCallback(new KeyPath("ARROW", "shape", "Stroke 1"),
                LottieProperty.COLOR, new LottieValueCallback<Integer>() {
                    @Override
                    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                        return color;
                    }
                });
        uploadStatusAnim.addValueCallback(new KeyPath("BG", "shape", "Stroke 1"),
                LottieProperty.COLOR, new LottieValueCallback<Integer>() {
                    @Override
                    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                        return color;
                    }
                });
    }

    /**
     * Leaves the dot as it is unless a user with a non-empty id is logged in and the session
     * checker exists; otherwise shows or hides it by unread sessions.
     */
    private void updateMessageRedDot() {
        if (LoginManager.isLoggedIn()
                && !TextUtils.isEmpty(LoginManager.getUserId())
                && redDotChecker != null) {
            boolean unread = redDotChecker.hasUnreadSessions();
            if (unread) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A passed login check goes on to verify the auth cookie; a failed check opens the re-login
     * guide with the error; network errors are ignored.
     */
    private void checkPassportLogin() {
        PassportManager.verifyLogin(new ActionCallback() {
            @Override
            public void onSuccess() {
                showReLoginGuide();
            }

            @Override
            public void onFailure(String errorCode, String errorInfo) {
                GuideReLoginActivity.launch(PPQHomeActivity.this, errorInfo, errorCode);
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Verifies the stored auth cookie and opens the re-login guide only when verification fails.
     */
    private void showReLoginGuide() {
        PassportManager.verifyAuthCookie(LoginManager.getAuthCookie(), new ActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                GuideReLoginActivity.launch(PPQHomeActivity.this, errorMsg, errorCode);
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Sets the pager page before recoloring the upload animation, because the color depends on the
     * current item. Home (0) uses dark icons and unlocks the side page; other tabs use black icons
     * and lock it, which also closes it. Icons also overwrite any upload result shown on the
     * profile tab.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        updateUploadAnimColor();
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        switch (position) {
            case 0:
                setScrollable(true);
                homeTab.setImageResource(R.drawable.icon_home_dark_active);
                plazaTab.setImageResource(R.drawable.icon_discover_dark);
                notificationIcon.setImageResource(R.drawable.icon_notification_dark);
                personalTab.setImageResource(R.drawable.icon_me_dark);
                bottomTabBackground.setVisibility(View.GONE);
                break;
            case 1:
                setScrollable(false);
                homeTab.setImageResource(R.drawable.icon_home_black);
                plazaTab.setImageResource(R.drawable.icon_discover_black_active);
                notificationIcon.setImageResource(R.drawable.icon_notification_black);
                personalTab.setImageResource(R.drawable.icon_me_black);
                bottomTabBackground.setVisibility(View.VISIBLE);
                break;
            case 2:
                setScrollable(false);
                homeTab.setImageResource(R.drawable.icon_home_black);
                plazaTab.setImageResource(R.drawable.icon_discover_black);
                notificationIcon.setImageResource(R.drawable.icon_notification_black_active);
                personalTab.setImageResource(R.drawable.icon_me_black);
                bottomTabBackground.setVisibility(View.VISIBLE);
                break;
            case 3:
                setScrollable(false);
                bottomTabBackground.setVisibility(View.VISIBLE);
                homeTab.setImageResource(R.drawable.icon_home_black);
                plazaTab.setImageResource(R.drawable.icon_discover_black);
                notificationIcon.setImageResource(R.drawable.icon_notification_black);
                personalTab.setImageResource(R.drawable.icon_me_black_active);
                break;
            case 4:
                setScrollable(false);
                homeTab.setImageResource(R.drawable.icon_home_black);
                plazaTab.setImageResource(R.drawable.icon_discover_black);
                notificationIcon.setImageResource(R.drawable.icon_notification_black);
                personalTab.setImageResource(R.drawable.icon_me_black);
                bottomTabBackground.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * When the side page is locked, opening falls back to the own profile tab (3) and closing
     * falls back to home (0).
     */
    public void toggleReveal(boolean open) {
        if (revealScrollView != null) {
            if (open) {
                if (revealScrollView.isScrollEnabled()) {
                    guideEnabled = true;
                    revealScrollView.scrollToPage(1, true);
                } else {
                    selectTab(3);
                }
            } else {
                if (revealScrollView.isScrollEnabled()) {
                    revealScrollView.scrollToPage(0, false);
                } else {
                    selectTab(0);
                }
            }
        }
    }

    /** Shows the author's page beside the feed (the own profile tab where the side page is locked). */
    public void openUserPage(boolean smooth) {
        toggleReveal(true);
    }

    /**
     * Disabling also closes the side page, so it can never be left open while locked. It closes
     * before the lock, while onRevealStateChanged still hears the close.
     */
    private void setScrollable(boolean scrollable) {
        if (!scrollable) {
            revealScrollView.scrollToPage(0, false);
        }
        revealScrollView.setCanScroll(scrollable);
    }

    /**
     * Shows a 3000 ms bubble 33 dp off the profile tab; the newest bubble replaces tipPopup.
     */
    private void showTip(String content) {
        int yOffset = LayoutUtils.dpToPx(this, 33.0f);
        tipPopup = new GuideBubble.Builder(this, 2)
                .setDefaultStyle()
                .setContent(content)
                .setYOffset(yOffset)
                .setOutsideTouchable(true)
                .setFocusable(false)
                .setDuration(3000)
                .setAnchorView(personalTab)
                .show();
    }

    /**
     * Requests with code 1 only when storage is missing; when already granted nothing follows from
     * here.
     */
    public void requestStoragePermission() {
        if (!PermissionUtils.hasPermissions(this, storagePermissions)) {
            PermissionUtils.requestPermissions(this, 1, storagePermissions);
        }
    }

    /**
     * Reached after request code 1. Without storage it shows the denied dialog; with it, resumes a
     * pending download task if one exists.
     */
    private void shareIfPermitted() {
        if (!PermissionUtils.hasPermissions(this, storagePermissions)) {
            PermissionUtils.showDeniedDialog(this,
                    PermissionUtils.getDeniedTip(this),
                    this,
                    Arrays.asList(storagePermissions));
        } else {
            if (FeedDownloadManager.getInstance().hasPendingTask()) {
                FeedDownloadManager.getInstance().resumeTask();
            }
        }
    }

    /**
     * Refreshes the home layout only for insets not yet consumed, then returns them unchanged so
     * other views still receive them.
     */
    class InsetsListener implements OnApplyWindowInsetsListener {
        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            if (insets != null && !insets.isConsumed()) {
                refreshHomePage();
            }
            return insets;
        }
    }
}
