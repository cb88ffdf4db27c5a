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

import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerGestureHandler;

import java.util.ArrayList;

/**
 * The blend canvas: the background layer and the pasted cuts drawn in the destination rect, the
 * cuts tinted with the blend colour. Through the gesture handler one finger moves the cut it
 * touches, two fingers scale it.
 */
public class BlendView extends View implements StickerGestureHandler.StickerListener {
    private final ArrayList<BlendLayer> layers = new ArrayList<>();
    private final ArrayList<BitmapSticker> stickers = new ArrayList<>();
    private final Rect destRect = new Rect();
    private final Paint stickerPaint = new Paint();
    private final StickerGestureHandler touchHandler = new StickerGestureHandler(this);

    public BlendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    /**
     * A new cut comes in the middle of the view, at its own size.
     */
    public void addSticker(Bitmap bitmap) {
        BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
        sticker.applyEffect(getResources(), new int[] {(getWidth() - bitmap.getWidth()) / 2,
                (getHeight() - bitmap.getHeight()) / 2});
        stickers.add(sticker);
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
    }

    public Rect getDestRect() {
        return destRect;
    }

    /**
     * Centres the layers in the rect; the cuts stay where they are (the one caller never asks to
     * replace them).
     */
    public void initLayers(Context context, boolean replace, RectF rect) {
        for (BlendLayer layer : layers) {
            layer.moveTo(rect.centerX(), rect.centerY());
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
            layer.draw(canvas);
        }
        // The cuts are drawn together on a layer that takes the colour as it is laid on.
        canvas.saveLayer(null, stickerPaint);
        for (BitmapSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        canvas.restore();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /**
     * The topmost cut under the fingers is the one that follows them.
     */
    @Override
    public Object findItemAt(StickerGestureHandler.StickerAction action) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).containsPoint(action.getX(), action.getY())) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public void moveToTop(Object item, StickerGestureHandler.StickerAction action) {
        if (item != null) {
            stickers.remove(item);
            stickers.add((BitmapSticker) item);
            invalidate();
        }
    }

    @Override
    public void fillItemState(Object item, ImageSticker.ItemInfoListener state) {
        BitmapSticker sticker = (BitmapSticker) item;
        state.set(sticker.getCenterX(), sticker.getCenterY(), true, sticker.getScaleX(), false,
                sticker.getScaleX(), sticker.getScaleY(), false, sticker.getAngle());
    }

    @Override
    public boolean applyItemInfo(Object item, ImageSticker.ItemInfoListener state, StickerGestureHandler.StickerAction action) {
        invalidate();
        return ((BitmapSticker) item).applyState(state);
    }

    @Override
    public void onItemTapped(Object item, StickerGestureHandler.StickerAction action) {
    }
}
