package com.km.cutpaste.gallerywithflicker.utils;

import com.km.cutpaste.gallerywithflicker.bean.TopBackground;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the top backgrounds list in memory once it has been downloaded, so that the picker opened
 * again in the same run shows it without another download; null until then.
 */
public class TopBackgroundCache {
    private static final TopBackgroundCache instance = new TopBackgroundCache();
    /**
     * volatile, so a map set on the loading thread is seen by other threads without locking.
     */
    private volatile HashMap<String, ArrayList<TopBackground>> backgrounds;

    /**
     * There is one instance for the whole process, so the list lasts while the app runs.
     */
    public static TopBackgroundCache getInstance() {
        return instance;
    }

    public HashMap<String, ArrayList<TopBackground>> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(HashMap<String, ArrayList<TopBackground>> backgrounds) {
        this.backgrounds = backgrounds;
    }
}
