package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * The background of a blend: a photo drawn under the cuts, scaled by the fragment and centred by
 * the view.
 */
public class BlendLayer extends ImageSticker {
    private final ItemInfoListener state = new ItemInfoListener();

    public BlendLayer(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setScaleX(float scaleX) {
        place(getCenterX(), getCenterY(), scaleX, getScaleY());
    }

    public void setScaleY(float scaleY) {
        place(getCenterX(), getCenterY(), getScaleX(), scaleY);
    }

    /**
     * Puts the layer's centre on the point, keeping its scale.
     */
    public void moveTo(float x, float y) {
        place(x, y, getScaleX(), getScaleY());
    }

    private void place(float x, float y, float scaleX, float scaleY) {
        state.set(x, y, false, 0, true, scaleX, scaleY, false, getAngle());
        applyState(state);
    }
}
