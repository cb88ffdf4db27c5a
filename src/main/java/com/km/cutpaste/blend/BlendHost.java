package com.km.cutpaste.blend;

/**
 * What BlendFragment asks of its screen: to offer the saved cuts when paste is tapped.
 */
public interface BlendHost {
    void onPasteClicked();
}
