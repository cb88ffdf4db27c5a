package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.Photo;

/**
 * Told which top background was tapped.
 */
public interface PathPhotoClickListener {
    /**
     * photo holds only a file name; its set's baseUrl completes the address.
     */
    void onPhotoClicked(Photo photo);
}
