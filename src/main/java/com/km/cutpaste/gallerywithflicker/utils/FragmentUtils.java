package com.km.cutpaste.gallerywithflicker.utils;

import android.support.v4.app.Fragment;

/**
 * Whether a fragment still lives on a screen that is not closing, so that work for it may go on.
 */
public class FragmentUtils {

    public static boolean isAlive(Fragment fragment) {
        // isAdded is tested first, so getActivity is not null by the time isFinishing is called.
        return fragment.isAdded() && !fragment.isDetached() && !fragment.getActivity().isFinishing();
    }
}
