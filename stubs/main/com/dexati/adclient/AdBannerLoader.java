package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's ad banner loader (ads are not rebuilt here): it shows no banner, so the
 * banner's place on the home screen stays empty.
 */
public class AdBannerLoader {
    public static void loadBanner(Application application, LinearLayout layout, int count,
            String[] featureIds, String[] featureTitles, String[] featurePackages, Integer[] featureIcons) {
    }
}
