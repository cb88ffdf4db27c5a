package com.km.cutpaste.stickerview;

import android.view.MotionEvent;

/**
 * The multi-touch handler of the sticker canvases. One finger moves the item under it; two fingers
 * move it with their midpoint, scale it with their distance and turn it with their angle; a touch
 * that lifts near where it went down, with no second finger, is a tap. The canvas finds the item,
 * fills an ImageSticker.ItemInfoListener with its state, and applies the new state.
 */
public class StickerGestureHandler
{
    /** How far (px) a finger may wander and still make a tap. */
    private static final float TAP_SLOP = 20.0F;
    /** Two fingers nearer than this (px) give no scale or angle. */
    private static final float MIN_SPAN = 10.0F;

    private final StickerListener listener;
    private final StickerAction touch = new StickerAction();
    private final ImageSticker.ItemInfoListener start = new ImageSticker.ItemInfoListener();
    private final ImageSticker.ItemInfoListener state = new ImageSticker.ItemInfoListener();
    private Object item;
    private float startX;
    private float startY;
    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private float startAngle;
    private float downX;
    private float downY;
    private boolean tap;

    public StickerGestureHandler(StickerListener listener)
    {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // A lifting second finger is left out, so the fingers still down carry on from where they are.
        this.touch.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // findItemAt may give null. The drag then moves nothing, but a tap is still
                // reported, with a null item.
                this.item = this.listener.findItemAt(this.touch);
                this.listener.moveToTop(this.item, this.touch);
                this.downX = this.touch.getX();
                this.downY = this.touch.getY();
                // A touch starts as a tap until a second finger or a move past TAP_SLOP ends it.
                this.tap = true;
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Any change in the finger count ends the tap and re-anchors. The item then
                // carries on from where it is, instead of jumping to the new midpoint or span.
                this.tap = false;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is taken from the fingers' midpoint at the down, not from each finger.
                if (Math.hypot(this.touch.getX() - this.downX, this.touch.getY() - this.downY) > TAP_SLOP)
                    this.tap = false;
                move();
                break;
            case MotionEvent.ACTION_UP:
                // A null item tells the canvas that the touch has ended.
                this.listener.moveToTop(null, this.touch);
                if (this.tap)
                    this.listener.onItemTapped(this.item, this.touch);
                // With no item, a stray later MOVE does nothing.
                this.item = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.listener.moveToTop(null, this.touch);
                this.item = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes the item's state and the fingers as they are now as the start of the move.
     */
    private void anchor()
    {
        if (this.item == null)
            return;
        this.listener.fillItemState(this.item, this.start);
        this.startX = this.touch.getX();
        this.startY = this.touch.getY();
        // With one finger the span fields keep stale values. They are read only with two fingers,
        // and every change in count calls anchor again first.
        if (this.touch.getPointerCount() >= 2)
        {
            // Only the first two fingers set span and angle. A third one shifts only the midpoint.
            float dx = this.touch.getXs()[1] - this.touch.getXs()[0];
            float dy = this.touch.getYs()[1] - this.touch.getYs()[0];
            this.startSpan = (float) Math.hypot(dx, dy);
            this.startSpanX = Math.abs(dx);
            this.startSpanY = Math.abs(dy);
            this.startAngle = (float) Math.atan2(dy, dx);
        }
    }

    private void move()
    {
        if (this.item == null)
            return;
        float scale = this.start.getScale();
        float scaleX = this.start.getScaleX();
        float scaleY = this.start.getScaleY();
        float angle = this.start.getAngle();
        // Without MIN_SPAN, fingers starting 2 px apart would turn a small move into a huge scale
        // or a jumpy angle.
        if (this.touch.getPointerCount() >= 2 && this.startSpan >= MIN_SPAN)
        {
            float dx = this.touch.getXs()[1] - this.touch.getXs()[0];
            float dy = this.touch.getYs()[1] - this.touch.getYs()[0];
            if (this.start.updateScale)
                scale *= (float) Math.hypot(dx, dy) / this.startSpan;
            // Each axis scales with the fingers' spread along it, where they started apart on it.
            if (this.start.updateScaleXY && this.startSpanX >= MIN_SPAN)
                scaleX *= Math.abs(dx) / this.startSpanX;
            if (this.start.updateScaleXY && this.startSpanY >= MIN_SPAN)
                scaleY *= Math.abs(dy) / this.startSpanY;
            if (this.start.updateAngle)
                angle += (float) Math.atan2(dy, dx) - this.startAngle;
        }
        // The item moves by the midpoint's shift from the anchor, so the offset between the
        // fingers and the item's centre stays.
        this.state.set(this.start.getX() + this.touch.getX() - this.startX, this.start.getY() + this.touch.getY() - this.startY,
                this.start.updateScale, scale, this.start.updateScaleXY, scaleX, scaleY, this.start.updateAngle, angle);
        // The listener's return value is not used.
        this.listener.applyItemInfo(this.item, this.state, this.touch);
    }

    /**
     * The fingers of one touch event as the handler reports them to its listener: their points,
     * touch sizes, and their midpoint as getX and getY.
     */
    public static class StickerAction
    {
        private float[] xs = new float[0];
        private float[] ys = new float[0];
        private float[] sizes = new float[0];
        private float x;
        private float y;
        private boolean down;

        private void set(MotionEvent event, int skip)
        {
            // The lifting pointer is left out. ACTION_POINTER_UP always has two or more pointers,
            // so count is at least 1. With three fingers and the second lifting, count is 2 and
            // i=1 is skipped.
            int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
            this.xs = new float[count];
            this.ys = new float[count];
            this.sizes = new float[count];
            this.x = 0;
            this.y = 0;
            for (int i = 0, j = 0; i < event.getPointerCount(); i++)
            {
                if (i == skip)
                    continue;
                this.xs[j] = event.getX(i);
                this.ys[j] = event.getY(i);
                this.sizes[j] = event.getSize(i);
                // Summing each point over count builds the mean, so getX and getY are the midpoint
                // of the fingers that remain.
                this.x += this.xs[j] / count;
                this.y += this.ys[j] / count;
                j++;
            }
            int action = event.getActionMasked();
            // On UP and CANCEL the last finger's point is still reported, but isDown is false.
            this.down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /**
         * The arrays are cloned, so the copy does not follow later writes into the other's arrays.
         */
        public void set(StickerAction other)
        {
            this.xs = other.xs.clone();
            this.ys = other.ys.clone();
            this.sizes = other.sizes.clone();
            this.x = other.x;
            this.y = other.y;
            this.down = other.down;
        }

        public float getX()
        {
            return this.x;
        }

        public float getY()
        {
            return this.y;
        }

        public boolean isDown()
        {
            return this.down;
        }

        /**
         * This is the live array, not a copy.
         */
        public float[] getXs()
        {
            return this.xs;
        }

        public float[] getYs()
        {
            return this.ys;
        }

        public float[] getSizes()
        {
            return this.sizes;
        }

        public int getPointerCount()
        {
            // This count leaves out a finger that is lifting in this event.
            return this.xs.length;
        }
    }

    /**
     * The canvas side: finds the item under a touch, brings it to the top, gives and takes its
     * state, and hears taps (the item is null for a tap on no item).
     */
    public interface StickerListener
    {
        Object findItemAt(StickerAction action);

        void moveToTop(Object item, StickerAction action);

        void fillItemState(Object item, ImageSticker.ItemInfoListener state);

        boolean applyItemInfo(Object item, ImageSticker.ItemInfoListener state, StickerAction action);

        void onItemTapped(Object item, StickerAction action);
    }
}
