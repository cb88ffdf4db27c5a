package com.cutphotoeditor.cutpaste.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small shared helpers: the app's system settings page (where a denied permission can be granted)
 * and closing a stream without caring for its error.
 */
public class AppSettingsOpener {
    public static void openAppSettings(Activity activity) {
        // The "package" URI names this app, so the settings screen opens on its page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The settings page opens in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is allowed, so a caller can pass a stream that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
