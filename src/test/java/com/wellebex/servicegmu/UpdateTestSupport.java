package com.wellebex.servicegmu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.message.net.H5Application;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** For the update tests: the stand-in gateway's address, waiting on its answers, Wi-Fi, the update broadcasts. */
public final class UpdateTestSupport {
    private UpdateTestSupport() {
    }

    static String gateway() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("light_gateway_url");
    }

    /** Runs the main looper until condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** The device's network is Wi-Fi from now on. */
    public static void onWifi() {
        shadowOf((ConnectivityManager) H5Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The results a broadcast action carries: key -> int extra. */
    static Map<String, Integer> results(String action) {
        final Map<String, Integer> results = new ConcurrentHashMap<>();
        LocalBroadcastManager.getInstance(H5Application.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (String key : intent.getExtras().keySet()) {
                    results.put(key, intent.getIntExtra(key, 0));
                }
            }
        }, new IntentFilter(action));
        return results;
    }
}
