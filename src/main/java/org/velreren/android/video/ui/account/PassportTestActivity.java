/*
 * Shows a grid of account operations and a login button whose label and click action follow the
 * login state. onCreate builds the views, creates a UserInfoObserver that rebinds the button on
 * every user-info change and binds it once for the current user, then starts login verification.
 * onDestroy unregisters that observer. A successful verification leads to a re-login with the
 * stored auth cookie. A failure at either step opens GuideReLoginActivity with the error message
 * and code.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.interflow.InterflowHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceSwitches;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.login2.DeviceRequests;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.sublogin.SubLoginHelper;
import com.iqiyi.passportsdk.UserInfoObserver;

public class PassportTestActivity extends Activity {

    private Button loginButton;
    private UserInfoObserver userInfoObserver;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_activity_test_passport);
        initViews();

        userInfoObserver = new UserInfoObserver() {
            @Override
            protected void onUserInfoChanged(UserInfo oldInfo, UserInfo newInfo) {
                updateLoginButton(newInfo);
            }
        };

        // Binds the button for the user already known at creation; later changes arrive through
        // the observer.
        updateLoginButton(PassportManager.getCurrentUser());

        registerReloginCallback();

        // These three calls take no callback, so nothing in this activity waits on or reads their
        // results.
        MdeviceSwitches.fetchSwitches();

        PassportManager.getConfig().refresh();

        InterflowHelper.notifyInfoChanged();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer created in onCreate so its callback no longer rebinds this
        // destroyed activity's button.
        userInfoObserver.unregister();
    }

    private void initViews() {
        loginButton = (Button) findViewById(R.id.bt_login);

        gridView = (GridView) findViewById(R.id.gv_main);
        // Positions in onItemClick follow this array's order, so adding, removing or reordering a
        // label shifts which operation each cell runs.
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(host(), android.R.layout.simple_list_item_1, new String[]{
                "换肤",
                "账号与安全页",
                "最近的passport接口log",
                "wiki", "清除主设备",
                "清除每日续租上限",
                "清除实名验证手机",
                "亚账号登录",
                "退登"});
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The first cell has no action.
                    case 0:
                        break;
                    case 1:
                        LoginHelper.startPhoneAccount(host(), 0, false, -1);
                        break;
                    case 2:
                        // Starts an activity named by string in this app's own package, passing
                        // this class's name as the "text" extra.
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), "org.velreren.android.video.activitys.SearchLogActivity");
                        intent.putExtra("text", PassportTestActivity.class.getName());
                        startActivity(intent);
                        break;
                    case 3:
                        // Copies the URL to the clipboard as unlabelled plain text, then confirms
                        // with a toast through the host bridge.
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        String url = "http://wiki.example/pages/viewpage.action?pageId=74089992";
                        ClipData mClipData = ClipData.newPlainText(null, url);
                        cm.setPrimaryClip(mClipData);

                        PassportManager.getHostBridge().showToast(host(), "已复制:" + url);
                        break;
                    case 4:
                        // Cases 4 to 6 act only from the "y" button of a confirmation dialog. "n"
                        // gets a null listener and so does nothing here.
                        AccountDialogs.createTwoButtonDialog(host(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceRequests.removeMasterDevice();
                            }
                        }, "n", null);
                        break;
                    case 5:
                        AccountDialogs.createTwoButtonDialog(host(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The key is per user, built from the fixed prefix plus the
                                // current user id, and is removed from the named preferences file.
                                String key = "Last_RenewAuthcookie_Time_" + PassportAccountInfo.getUserId();
                                PassportManager.getHostBridge().removePreference(key, "com.iqiyi.passportsdk.SharedPreferences");
                            }
                        }, "n", null);
                        break;
                    case 6:
                        AccountDialogs.createTwoButtonDialog(host(), "really?", "y", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceRequests.clearVerifyPhone();
                            }
                        }, "n", null);
                        break;
                    case 7:
                        SubLoginHelper.login();
                        break;
                    case 8:
                        PassportManager.logout();
                        break;
                }
            }
        });
    }

    /**
     * The branch follows PassportManager.isLogin(), not whether info is null. The dialog shows
     * info as captured at binding time, which stays current only because the observer rebinds on
     * each change.
     */
    private void updateLoginButton(final UserInfo info) {
        if (PassportManager.isLogin()) {
            loginButton.setText("查看用户信息");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDialogs.showSingleButtonDialog(host(), info.toString(), null, "");
                }
            });
        } else {
            loginButton.setText("未登录");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the same flow as grid cell 1, but with 1 instead of 0 as the second
                    // argument.
                    LoginHelper.startPhoneAccount(host(), 1, false, -1);
                }
            });
        }
    }

    /**
     * First step of the re-login chain. Success moves on to reloginCurrentUser, failure opens the
     * guide screen, and a network error is ignored, leaving the screen as it was.
     */
    private void registerReloginCallback() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess() {
                reloginCurrentUser();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                GuideReLoginActivity.launch(host(), errorMsg, errorCode);
            }

            @Override
            public void onNetworkError() {

            }
        };
        PassportManager.verifyLogin(callback);
    }

    /**
     * Second step, reached only after verifyLogin succeeds. It logs in again with the stored auth
     * cookie. Success is not handled here, and failure opens the same guide screen.
     */
    private void reloginCurrentUser() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                GuideReLoginActivity.launch(host(), errorMsg, errorCode);
            }

            @Override
            public void onNetworkError() {

            }
        };
        PassportManager.loginByAuthcookie(PassportAccountInfo.getAuthcookie(), callback);
    }

    /**
     * Gives the anonymous listeners and callbacks this activity as an Activity without writing
     * PassportTestActivity.this.
     */
    private Activity host() {
        return this;
    }
}
