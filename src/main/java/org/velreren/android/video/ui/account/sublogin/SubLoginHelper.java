/*
 * Runs the sub-account login and only logs the returned JSON under the "subLogin" tag. A failure
 * is ignored, so the user sees nothing either way.
 */
package org.velreren.android.video.ui.account.sublogin;

import android.util.Log;

import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

public class SubLoginHelper {
	
	public static void login() {
		SubLoginRequest.login(new ResponseCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.d("subLogin", data.toString());
			}

			@Override
			public void onFailed(Object error) {
			}
		});
	}
}
