/*
 * Keeps the working cut as a mutable bitmap drawn through a matrix that fits it into the view and
 * then applies the pan and zoom; the inverse matrix turns each touch into image pixels. By the
 * mode flags, touches go to panning and pinching, a brush stroke or a colour fill, and do nothing
 * in effect mode. Every edit first puts a full copy on a bounded undo list; strokes, fills,
 * clean-up, undo and redo mark the view edited and redraw it. Until setBitmaps runs the image is
 * null, and touches and drawing do nothing.
 */
package com.km.cutpaste.advanceedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.effects.EffectSource;

import java.util.ArrayList;

/**
 * The refine screen's canvas: shows the cut fitted into the view and edits it with the finger.
 * The erase brush clears pixels, the restore brush paints them back from the original photo,
 * auto mode clears the touched area of similar colour, clean-up drops small leftover specks and
 * zoom mode pans and pinches. Effects replace the image; every change can be undone and redone.
 * While a brush is down, a magnifier shows the spot under the finger (a setting).
 */
public class EraseView extends View {

    /**
     * onEraseIdle is sent when a brush stroke ends and onAutoRemoverComplete after each auto-mode
     * tap; each goes to its own listener field, so one object may be set as both.
     */
    public interface LoadListener {
        void onEraseIdle();

        void onAutoRemoverComplete();
    }

    /**
     * Each undo entry is a full ARGB copy of the image: a 1000 x 1000 cut takes 4 MB per entry,
     * about 40 MB with the list full.
     */
    private static final int MAX_UNDO = 10;

    private Bitmap image;
    /**
     * The same size as the image: the restore brush samples it at the very pixel coordinates it
     * paints.
     */
    private Bitmap original;
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();

    /**
     * fitMatrix maps image pixels into the view, zoomMatrix holds the pan and pinch in view
     * coordinates, drawMatrix is the two combined, and inverseMatrix maps a screen point back to
     * an image pixel.
     */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint originalPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int brushSize = 50;
    private float tolerance;
    private boolean zoom;
    private boolean effectMode;
    private boolean adderMode;
    private boolean autoMode;
    private boolean edited;
    /** The image changed since the effects' starting image was taken. */
    private boolean changedSinceEffects;

    private LoadListener loadListener;
    private LoadListener autoRemoverListener;

