package com.km.cutpaste.stickerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * What the sticker canvases' items share: a bitmap drawn about its centre, scaled and turned, hit
 * where it shows, and moved by the gesture handler's state.
 */
public abstract class CanvasItem
{
    protected final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float centerX;
    private float centerY;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    /** In radians. */
    private float angle;
    private boolean selected;

    CanvasItem(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Sets one scale on both axes and leaves the angle as it is.
     */
    void place(float centerX, float centerY, float scale)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scale;
        this.scaleY = scale;
    }

    /**
     * The point is turned back by the item's angle about its centre, then tested against the
     * scaled bitmap's bounds.
     */
    public boolean containsPoint(float x, float y)
    {
        // Rotating the point by minus the item's angle undoes the draw's turn, so the bounds test
        // runs in the bitmap's own axes. At angle π/2, a point 10 px right of the centre gives px
        // 0 and py -10, so it is tested against the half height.
        double cos = Math.cos(-this.angle);
        double sin = Math.sin(-this.angle);
        float dx = x - this.centerX;
        float dy = y - this.centerY;
        double px = dx * cos - dy * sin;
        double py = dx * sin + dy * cos;
        // Edges count as inside. A 200 px wide bitmap at scaleX 1.5 takes |px| up to 150.
        return Math.abs(px) <= this.bitmap.getWidth() * this.scaleX / 2 && Math.abs(py) <= this.bitmap.getHeight() * this.scaleY / 2;
    }

    /**
     * The uniform scale, or X and Y apart when the state says so.
     */
    public boolean applyState(ImageSticker.ItemInfoListener state)
    {
        this.centerX = state.getX();
        this.centerY = state.getY();
        // With updateScaleXY off, both axes take the uniform scale, so an item stretched earlier
        // goes back to even proportions.
        this.scaleX = state.updateScaleXY ? state.getScaleX() : state.getScale();
        this.scaleY = state.updateScaleXY ? state.getScaleY() : state.getScale();
        this.angle = state.getAngle();
        // Always true.
        return true;
    }

    public void draw(Canvas canvas)
    {
        // Save and restore keep this item's transform out of the next item's draw.
        canvas.save();
        // The bitmap is scaled, then turned, then moved to the centre. Swapping these would turn
        // it about the canvas origin.
        canvas.translate(this.centerX, this.centerY);
        // Canvas.rotate takes degrees, while angle is kept in radians.
        canvas.rotate((float) Math.toDegrees(this.angle));
        canvas.scale(this.scaleX, this.scaleY);
        // Drawing at minus half the size puts the bitmap's centre on the translated origin.
        canvas.drawBitmap(this.bitmap, -this.bitmap.getWidth() / 2.0F, -this.bitmap.getHeight() / 2.0F, this.paint);
        canvas.restore();
    }

    public float getCenterX()
    {
        return this.centerX;
    }

    public float getCenterY()
    {
        return this.centerY;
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

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
