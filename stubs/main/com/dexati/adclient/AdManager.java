package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the maker's ad client (ads are not rebuilt here): it loads nothing, so no ad is
 * ever ready, showing one does nothing, and there is nothing to turn off.
 */
public class AdManager {
    public static void initAds(Activity activity, Application application, boolean purchased) {
    }

    public static void initAds(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void setAdsDisabled(boolean disabled) {
    }
}
