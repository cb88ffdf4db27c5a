package com.km.cutpaste;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads: returns the app's request manager for an owner, bound to Glide's own
 * lifecycle for that owner (Glide builds it through GeneratedAppGlideModuleImpl).
 */
public final class RequestManagerFactory {
    private RequestManagerFactory() {
    }

    public static AppRequestManager with(Context context) {
        // The cast holds only because GeneratedAppGlideModuleImpl builds every request manager as
        // an AppRequestManager; any other manager would throw ClassCastException.
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager with(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager with(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}
