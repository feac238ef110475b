/*
 * Base for the fragments of the multi-step profile editor hosted by MultiEditInfoActivity.
 * onAttach stores the host activity, which subclasses use for loading bars, dialogs and
 * navigation. saveUserInfo sends nickname, gender and birthday through UserApi.updatePersonalInfo
 * and updates the cached current user on success. It then calls the subclass's onSaveSuccessNext
 * once the success animation completes.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.UserApi;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.basecore.widget.loading.LoadingDrawable;

public abstract class MultiEditinfoFragment extends Fragment {

    protected MultiEditInfoActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (MultiEditInfoActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeUtil.applyTheme(activity);
    }

    protected abstract void onSaveSuccessNext();

    /**
     * 保存
     */
    protected void saveUserInfo(final String nickname, final String gender, final String birth) {
        // The loading bar stays up until one of the callback branches dismisses it.
        activity.showLoadingBar(getString(R.string.psdk_tips_saving), false, true);

        // Only nickname, birth and gender carry values; every other field is sent as an empty
        // string.
        UserApi.updatePersonalInfo(nickname, "", birth, gender,
                "", "", "", "", "", "", "", new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleSaveResult((String) obj);
            }

            public void handleSaveResult(String resp) {
                // Replies that arrive after the fragment is detached are ignored, so no UI work is
                // done for a fragment that is no longer attached.
                if (!isAdded()) {
                    return;
                }

                // Only the exact reply "success" counts as success; any other reply takes the
                // error branch.
                if (!TextUtils.isEmpty(resp) && resp.equals("success")) {
                    activity.dismissLoadingBar(true, "保存成功", new LoadingDrawable.LoadingStateListener() {

                        @Override
                        public void onStateChanged(int code, int state, boolean isImmediate) {
                            // The next step starts only when the loading drawable reports state 2
                            // with isImmediate set.
                            if (isImmediate && state == 2) {
                                onSaveSuccessNext();
                            }
                        }
                    });

                    //更新user信息
                    UserInfo userInfo = PassportManager.getCurrentUser();
                    // Empty arguments are skipped, so a call that saves only the nickname leaves
                    // the cached gender and birthday as they were.
                    if (!TextUtils.isEmpty(nickname)) {
                        userInfo.getLoginResponse().nickname = nickname;
                    }
                    if (!TextUtils.isEmpty(gender)) {
                        userInfo.getLoginResponse().gender = gender;
                    }
                    if (!TextUtils.isEmpty(birth)) {
                        userInfo.getLoginResponse().birthday = birth;
                    }
                    PassportManager.setCurrentUser(userInfo);

                } else {
                    // A reply prefixed "P00181" shows the text after the first '#' in a dialog;
                    // any other reply is shown as the loading bar's failure text.
                    if (resp != null && resp.startsWith("P00181")) {
                        int index = resp.indexOf("#");
                        String confirmText = resp.substring(index + 1);
                        activity.dismissLoadingBar();
                        AccountDialogs.showMessageDialog(activity, confirmText, null);
                    } else {
                        activity.dismissLoadingBar(false, resp, null);
                    }
                }
            }

            @Override
            public void onError(Object obj) {
                if (!isAdded()) {
                    return;
                }
                // Network errors show a generic retry message in place of the server reply.
                activity.dismissLoadingBar(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }
}
