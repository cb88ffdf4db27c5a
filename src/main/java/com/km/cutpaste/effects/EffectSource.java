package com.km.cutpaste.effects;

import android.graphics.Bitmap;

/**
 * The image the refine screen's next effect starts from.
 */
public class EffectSource {
    public static Bitmap sourceBitmap;
}
