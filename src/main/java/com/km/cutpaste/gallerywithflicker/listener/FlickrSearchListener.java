package com.km.cutpaste.gallerywithflicker.listener;

/**
 * Told the saved file of the Flickr photo picked and the address of its page.
 */
public interface FlickrSearchListener {
    /**
     * licence holds the address of the photo's page, not licence text.
     */
    void onSearchResult(String path, String licence);
}
