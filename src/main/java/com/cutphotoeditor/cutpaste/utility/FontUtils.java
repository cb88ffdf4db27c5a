package com.cutphotoeditor.cutpaste.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

/**
 * Fonts for the text-art font list: the system's font files by name, and a typeface loaded from a
 * font file or from an asset path.
 */
public class FontUtils {
    private static final String SYSTEM_FONTS = "/system/fonts";

    /** The system's font files, keyed by file name without its extension. */
    public static HashMap<String, String> getSystemFontPaths() {
        HashMap<String, String> paths = new HashMap<String, String>();
        File[] files = new File(SYSTEM_FONTS).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    // Drops the four-character ".ttf" or ".otf": "Roboto-Bold.ttf" becomes
                    // "Roboto-Bold". If both files share a name, the one listed later wins.
                    paths.put(name.substring(0, name.length() - 4), file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** A path to a file loads that file, any other path is read from the app's assets; null if it cannot be loaded. */
    public static Typeface loadTypeface(Context context, String path) {
        try {
            // A path naming an existing file is loaded from disk; anything else is taken as an
            // asset path.
            if (new File(path).isFile()) {
                return Typeface.createFromFile(path);
            }
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
