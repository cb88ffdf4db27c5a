package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A cut or a sticker on the sticker canvas, drawn above the photos.
 */
public class BitmapSticker extends CanvasItem
{
    public BitmapSticker(Bitmap bitmap, Resources res)
    {
        super(bitmap);
    }

    /**
     * Places the sticker at its own size with its top-left corner on the point.
     */
    public void applyEffect(Resources res, int[] topLeft)
    {
        // The centre lies half the bitmap's size from the corner: a 400x300 bitmap at 340,450 is
        // centred at 540,600.
        place(topLeft[0] + this.bitmap.getWidth() / 2.0F, topLeft[1] + this.bitmap.getHeight() / 2.0F, 1.0F);
    }
}
