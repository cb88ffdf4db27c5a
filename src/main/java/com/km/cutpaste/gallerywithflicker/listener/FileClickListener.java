package com.km.cutpaste.gallerywithflicker.listener;

/**
 * Told which photo file was tapped.
 */
public interface FileClickListener {
    /**
     * path is the tapped photo's file path.
     */
    void onFileClicked(String path);
}
