/*
 * Lists getters for app, device and user identifiers plus a Context and a test-environment flag;
 * of these only getCookie is marked @NonNull at the interface level.
 */
package org.velreren.android.analytics.pingback;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Enclose basic information of host application to construct Pingback
 */
public interface PingbackInfo
{
	String getAppKey();

	String getAppVersion();

	Context getContext();

	String getDeviceId();

	String getDeviceModel();

	String getUserId();

	@NonNull
	String getCookie();

	String getQiyiId();

	String getPlatform();

	String getChannel();

	boolean isTestEnvironment();

	String getMacAddress();
}
