package com.km.cutpaste.gallerywithflicker.listener;

/**
 * Told the picker's result: the chosen file (with its licence page for a Flickr photo), or, when a
 * premium background is tapped by a person who has not paid, isPremium true.
 */
public interface GalleryResultCallback {
    /**
     * When isPremium is true, no file was chosen, so filePath and licenceLink carry no pick.
     */
    void onGalleryResult(String filePath, String licenceLink, boolean isPremium);
}
