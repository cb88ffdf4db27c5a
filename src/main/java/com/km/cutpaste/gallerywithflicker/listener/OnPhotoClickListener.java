package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.PhotoItem;

/**
 * Told which Flickr search hit was tapped.
 */
public interface OnPhotoClickListener {
    /**
     * The hit's id and owner, set after construction, make its page address.
     */
    void onPhotoClick(PhotoItem photo);
}
