package com.km.cutpaste.stickerview;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished freehand stroke on the sticker canvas: its path and the copy of the brush paint,
 * which already holds the stroke's size and colour.
 */
public class BrushStroke
{
    private final Path path;
    private final Paint paint;

    /**
     * brushSize and color are not stored, so the paint passed in must already hold them. It is
     * kept as given, not copied.
     */
    public BrushStroke(Path path, int brushSize, int color, Paint paint)
    {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath()
    {
        return this.path;
    }

    public Paint getPaint()
    {
        return this.paint;
    }
}
