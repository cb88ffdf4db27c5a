package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.km.cutpaste.textart.TextArtView;

/**
 * A text-art item on the sticker canvas: the styled text drawn once into a bitmap of the view's
 * size, then placed, moved, scaled and turned as the cuts are.
 */
public class ImageItem extends BitmapSticker
{
    public ImageItem(int width, int height, TextArtView view, Resources res)
    {
        super(drawText(width, height, view), res);
    }

    /**
     * The bitmap keeps the view's drawing as it is at this call. Width and height must be
     * positive, or createBitmap throws.
     */
    private static Bitmap drawText(int width, int height, TextArtView view)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
