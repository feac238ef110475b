/*
 * Logs in to QQ through the Tencent SDK, then fetches the user's profile and reports it to the
 * callback in SdkLoginHolder. UserInfoAuthListener takes the login reply and sets the access
 * token, expiry and openid on the Tencent instance. UserInfo then requests the profile with the
 * resulting QQToken, and userInfoListener receives it. Only this second step produces a Bundle,
 * holding nickname and figureurl_qq_2; an error, a cancel or a non-JSON reply in either step gives
 * null. Each ending path releases the Tencent resources and finishes.
 */
package com.velreren.papaqi.login.sdkLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQInfoActivity extends Activity {
	private Tencent tencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLogin();
	}

	public void startLogin() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		tencent.login(QQInfoActivity.this, "all", new UserInfoAuthListener());
	}
	
	private class UserInfoAuthListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null != response && response instanceof JSONObject) {
				JSONObject json = (JSONObject) response;
				// Token and openid are set before getQQToken is read below, so the UserInfo
				// request carries the login just received.
				tencent.setAccessToken(json.optString("access_token"),
						json. optString("expires_in"));
				tencent.setOpenId(json.optString("openid"));
				UserInfo info = new UserInfo(QQInfoActivity.this, tencent.getQQToken());
				// The activity stays open here; finishing waits until userInfoListener reports.
				info.getUserInfo(userInfoListener);
			} else {
				SdkLoginHolder.getInstance().callback.onResult(null);
				tencent.releaseResource();
				finish();
			}
		}

		@Override
		public void onError(UiError uiError) {
			SdkLoginHolder.getInstance().callback.onResult(null);
			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			SdkLoginHolder.getInstance().callback.onResult(null);
			tencent.releaseResource();
			finish();
		}
	}

	/**
	 * This is a field initializer, so the listener already exists when onCreate starts the login
	 * and can be passed to getUserInfo.
	 */
	private IUiListener userInfoListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			if (null != response && response instanceof JSONObject) {
				JSONObject jsonResponse = (JSONObject) response;
				Bundle bundle = new Bundle();
				bundle.putString("nickname", jsonResponse.optString("nickname"));
				bundle.putString("figureurl_qq_2", jsonResponse.optString("figureurl_qq_2"));
				SdkLoginHolder.getInstance().callback.onResult(bundle);

			} else {
				SdkLoginHolder.getInstance().callback.onResult(null);
			}
			// Release and finish follow both branches, so the activity ends whether or not a
			// profile Bundle was sent.
			tencent.releaseResource();
			finish();
		}

		@Override
		public void onError(UiError uiError) {
			SdkLoginHolder.getInstance().callback.onResult(null);
			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			SdkLoginHolder.getInstance().callback.onResult(null);
			tencent.releaseResource();
			finish();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the SDK so the login reply reaches UserInfoAuthListener.
		tencent.onActivityResult(requestCode, resultCode, data);
	}
}
