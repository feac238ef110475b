/*
 * Holds one shared, eagerly created instance whose callback field the QQ activities read.
 */
package com.velreren.papaqi.login.sdkLogin;

public class SdkLoginHolder {
	public SdkLoginCallback callback;

	private static SdkLoginHolder instance = new SdkLoginHolder();

	public static SdkLoginHolder getInstance() {
		return instance;
	}
}
