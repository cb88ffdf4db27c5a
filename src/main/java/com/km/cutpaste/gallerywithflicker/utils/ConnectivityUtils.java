package com.km.cutpaste.gallerywithflicker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * Whether the device has a working network connection; the image lists start and resume their
 * loads only while it has.
 */
public class ConnectivityUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected(Fragment fragment) {
        // getContext is null once the fragment is detached, so call this only while it is
        // attached.
        return isConnected(fragment.getContext());
    }
}
