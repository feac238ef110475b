/*
 * Builds the request from a SubLoginApi implementation created by PassportManager, passing the
 * device MAC id from client info, and sends it with the caller's callback.
 */
package org.velreren.android.video.ui.account.sublogin;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

public class SubLoginRequest {
	
	public static void login(ResponseCallback<JSONObject> callback) {
		HttpRequestBuilder<JSONObject> builder = PassportManager.createApi(SubLoginApi.class)
				.loginWithMacId(PassportManager.getClientInfo().getMacId());
		builder.send(callback);
	}
}
