package com.cutphotoeditor.cutpaste.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters for photos: each returns a new bitmap of the same size, keeps transparency and
 * leaves the given bitmap as it was.
 */
public class ImageFilters {

    public static Bitmap grayscale(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return filter(source, matrix);
    }

    /** Brown tones. */
    public static Bitmap sepia(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // Applied after the saturation step: a grey of 100 becomes red 120, green 105, blue 85.
        matrix.postConcat(tone(1.0f, 0.85f, 0.65f, 20));
        return filter(source, matrix);
    }

    /** Faded colours, soft contrast and a yellowed cast. */
    public static Bitmap oldPhoto(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.3f);
        // Keeps 30% of the colour, scales the channels down and lifts them by 45, so blacks become
        // a dull yellow-brown.
        matrix.postConcat(tone(0.75f, 0.7f, 0.55f, 45));
        return filter(source, matrix);
    }

    /** Cool blue tones. */
    public static Bitmap tint(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // A grey of 100 becomes red 70, green 90, blue 110.
        matrix.postConcat(tone(0.6f, 0.8f, 1.0f, 10));
        return filter(source, matrix);
    }

    /** Scales red, green and blue and adds a brightness offset (0-255). */
    private static ColorMatrix tone(float red, float green, float blue, float offset) {
        // The alpha row passes alpha through unchanged, so transparent pixels stay transparent.
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static Bitmap filter(Bitmap source, ColorMatrix matrix) {
        // A new ARGB_8888 bitmap, so the source is never drawn on and keeps its alpha.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawn through the colour filter at (0, 0) with no scaling, so pixels match one for one.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
