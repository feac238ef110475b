/*
 * Debug screen with one button per developer action: opening the editor, capture, publish,
 * settings, draft, topic and user pages, switching the API environment and the RN hint flag,
 * showing the screen size and showing login state. onClick flashes the tapped view's background
 * and then dispatches on its id. Editing the test film takes two steps. debugData builds video
 * sections for film "0" from the mp4 files in its draft directory and clears the static
 * videosReady flag. editVideo then either opens the editor at once or waits behind a progress
 * dialog until dataReact, fed by DataEventBus, gets "load_video_info".
 */
package com.velreren.papaqi.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.UserInfoObserver;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceSwitches;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.papaqi.R;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.react.ReactFlags;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.versionupgrade.UpgradeChecker;
import com.velreren.papaqi.videocapture.util.DisplayUtils;
import com.velreren.papaqi.videocapture.util.EglInitializer;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.LifecycleFragment;
import org.teldetix.datareact.annotation.DataSubscribe;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class TestFragment extends LifecycleFragment implements View.OnClickListener {

    private TextView loginButton;
    /**
     * Static, so it is shared by every TestFragment instance. It starts true, initTestData clears
     * it when at least one mp4 is found, and dataReact sets it again.
     */
    private static boolean videosReady = true;
    /**
     * Set only when editVideo is tapped while videos are not ready; dataReact cancels it, which
     * fires its cancel listener and opens the editor.
     */
    private ProgressDialog progressDialog;
    private UserInfoObserver userInfoObserver;
    /**
     * Film id used for the draft directory, the saved film and its video sections; fixed at "0".
     */
    private String filmId = "0";
    private TextView changeEnvView;

    public TestFragment() {
    }

    public static TestFragment newInstance() {
        return new TestFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("TestFragment", "onCreate");
        // The returned path is not kept; initTestData calls the same method again when it needs
        // the directory.
        FileUtils.getDraftDir(filmId);
        // Registration is what lets DataEventBus deliver "load_video_info" events to dataReact.
        DataEventBus.register(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo("TestFragment", "onCreateView");
        View root = inflater.inflate(R.layout.test_fragment, container, false);
        changeEnvView = (TextView) root.findViewById(R.id.changeEnv);
        changeEnvView.setOnClickListener(this);
        // The label names the environment ApiUrls is in now; the changeEnv click rewrites it on
        // each switch.
        if (ApiUrls.IS_TEST_ENV) {
            changeEnvView.setText("现在是测试环境,点击我切换线上环境");
        } else {
            changeEnvView.setText("现在是线上环境,点击我切换测试环境");
        }
        root.findViewById(R.id.testCrash).setOnClickListener(this);
        root.findViewById(R.id.editVideo).setOnClickListener(this);
        root.findViewById(R.id.videoPublish).setOnClickListener(this);
        root.findViewById(R.id.captureVideo).setOnClickListener(this);
        root.findViewById(R.id.debugData).setOnClickListener(this);
        root.findViewById(R.id.playerTest).setOnClickListener(this);
        root.findViewById(R.id.edit_personal_info_test).setOnClickListener(this);
        root.findViewById(R.id.ppq_setting_test).setOnClickListener(this);
        root.findViewById(R.id.ppq_draft_box_activity).setOnClickListener(this);
        root.findViewById(R.id.ppq_add_topic_activity).setOnClickListener(this);
        root.findViewById(R.id.ppq_get_screen).setOnClickListener(this);

        TextView rnHint = (TextView) root.findViewById(R.id.ppq_rn_hint);
        rnHint.setOnClickListener(this);
        // Kept in a field so the ppq_rn_hint click can rewrite its text.
        rnHintView = rnHint;

        loginButton = (TextView) root.findViewById(R.id.login);
        // updateLoginState replaces this listener straight away, so taps on loginButton go to its
        // own listeners and not to onClick.
        loginButton.setOnClickListener(this);
        //观察登录状态
        userInfoObserver = new UserInfoObserver() {
            @Override
            protected void onUserInfoChanged(UserInfo oldUserInfo, UserInfo newUserInfo) {
                // Passes the new user info, so the "view user info" dialog shows the state after
                // the change.
                updateLoginState(newUserInfo);
            }
        };
        // Shows the state at creation time; later changes reach updateLoginState through
        // userInfoObserver.
        updateLoginState(PassportManager.getUserInfo());
        registerLoginCallback();
        MdeviceSwitches.fetchSwitches();
        PassportManager.getAccountHelper().refresh();

        root.findViewById(R.id.rnTest).setOnClickListener(this);
        root.findViewById(R.id.ppq_check_upgrade).setOnClickListener(this);
        root.findViewById(R.id.ppq_user_page_activity).setOnClickListener(this);
        // This listener is never removed, so it runs on every global layout pass of the root; the
        // returned sizes are discarded.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayUtils.getScreenWidth(getContext());
                DisplayUtils.getScreenHeight(getContext());
            }
        });
        return root;
    }

    private TextView rnHintView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLogger.logInfo("TestFragment", "onActivityCreated");
    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Flashes the tapped view in colorAccent and, after 500 ms, sets it to colorPrimaryDark.
        // This happens for every id, before the switch below.
        v.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }, 500);
        switch (id) {
            case R.id.testCrash:
                // val is null, so the equals call throws a NullPointerException out of onClick.
                String val = null;
                if (val.equals("")) {

                }
                break;

            case R.id.videoPublish:
                AppLogger.logDebug("TestFragment", "click videoPublish");
                PageNavigator.openVideoFeedPublish(FragmentUtils.getActivityOf(this), "0");
                break;
            case R.id.captureVideo:
                PageNavigator.openReactionCapture(getContext());
                break;
            case R.id.editVideo:
                AppLogger.logDebug("TestFragment", "click editVideo");
                // Until a "load_video_info" event follows initTestData, the editor opens only when
                // the progress dialog is cancelled, either by dataReact or by the user pressing
                // back.
                if (videosReady) {
                    PageNavigator.openVideoAdvancedEditor((Context) FragmentUtils.getActivityOf(this), filmId);
                } else {
                    progressDialog = ProgressDialog.show(getActivity(), "请稍等", "正在处理视频信息", true, true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    PageNavigator.openVideoAdvancedEditor((Context) FragmentUtils.getActivityOf(TestFragment.this), filmId);
                                }
                            });
                    // A touch outside does not cancel, since any cancel opens the editor.
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                break;
            case R.id.debugData:
                // Rebuilds the test film's sections, then initialises EGL.
                initTestData();
                EglInitializer.initEgl();
                break;

            case R.id.ppq_setting_test:
                PageNavigator.openSettings((Context) FragmentUtils.getActivityOf(TestFragment.this));
                break;
            case R.id.ppq_draft_box_activity:
                PageNavigator.openDraftBox(getContext());
                break;

            case R.id.ppq_add_topic_activity:
                PageNavigator.openAddTopic(getActivity());
                break;


            case R.id.changeEnv:
                // Switches ApiUrls between test and live and stores the matching debug flag in
                // AppPrefs, so the two always change together.
                if (ApiUrls.IS_TEST_ENV) {
                    ApiUrls.setTestMode(false);
                    AppPrefs.setDebug(getContext(), false);
                    changeEnvView.setText("现在是线上环境,点击我切换测试环境");
                } else {
                    ApiUrls.setTestMode(true);
                    changeEnvView.setText("现在是测试环境,点击我切换线上环境");
                    AppPrefs.setDebug(getContext(), true);
                }
                break;

            case R.id.rnTest:
                PageNavigator.openTopicDetail(FragmentUtils.getActivityOf(TestFragment.this), "62", "话题详情测试页");
                break;

            case R.id.ppq_rn_hint:
                // ReactFlags.enabled is global state, flipped on each tap; the label shows the new
                // value.
                ReactFlags.enabled = !ReactFlags.enabled;
                rnHintView.setText(ReactFlags.enabled ? "RN hint(已开启)" : "RN hint(已关闭)");
                break;
            case R.id.ppq_check_upgrade:
                UpgradeChecker.checkForUpdate(getActivity());
                break;
            case R.id.ppq_user_page_activity:
                PageNavigator.openUserPage(getContext(),true,String.valueOf("1023643390"),"from_source_player_page");
                break;
            case R.id.ppq_get_screen:
                int screenWidth = DisplayUtils.getScreenWidth(getContext());
                int screenHeight = DisplayUtils.getScreenHeight(getContext());
                ToastUtils.showToast(getContext(), "width = " + screenWidth + " height = " + screenHeight, Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Saves a new film entity for filmId, deletes that film's existing sections, then creates one
     * section per mp4 file found in the film's draft directory. With no mp4 files the loop never
     * runs and videosReady keeps its value.
     */
    private void initTestData() {
        FilmEntity film = new FilmEntity();
        film.setFilmId(filmId);
        EditorEngines.captureEngine.saveFilm(film, false);
        String pictureDir = FileUtils.getDraftDir(filmId);
        List<String> testVideos = FileUtils.listFilesWithSuffix(pictureDir, "mp4");
        //clear film data
        EditorEngines.editorEngine.deleteByFilmId(filmId, false);
        for (String videoPath : testVideos) {
            // Cleared inside the loop, so it drops only when at least one video section is being
            // created; dataReact sets it back.
            videosReady = false;
            //init film data
            VideoSectionManager.createVideoSection(filmId, videoPath, 0, 0, 0, false, false, false);
        }
        AppLogger.logDebug("TestFragment", "init test data done, testVideos = ", testVideos);
    }

    /**
     * Handles "load_video_info" events from DataEventBus: it marks the videos ready and cancels
     * any progress dialog. cancel() runs the dialog's cancel listener, which opens the editor.
     */
    @DataSubscribe(dataType = "load_video_info")
    public void dataReact(DataReactEvent dataReactEvent) {
        switch (dataReactEvent.getType()) {
            case "load_video_info":
                AppLogger.logDebug("TestFragment", "receive data type PPQ_LOAD_VIDEO_INFO");
                videosReady = true;
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        userInfoObserver.unregister();
        super.onDestroy();
    }

    /**
     * Sets loginButton's text and click listener from PassportManager.isLoggedIn(). When logged
     * in, a tap shows the given userInfo in a dialog; when logged out, a tap starts phone-account
     * login. The listener captures userInfo, so the dialog shows the value from the most recent
     * call.
     */
    private void updateLoginState(final UserInfo userInfo) {
        if (PassportManager.isLoggedIn()) {
            loginButton.setText("查看用户信息");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDialogs.showOkDialog(getActivity(), userInfo.toString(), null);
                }
            });
        } else {
            loginButton.setText("未登录，点击登录");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.startPhoneAccount(getActivity(), 0, false, -1);
                }
            });
        }
    }

    /**
     * Asks the passport SDK to refresh the login. On success it logs in again with the token from
     * LoginManager; on failure it opens the re-login guide with the returned code and message.
     * Network errors are ignored.
     */
    private void registerLoginCallback() {
        PassportManager.refreshLogin(new ActionCallback() {
            @Override
            public void onSuccess() {
                reLogin();
            }

            @Override
            public void onFailure(String code, String msg) {
                GuideReLoginActivity.launch(getActivity(), msg, code);
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Logs in with the stored token; only a failure has a visible effect, opening the same
     * re-login guide.
     */
    private void reLogin() {
        PassportManager.loginByToken(LoginManager.getLoginToken(), new ActionCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String msg) {
                GuideReLoginActivity.launch(getActivity(), msg, code);
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() is null while the fragment is not attached, and this hint can arrive then.
        if (isVisibleToUser && getActivity() != null) {
            StatusBarUtils.apply(getActivity());
        }
    }
}
