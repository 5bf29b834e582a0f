/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * one.
 */
package com.sollevia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public final class ConnectivityUtils {

    private ConnectivityUtils() {

    }

    /**
     * Returns true when the active network is connected.
     */
    public static boolean checkConnectivity(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
