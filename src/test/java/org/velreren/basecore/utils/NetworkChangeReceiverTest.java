package org.velreren.basecore.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.basecore.network.DetailedNetworkChangeCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.10: network changes reach the registered callbacks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    private static void setNetwork(Context context, int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void changesAreToldOnceAndSelfChecksFindMissedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(app, ConnectivityManager.TYPE_WIFI, 0);
        NetworkChangeReceiver receiver = NetworkChangeReceiver.getInstance(app);

        final List<String> heard = new ArrayList<>();
        DetailedNetworkChangeCallback callback = new DetailedNetworkChangeCallback() {
            @Override
            public void onNetworkChange(boolean isConnected) {
                heard.add("connected=" + isConnected);
            }

            @Override
            public void onChangeToMobile4G(NetworkType networkType) {
                heard.add("4G");
            }

            @Override
            public void onChangeToNotWIFI(NetworkType networkType) {
                heard.add("notWIFI");
            }

            @Override
            public void onChangeToWIFI(NetworkType networkType) {
                heard.add("WIFI");
            }
        };
        callback.mNeedRetrieveBySelf = true;
        receiver.registerCallback(callback);

        setNetwork(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connected=true, 4G, notWIFI]", heard.toString());

        // No broadcast this time: the check a minute later finds the change.
        heard.clear();
        setNetwork(app, ConnectivityManager.TYPE_WIFI, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("[connected=true, WIFI]", heard.toString());

        heard.clear();
        receiver.unregisterCallback(callback);
        setNetwork(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("[]", heard.toString());
    }
}
