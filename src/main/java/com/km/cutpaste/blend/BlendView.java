package com.km.cutpaste.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The blend canvas: the background layer and the pasted cuts drawn in the destination rect, the
 * cuts tinted with the blend colour. One finger moves the cut it touches, two fingers scale it.
 */
public class BlendView extends View {
    private final ArrayList<BlendLayer> layers = new ArrayList<>();
    private final ArrayList<BlendLayer> stickers = new ArrayList<>();
    private final Rect destRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private BlendLayer touched;
    private float lastX, lastY;
    private float startDistance, startScaleX, startScaleY;

    public BlendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public void addSticker(Bitmap bitmap) {
        stickers.add(new BlendLayer(bitmap, getResources()));
    }

    public void addLayer(BlendLayer layer) {
        layers.add(layer);
    }

    public void removeLayer(BlendLayer layer) {
        layers.remove(layer);
    }

    /**
     * Takes the whole view, at its present size, as the destination rect again.
     */
    public void reset() {
        destRect.set(0, 0, getWidth(), getHeight());
        touched = null;
    }

    public Rect getDestRect() {
        return destRect;
    }

    /**
     * Centres the layers in the rect, and puts each cut not placed yet (every cut when replace is
     * true) in its middle, shrunk to fit into two thirds of it.
     */
    public void initLayers(Context context, boolean replace, RectF rect) {
        for (BlendLayer layer : layers) {
            layer.moveTo(rect.centerX(), rect.centerY());
        }
        for (BlendLayer sticker : stickers) {
            if (replace || !sticker.isPlaced()) {
                float scale = Math.min(1f, Math.min(rect.width() * 2 / 3 / sticker.getWidth(),
                        rect.height() * 2 / 3 / sticker.getHeight()));
                sticker.setScaleX(scale);
                sticker.setScaleY(scale);
                sticker.moveTo(rect.centerX(), rect.centerY());
            }
        }
    }

    /**
     * The cuts take on the colour at half strength, keeping their own transparency.
     */
    public void setColor(int color) {
        stickerPaint.setColorFilter(new PorterDuffColorFilter((color & 0x00FFFFFF) | 0x80000000,
                PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(destRect);
        for (BlendLayer layer : layers) {
            layer.draw(canvas, paint);
        }
        for (BlendLayer sticker : stickers) {
            sticker.draw(canvas, stickerPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost cut under the finger is the one that follows it.
                touched = null;
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        touched = stickers.get(i);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touched != null) {
                    startDistance = distance(event);
                    startScaleX = touched.getScaleX();
                    startScaleY = touched.getScaleY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float ratio = distance(event) / startDistance;
                    touched.setScaleX(startScaleX * ratio);
                    touched.setScaleY(startScaleY * ratio);
                } else {
                    touched.moveBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays on goes on moving the cut from where it is.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
