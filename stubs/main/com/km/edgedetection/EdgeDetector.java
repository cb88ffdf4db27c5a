// Stands in for the maker's edge-detection library (com.km.edgedetection), which is not served:
// a small working smart cut that moves the drawn outline onto the strongest nearby edges.
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts a bitmap along an outline, after moving each point of the outline to the strongest edge
 * (Sobel gradient) within a few pixels of it.
 */
public class EdgeDetector {
    /** How far, in pixels, a point of the outline may move to reach an edge. */
    private static final int REACH = 10;
    /** Gradients below this (Sobel on 0..255 grey) are no edge. */
    private static final int MIN_EDGE = 64;
    private static final float STEP = 2f;

    /**
     * Returns the part of source inside the outline (moved onto the edges), transparent outside,
     * cropped to crop; null when crop holds nothing of source.
     */
    public static Bitmap cutAlongEdges(Bitmap source, Path edgePath, Rect crop) {
        Rect area = new Rect(crop);
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        Rect search = new Rect(area.left - REACH - 1, area.top - REACH - 1, area.right + REACH + 1,
                area.bottom + REACH + 1);
        search.intersect(0, 0, source.getWidth(), source.getHeight());
        int[] gradient = sobel(source, search);

        Path snapped = new Path();
        PathMeasure measure = new PathMeasure(edgePath, true);
        float[] pos = new float[2];
        do {
            float length = measure.getLength();
            for (float d = 0; d < length; d += STEP) {
                measure.getPosTan(d, pos, null);
                float[] point = strongestEdge(gradient, search, pos[0], pos[1]);
                if (d == 0) {
                    snapped.moveTo(point[0], point[1]);
                } else {
                    snapped.lineTo(point[0], point[1]);
                }
            }
            snapped.close();
        } while (measure.nextContour());

        Bitmap result = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-area.left, -area.top);
        canvas.drawPath(snapped, new Paint(Paint.ANTI_ALIAS_FLAG));
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** The Sobel gradient size of the grey image, for each pixel of the area (row by row). */
    private static int[] sobel(Bitmap source, Rect area) {
        int w = area.width();
        int h = area.height();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, area.left, area.top, w, h);
        int[] grey = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
                    * Color.alpha(c) / 255;
        }
        int[] gradient = new int[w * h];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int gx = grey[i - w + 1] + 2 * grey[i + 1] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - 1] - grey[i + w - 1];
                int gy = grey[i + w - 1] + 2 * grey[i + w] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - w] - grey[i - w + 1];
                gradient[i] = (int) Math.sqrt(gx * gx + gy * gy);
            }
        }
        return gradient;
    }

    /**
     * Finds the strongest edge pixel within REACH pixels of (x, y) (the nearest wins a tie) and
     * returns the middle of the edge's ridge on the line from (x, y) through it: a sharp edge
     * lights the pixels on both of its sides, and the cut goes between them. Without an edge the
     * point stays where it is.
     */
    private static float[] strongestEdge(int[] gradient, Rect area, float x, float y) {
        int bestValue = MIN_EDGE - 1;
        float bestDistance = 0;
        float dx = 0;
        float dy = 0;
        for (int oy = -REACH; oy <= REACH; oy++) {
            for (int ox = -REACH; ox <= REACH; ox++) {
                float distance = (float) Math.hypot(ox, oy);
                int value = gradientAt(gradient, area, x + ox, y + oy);
                if (distance <= REACH && (value > bestValue || value == bestValue && distance < bestDistance)) {
                    bestValue = value;
                    bestDistance = distance;
                    dx = ox;
                    dy = oy;
                }
            }
        }
        if (bestValue < MIN_EDGE) {
            return new float[] {x, y};
        }
        if (bestDistance > 0) {
            dx /= bestDistance;
            dy /= bestDistance;
        }
        float low = bestDistance;
        float high = bestDistance;
        while (low > bestDistance - REACH && gradientAt(gradient, area, x + dx * (low - 1), y + dy * (low - 1)) * 10 >= bestValue * 9) {
            low--;
        }
        while (high < bestDistance + REACH && gradientAt(gradient, area, x + dx * (high + 1), y + dy * (high + 1)) * 10 >= bestValue * 9) {
            high++;
        }
        float t = (low + high) / 2f;
        return new float[] {x + dx * t, y + dy * t};
    }

    /** The gradient at the pixel holding (x, y), or -1 outside the area. */
    private static int gradientAt(int[] gradient, Rect area, float x, float y) {
        int ix = (int) Math.floor(x) - area.left;
        int iy = (int) Math.floor(y) - area.top;
        if (ix < 0 || iy < 0 || ix >= area.width() || iy >= area.height()) {
            return -1;
        }
        return gradient[iy * area.width() + ix];
    }
}
