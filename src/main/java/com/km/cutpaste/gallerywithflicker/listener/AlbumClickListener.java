package com.km.cutpaste.gallerywithflicker.listener;

import com.km.cutpaste.gallerywithflicker.bean.Album;

/**
 * Told which album was tapped.
 */
public interface AlbumClickListener {
    /**
     * Receives the album itself, with its id, name and cover path.
     */
    void onAlbumClick(Album album);
}
