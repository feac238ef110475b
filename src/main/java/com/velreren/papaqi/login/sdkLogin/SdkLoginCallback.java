/*
 * Receives a login result Bundle, or null when the login produced none.
 */
package com.velreren.papaqi.login.sdkLogin;

import android.os.Bundle;

public interface SdkLoginCallback {
	void onResult(Bundle bundle);
}
