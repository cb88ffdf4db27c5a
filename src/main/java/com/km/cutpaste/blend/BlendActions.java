package com.km.cutpaste.blend;

/**
 * What BlendFragment tells its screen: a new cut came back from the cut screen.
 */
public interface BlendActions {
    void onCutImageReturned();
}
