/*
 * Declares one HTTP request. Its annotations give the endpoint and a marker of 1, and the single
 * argument is sent as "macid", yielding a builder for a JSONObject response.
 */
package org.velreren.android.video.ui.account.sublogin;

import com.iqiyi.passportsdk.annotation.MethodIntMarker;
import com.iqiyi.passportsdk.annotation.MethodStringTag;
import com.iqiyi.passportsdk.annotation.ParamStringTag;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;

import org.json.JSONObject;

public interface SubLoginApi {
	
	@MethodIntMarker(1)
	@MethodStringTag("https://passport.example/apis/subaccount/login.action")
	HttpRequestBuilder<JSONObject> loginWithMacId(@ParamStringTag("macid") String macId);
}
