/*
 * Reads and writes the app's settings as static calls, each taking a Context and going to the same
 * default preferences store. Every setter commits with apply(), so a getter called right after
 * already sees the new value while the disk write happens later. Each getter supplies its own
 * default when its key has never been written, so callers never get a missing value. One helper
 * rewrites server addresses through an optional base address kept in the same store.
 */
package com.cutphotoeditor.cutpaste.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. A colour of 0 means "not set": the
 * screens show the transparent pattern for it.
 */
public class AppPreferences {
    /**
     * These strings are the stored names; changing one makes its getter fall back to the default
     * and lose whatever was saved under the old name.
     */
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_CUT_MAGNIFY = "cut_magnify";
    private static final String KEY_ADVANCE_MAGNIFY = "advance_magnify";
    private static final String KEY_SCREEN_HINTS = "screen_hints";
    private static final String KEY_CUT_STYLE = "cut_style";
    private static final String KEY_BG_COLOR_EDIT = "bg_color_edit";
    private static final String KEY_BG_COLOR_LINE = "bg_color_line";
    private static final String KEY_COLOR = "color";
    private static final String KEY_SHADOW_COLOR = "shadow_color";
    private static final String KEY_SERVER_BASE = "server_base";

    /**
     * Going through the application context means every call, from any screen, resolves to the one
     * default store of the app.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * 0 until the first setLaunchCount; the count is only what callers store, and nothing here
     * increments it.
     */
    public static int getLaunchCount(Context context) {
        return preferences(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        preferences(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static boolean isCutMagnifyEnabled(Context context) {
        return preferences(context).getBoolean(KEY_CUT_MAGNIFY, true);
    }

    public static void setCutMagnifyEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_CUT_MAGNIFY, enabled).apply();
    }

    public static boolean isAdvanceMagnifyEnabled(Context context) {
        return preferences(context).getBoolean(KEY_ADVANCE_MAGNIFY, true);
    }

    public static void setAdvanceMagnifyEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_ADVANCE_MAGNIFY, enabled).apply();
    }

    public static boolean isScreenHintsEnabled(Context context) {
        return preferences(context).getBoolean(KEY_SCREEN_HINTS, true);
    }

    public static void setScreenHintsEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_SCREEN_HINTS, enabled).apply();
    }

    /** 0 smart, 1 straight (free-form), 2 circle, 3 square. */
    public static int getCutStyleIndex(Context context) {
        // Returns the stored int as it is; setCutStyleIndex accepts any int, so callers keep it to
        // the four listed values.
        return preferences(context).getInt(KEY_CUT_STYLE, 0);
    }

    public static void setCutStyleIndex(Context context, int index) {
        preferences(context).edit().putInt(KEY_CUT_STYLE, index).apply();
    }

    public static int getBgColorEdit(Context context) {
        return preferences(context).getInt(KEY_BG_COLOR_EDIT, 0);
    }

    public static void setBgColorEdit(Context context, int color) {
        preferences(context).edit().putInt(KEY_BG_COLOR_EDIT, color).apply();
    }

    public static int getBgColorLine(Context context) {
        return preferences(context).getInt(KEY_BG_COLOR_LINE, 0);
    }

    public static void setBgColorLine(Context context, int color) {
        preferences(context).edit().putInt(KEY_BG_COLOR_LINE, color).apply();
    }

    /** The drawing and text colour. */
    public static int getColor(Context context) {
        // Unlike the background colours, this one defaults to red rather than 0, and the shadow
        // colour to black.
        return preferences(context).getInt(KEY_COLOR, Color.RED);
    }

    public static void setColor(Context context, int color) {
        preferences(context).edit().putInt(KEY_COLOR, color).apply();
    }

    public static int getShadowColor(Context context) {
        return preferences(context).getInt(KEY_SHADOW_COLOR, Color.BLACK);
    }

    public static void setShadowColor(Context context, int color) {
        preferences(context).edit().putInt(KEY_SHADOW_COLOR, color).apply();
    }

    /**
     * The address to fetch for one of the servers the app names: the address itself, or, when a
     * server base address is set, its host and path under that base: with "http://127.0.0.1:8080",
     * "https://api.example.com/a?b=c" becomes "http://127.0.0.1:8080/api.example.com/a?b=c".
     */
    public static String getServerUrl(Context context, String url) {
        // A missing key gives null; setServerBase(null) removes the key, since putString with null
        // acts as remove.
        String base = preferences(context).getString(KEY_SERVER_BASE, null);
        if (base == null) {
            return url;
        }
        return base + url.substring(url.indexOf("://") + 2);
    }

    /** Points the app's servers at another address (see getServerUrl); null for their own hosts. */
    public static void setServerBase(Context context, String base) {
        preferences(context).edit().putString(KEY_SERVER_BASE, base).apply();
    }
}
