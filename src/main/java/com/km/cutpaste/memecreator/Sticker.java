package com.km.cutpaste.memecreator;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * An item on the meme canvas as StickerViewMeme handles it: hit by a touch, moved, scaled and
 * turned by the gesture handler's state, with a select and an edit spot of its own.
 */
public interface Sticker {
    boolean containsPoint(float x, float y);

    float getCenterX();

    float getCenterY();

    /**
     * Scale and angle, together with the centre, give the item's place on the canvas.
     */
    float getScaleX();

    float getScaleY();

    float getAngle();

    boolean applyTransform(ImageSticker.ItemInfoListener renderer);

    /**
     * isSelectHit and isEditHit test the item's own select and edit spots; containsPoint tests the
     * whole item.
     */
    boolean isSelectHit(float x, float y);

    boolean isEditHit(float x, float y);
}
