/*
 * Shows the phone-entry page of the verification flow and reuses the SMS-code base page for its
 * views, region handling and sending. After the base setup, onViewCreated binds the views,
 * restores the saved region, pre-fills the number from the activity's data bundle, raises the
 * keyboard and reports the page as shown. A submit tap logs a statistics event and asks the base
 * class to resend the SMS code.
 */
package org.velreren.android.video.ui.account.verification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class VerificationPhoneEntranceUI extends AbsGetSmsCodeUI implements OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_phone_entrance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.contentView = view;

	    // Runs first so the base views, including the submit button, are bound before the region,
	    // number and keyboard steps use them.
	    initViewsAndListener();

	    loadSavedRegion();

        fillPhoneNumber();

	    LoginHelper.showSoftKeyboard(phoneEditText, activity);

	    onPageShown();
    }

	private void initViewsAndListener() {
		super.initViews();

		// Only the submit button is wired here, and onClick ignores every other id.
		submitButton.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            PassportStatistics.sendEvent("get_sms", getPingbackName());
            resendSmsCode();
        }
    }

	@Override
	protected String getPingbackName() {
		// Online login is checked before the other mode, so if both reported true the online name
		// would win; with neither it falls back to the plain page name.
		return LoginManager.getInstance().isOnlineLogin() ? "ol_verification_phone" :
            LoginManager.getInstance().isAlLogin() ? "al_verification_phone" : "verification_phone";
	}

	@Override
	protected String bindActivity() {
		return "VerificationPhoneEntranceUI";
	}

	@Override
	protected int getPageAction() {
		return 9;
	}

    private void fillPhoneNumber() {
        Object data = activity.getData();
        // Only a Bundle payload is read; null or any other type leaves the field as it is.
        if (data != null && data instanceof Bundle) {
            Bundle args = (Bundle) data;

            String phoneNumber = args.getString("phoneNumber", "");
            // A missing key defaults to empty, and empty leaves the field untouched instead of
            // clearing it.
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEditText.setText(phoneNumber);
            }
        }
    }
}
