package com.km.cropperlibrary;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's cropper library's result holder: the cropper leaves the cropped
 * picture here, where its caller reads it once the cropper has finished.
 */
public class CropperResult {
    public static Bitmap croppedBitmap;
}
