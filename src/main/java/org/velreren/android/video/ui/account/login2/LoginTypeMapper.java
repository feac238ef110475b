/*
 * Maps an input type to a code through nested conditions, some of which read MdeviceManager state
 * at call time.
 */
package org.velreren.android.video.ui.account.login2;

import com.iqiyi.passportsdk.mdevice.MdeviceManager;

public class LoginTypeMapper {
    public static int mapLoginTypeToCode(int i) {
        // Type 6 depends on whether the auth cookie equals "1", and type 9 on the retry count,
        // where unlisted counts give 26; unknown types give 3.
        return (i == 1 || i == 4 || i == 5 || i == 10) ? 22 : i == 3 ? 18 : i == 6 ? "1".equals(MdeviceManager.getInstance().getAuthCookie()) ? 25 : 24 : i == 7 ? 4 : i == 8 ? 2 : i == 11 ? 6 : i == 2 ? 3 : i == 9 ? MdeviceManager.getInstance().getRetryCount() == 2 ? 28 : MdeviceManager.getInstance().getRetryCount() == 3 ? 29 : (MdeviceManager.getInstance().getRetryCount() == 1 || MdeviceManager.getInstance().getRetryCount() == 5) ? 24 : MdeviceManager.getInstance().getRetryCount() == 4 ? 30 : 26 : 3;
    }
}
