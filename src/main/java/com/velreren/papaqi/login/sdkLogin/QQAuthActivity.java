/*
 * Runs a QQ login through the Tencent SDK as soon as the activity is created and hands the result
 * to the callback stored in SdkLoginHolder. On success the Bundle holds uid (taken from openid),
 * access_token and expires_in as strings. A non-JSON reply, an error or a cancel gives the
 * callback null instead. Every path releases the Tencent resources and finishes the activity, and
 * onActivityResult must forward to the SDK so the login reply reaches AuthListener.
 */
package com.velreren.papaqi.login.sdkLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.papaqi.utils.AppLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthActivity extends Activity {
	private Tencent tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLogin();
	}

	public void startLogin() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		tencent.login(QQAuthActivity.this, "all", new AuthListener());
	}

	private class AuthListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// optString does not throw on a missing key, so a partial JSON reply still produces a
			// Bundle rather than null.
			if (null != response && response instanceof JSONObject) {
				JSONObject jsonResponse = (JSONObject) response;
				Bundle bundle = new Bundle();
				bundle.putString("uid", jsonResponse.optString("openid"));
				bundle.putString("access_token", jsonResponse.optString("access_token"));
				bundle.putString("expires_in", jsonResponse.optString("expires_in"));
				// The holder's callback must be set before this activity starts, because every
				// path reads it.
				SdkLoginHolder.getInstance().callback.onResult(bundle);
				tencent.releaseResource();
				AppLogger.logDebug("QQAuthActivity: uid ", jsonResponse.optString("openid"));
				AppLogger.logDebug("QQAuthActivity: expires_in", jsonResponse.optString("expires_in"));
				finish();
			} else {
				SdkLoginHolder.getInstance().callback.onResult(null);
				tencent.releaseResource();
				AppLogger.logDebug("QQAuthActivity onComplete");
				finish();
			}
		}

		@Override
		public void onError(UiError uiError) {
			SdkLoginHolder.getInstance().callback.onResult(null);
			AppLogger.logDebug("QQAuthActivity onError");
			tencent.releaseResource();
			finish();
		}

		@Override
		public void onCancel() {
			SdkLoginHolder.getInstance().callback.onResult(null);
			AppLogger.logDebug("QQAuthActivity onCancel");
			tencent.releaseResource();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding the SDK never receives the login activity's result and none of
		// the AuthListener methods run.
		tencent.onActivityResult(requestCode, resultCode, data);
	}
}