    private boolean brushDown;
    private float lastX, lastY;
    private float touchX, touchY;
    private float pinchDistance;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalPaint.setAlpha(90);

        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);

        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeJoin(Paint.Join.ROUND);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(Color.WHITE);
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setOnAutoRemoverCompleteListener(LoadListener listener) {
        autoRemoverListener = listener;
    }

    /** The cut to edit, and the photo it was cut from (the same size) or null. */
    public void setBitmaps(Bitmap primary, Bitmap secondary) {
        // A mutable copy, because the brushes and fills draw into it; the caller's bitmap is left
        // as it was.
        image = primary.copy(Bitmap.Config.ARGB_8888, true);
        setOriginalBmp(secondary);
        resetEdits();
        takeEffectsStart();
        zoomMatrix.reset();
        updateMatrix();
    }

    /** The photo the restore brush paints from; null turns the restore brush off. */
    public void setOriginalBmp(Bitmap bitmap) {
        original = bitmap;
        // The shader has no local matrix, so it lies in image coordinates: a stroke drawn on the
        // image copies the photo's pixel at the same place, and CLAMP repeats edge pixels beyond
        // its bounds.
        restorePaint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    /** Shows an effect's result in place of the image (a copy of it: the effects keep theirs). */
    public void setEffectBitmap(Bitmap bitmap) {
        // Saved first, so one undo brings back the image from before the effect. changed() is not
        // called, so neither edited nor changedSinceEffects is set, and the next
        // setEffectMode(true) keeps the effects' start.
        saveForUndo();
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateMatrix();
    }

    /** The image as edited, the size of the cut that was set. */
    public Bitmap getErasedBitmap() {
        return image;
    }

    /** Forgets the edits that could be undone or redone; the image stays as it is. */
    public void resetEdits() {
        recycleAll(undoList);
        recycleAll(redoList);
    }

    /** Lets go of the images the effects keep between steps. */
    public void clearCache() {
        CutPhotoConstants.previewBitmap = null;
        CutPhotoConstants.maskBitmap = null;
        EffectSource.sourceBitmap = null;
    }

    public void release() {
        resetEdits();
        clearCache();
        image = null;
        original = null;
        restorePaint.setShader(null);
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isEdited() {
        return edited;
    }

    /** Brush diameter in screen pixels. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** Auto mode's colour tolerance: the largest difference of red, green or blue (0-255). */
    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /** In effect mode touches do nothing; entering it takes the image as the effects' start. */
    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        // Retaken only when the image changed, so switching into effect mode again without edits
        // keeps the same start.
        if (effectMode && changedSinceEffects) {
            takeEffectsStart();
        }
    }

    public void setAdderMode(boolean adderMode) {
        this.adderMode = adderMode;
        invalidate();
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void undo() {
        if (!undoList.isEmpty()) {
            redoList.add(image);
            image = undoList.remove(undoList.size() - 1);
            changed();
        }
    }

    public void redo() {
        if (!redoList.isEmpty()) {
            undoList.add(image);
            image = redoList.remove(redoList.size() - 1);
            changed();
        }
    }

    /** Clears every patch of visible pixels smaller than tolerance x tolerance pixels. */
    public void cleanUp(int tolerance) {
        if (image == null) {
            return;
        }
        // Saved before the scan, even when no patch turns out small enough to clear.
        saveForUndo();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[pixels.length];
        // Used as a queue: next walks it while size grows. Each pixel is marked seen before it is
        // added, so it enters at most once and the array never overflows.
        int[] patch = new int[pixels.length];
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || Color.alpha(pixels[start]) == 0) {
                continue;
            }
            seen[start] = true;
            patch[0] = start;
            int size = 1;
            for (int next = 0; next < size; next++) {
                int x = patch[next] % width;
                int y = patch[next] / width;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                            int n = ny * width + nx;
                            if (!seen[n] && Color.alpha(pixels[n]) != 0) {
                                seen[n] = true;
                                patch[size++] = n;
                            }
                        }
                    }
                }
            }
            // The parameter, not the auto-mode field: with 4, patches of fewer than 16 pixels are
            // cleared; with 0 none are, since every patch has at least one pixel.
            if (size < tolerance * tolerance) {
                for (int i = 0; i < size; i++) {
                    pixels[patch[i]] = Color.TRANSPARENT;
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        changed();
    }

    /** Clears the touched pixel and the pixels joined to it whose colour is within the tolerance. */
    private void removeSimilarColour(int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every candidate is compared with this touched colour, not with its neighbour, so the
        // fill cannot drift along a gradual change of colour.
        int target = pixels[y * width + x];
        if (Color.alpha(target) == 0) {
            return;
        }
        // Depth-first with an array stack; seen is set on push, so each pixel is pushed once and
        // the stack fits in pixels.length.
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int top = 0;
        stack[top++] = y * width + x;
        seen[y * width + x] = true;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (top > 0) {
            int i = stack[--top];
            // Cleared when popped; a neighbour is tested only while unseen, so never yet cleared,
            // and is compared in its own colour.
            pixels[i] = Color.TRANSPARENT;
            for (int[] step : steps) {
                int nx = i % width + step[0];
                int ny = i / width + step[1];
                if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                    int n = ny * width + nx;
                    if (!seen[n] && isSimilar(pixels[n], target)) {
                        seen[n] = true;
                        stack[top++] = n;
                    }
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Transparent pixels never match, so cleared areas stop the fill. With tolerance 30 and target
     * (200, 100, 50), (225, 80, 70) matches but (235, 100, 50) does not, as 35 > 30. Alpha beyond
     * zero is not compared.
     */
    private boolean isSimilar(int colour, int target) {
        return Color.alpha(colour) != 0
                && Math.abs(Color.red(colour) - Color.red(target)) <= tolerance
                && Math.abs(Color.green(colour) - Color.green(target)) <= tolerance
                && Math.abs(Color.blue(colour) - Color.blue(target)) <= tolerance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || effectMode) {
            return false;
        }
        if (zoom) {
            return onZoomTouch(event);
        }
        if (adderMode && original == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // From screen coordinates into image pixels, so strokes land on the pixel under the finger
        // at any zoom.
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One undo entry per touch-down, covering the whole stroke or the single auto-mode
                // fill.
                saveForUndo();
                if (autoMode) {
                    removeSimilarColour((int) point[0], (int) point[1]);
                    changed();
                    if (autoRemoverListener != null) {
                        autoRemoverListener.onAutoRemoverComplete();
                    }
                    return true;
                }
                brushDown = true;
                paintBrush(point[0], point[1], point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (brushDown) {
                    paintBrush(lastX, lastY, point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (brushDown) {
                    brushDown = false;
                    if (loadListener != null) {
                        loadListener.onEraseIdle();
                    }
                }
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        touchX = event.getX();
        touchY = event.getY();
        changed();
        return true;
    }

    /** One finger pans, two pinch. */
    private boolean onZoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The reference spacing for the pinch; each move scales by its ratio to it.
                pinchDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (event.getPointerCount() > 1) {
                    x = (event.getX(0) + event.getX(1)) / 2;
                    y = (event.getY(0) + event.getY(1)) / 2;
                    // Incremental: fingers going from 200 to 220 px apart scale by 1.1 about their
                    // midpoint, then 220 becomes the reference for the next move.
                    float scale = distance(event) / pinchDistance;
                    zoomMatrix.postScale(scale, scale, x, y);
                    pinchDistance = distance(event);
                }
                // Pans by how far the finger, or the midpoint of two, moved since the last event;
                // a one-finger down falls to the default case and sets that starting point.
                zoomMatrix.postTranslate(x - touchX, y - touchY);
                updateMatrix();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The touch point moves to the finger that stays; the early return skips the
                // update below, which would take pointer 0 or a midpoint including the lifting
                // finger.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(stays);
                touchY = event.getY(stays);
                return true;
            default:
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        if (event.getPointerCount() > 1) {
            touchX = (event.getX(0) + event.getX(1)) / 2;
            touchY = (event.getY(0) + event.getY(1)) / 2;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** A stroke of the erase or the restore brush, in image pixels. */
    private void paintBrush(float fromX, float fromY, float toX, float toY) {
        Paint paint = adderMode ? restorePaint : erasePaint;
        // Converts the screen diameter to image pixels: with a 2000 px wide cut fitted into a 1000
        // px view the inverse scale is 2, so a 50 px brush strokes 100 image pixels.
        paint.setStrokeWidth(inverseMatrix.mapRadius(brushSize));
        Canvas canvas = new Canvas(image);
        // A touch-down covers no distance; with the round cap, drawPoint makes a dot the width of
        // the brush.
        if (fromX == toX && fromY == toY) {
            canvas.drawPoint(toX, toY, paint);
        } else {
            canvas.drawLine(fromX, fromY, toX, toY, paint);
        }
    }

    private void saveForUndo() {
        undoList.add(image.copy(Bitmap.Config.ARGB_8888, true));
        if (undoList.size() > MAX_UNDO) {
            undoList.remove(0).recycle();
        }
        recycleAll(redoList);
    }

    private void changed() {
        edited = true;
        changedSinceEffects = true;
        invalidate();
    }

    /** The effects start from (and "Original" goes back to) the image as it is now. */
    private void takeEffectsStart() {
        CutPhotoConstants.previewBitmap = image.copy(Bitmap.Config.ARGB_8888, false);
        EffectSource.sourceBitmap = null;
        changedSinceEffects = false;
    }

    private static void recycleAll(ArrayList<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is redone whenever the view gets a new size.
        updateMatrix();
    }

    /** Fits the image into the view, then applies the zoom. */
    private void updateMatrix() {
        if (image != null) {
            fitMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            drawMatrix.set(fitMatrix);
            // The zoom is applied after the fit, so it works in view coordinates, where the pinch
            // centre and the pan deltas are measured.
            drawMatrix.postConcat(zoomMatrix);
            drawMatrix.invert(inverseMatrix);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        if (adderMode && original != null) {
            canvas.drawBitmap(original, drawMatrix, originalPaint);
        }
        canvas.drawBitmap(image, drawMatrix, bitmapPaint);
        if (brushDown && AppPreferences.isAdvanceMagnifyEnabled(getContext())) {
            drawMagnifier(canvas);
        }
    }

    /** A circle in a top corner away from the finger showing the spot under it at twice the size. */
    private void drawMagnifier(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        // Placed on the side away from the finger: in a 1080 x 1920 view the radius is 180, so a
        // finger on the left half puts the centre at (890, 190).
        float centerX = touchX < getWidth() / 2f ? getWidth() - radius - 10 : radius + 10;
        float centerY = radius + 10;
        Path circle = new Path();
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.GRAY);
        // Applied to points in reverse order: the point under the finger moves to the origin,
        // doubles in size and lands on the circle's centre.
        canvas.translate(centerX, centerY);
        canvas.scale(2, 2);
        canvas.translate(-touchX, -touchY);
        canvas.drawBitmap(image, drawMatrix, bitmapPaint);
        canvas.restore();
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        // brushSize is the brush's diameter on screen; doubled by the magnifier it spans a circle
        // of this radius, so the ring outlines the brush.
        canvas.drawCircle(centerX, centerY, brushSize, ringPaint);
    }
}
