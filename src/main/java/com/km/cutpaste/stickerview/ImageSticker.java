package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * A photo on the sticker canvas (a background or a shape), drawn under the cuts and text.
 */
public class ImageSticker extends CanvasItem
{
    private String imagePath;

    public ImageSticker(Bitmap bitmap, Resources res)
    {
        super(bitmap);
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    /**
     * Fits the photo into the screen.
     */
    public void fit(Resources res)
    {
        DisplayMetrics metrics = res.getDisplayMetrics();
        fit(res, new RectF(0, 0, metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Fits the whole photo into the rect, centred, keeping its aspect.
     */
    public void fit(Resources res, RectF rect)
    {
        // The smaller ratio keeps the whole photo inside. A 400×200 photo in a 1080×1920 rect gets
        // min(2.7, 9.6) = 2.7, so it shows at 1080×540.
        float scale = Math.min(rect.width() / this.bitmap.getWidth(), rect.height() / this.bitmap.getHeight());
        // The angle is kept; only centre and scale change.
        place(rect.centerX(), rect.centerY(), scale);
    }

    /**
     * Places the photo at its own size with its centre on the point.
     */
    public void applyEffect(Resources res, int[] centre)
    {
        // centre holds x at index 0 and y at index 1.
        place(centre[0], centre[1], 1.0F);
    }

    /**
     * An item's place, scale and angle, as the gesture handler reads it from a canvas item and
     * hands the new one back. Angles are in radians.
     */
    public static class ItemInfoListener
    {
        private float x;
        private float y;
        private float scale;
        private float scaleX;
        private float scaleY;
        private float angle;
        /**
         * These flags are read directly by the handler and CanvasItem. They say which of scale,
         * scaleX/scaleY and angle a gesture may change.
         */
        boolean updateScale;
        boolean updateScaleXY;
        boolean updateAngle;

        /**
         * Every value is stored whatever its flag says. The flags only steer how the values are
         * used.
         */
        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle)
        {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getX()
        {
            return this.x;
        }

        public float getY()
        {
            return this.y;
        }

        public float getScale()
        {
            return this.scale;
        }

        public float getScaleX()
        {
            return this.scaleX;
        }

        public float getScaleY()
        {
            return this.scaleY;
        }

        public float getAngle()
        {
            return this.angle;
        }
    }
}
