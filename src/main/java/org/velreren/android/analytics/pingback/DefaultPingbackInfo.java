/*
 * Supplies one shared PingbackInfo whose string getters all go through fallback(), so in debug
 * builds any call throws IllegalArgumentException and otherwise returns an empty string.
 * getContext follows the same debug check but returns null, and isTestEnvironment always answers
 * false.
 */
package org.velreren.android.analytics.pingback;

import android.content.Context;
import android.support.annotation.NonNull;

import org.velreren.android.corejar.debug.DebugLog;

public final class DefaultPingbackInfo implements PingbackInfo
{
	/**
	 * Built eagerly at class load, so getInstance needs no locking and always hands back this same
	 * object.
	 */
	private static final PingbackInfo instance = new DefaultPingbackInfo();

	public static PingbackInfo getInstance()
	{
		return instance;
	}

	private DefaultPingbackInfo()
	{
	}

	private String fallback()
	{
		if (DebugLog.isDebug())
			throw new IllegalArgumentException("PingbackManager.mPingBackInitObj is NOT SET!");
		return "";
	}

	@NonNull
	@Override
	public String getAppKey()
	{
		return fallback();
	}

	@NonNull
	@Override
	public String getAppVersion()
	{
		return fallback();
	}

	@Override
	public Context getContext()
	{
		// Cannot reuse fallback() because it returns a String, so it repeats the debug check; in
		// release builds callers must cope with a null Context.
		if (DebugLog.isDebug())
			throw new IllegalArgumentException("PingbackManager.mPingBackInitObj is NOT SET!");
		return null;
	}

	@NonNull
	@Override
	public String getDeviceId()
	{
		return fallback();
	}

	@NonNull
	@Override
	public String getDeviceModel()
	{
		return fallback();
	}

	@NonNull
	@Override
	public String getUserId()
	{
		return fallback();
	}

	@NonNull
	@Override
	public String getCookie()
	{
		return fallback();
	}

	@NonNull
	@Override
	public String getQiyiId()
	{
		return fallback();
	}

	@Override
	public String getPlatform()
	{
		return fallback();
	}

	@Override
	public String getChannel()
	{
		return fallback();
	}

	@Override
	public boolean isTestEnvironment()
	{
		// Not routed through fallback(), so it never throws, even in debug builds.
		return false;
	}

	@NonNull
	@Override
	public String getMacAddress()
	{
		return fallback();
	}
}
