package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One picture of a blend (the background or a pasted cut): a bitmap drawn scaled about its centre.
 */
public class BlendLayer {
    private final Bitmap bitmap;
    private final RectF bounds = new RectF();
    private float centerX, centerY;
    private float scaleX = 1f, scaleY = 1f;
    private boolean placed;

    public BlendLayer(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isPlaced() {
        return placed;
    }

    public void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
        placed = true;
    }

    public void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    private RectF getBounds() {
        float halfWidth = bitmap.getWidth() * scaleX / 2;
        float halfHeight = bitmap.getHeight() * scaleY / 2;
        bounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        return bounds;
    }
}
