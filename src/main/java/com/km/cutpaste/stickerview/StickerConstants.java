/*
 * Shared storage paths and drawable resource id arrays used for sticker textures and their picker
 * icons.
 */
package com.km.cutpaste.stickerview;

import android.os.Environment;

import com.cutphotoeditor.cutpaste.util.R;

import java.io.File;

public class StickerConstants {
    /**
     * DCIM public folder plus "Effects", computed once when the class loads.
     */
    public static final String effectsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+File.separator+"Effects";
    /**
     * Folder under the external storage root, also fixed at class load.
     */
    public static final String cutDirectory= Environment.getExternalStorageDirectory() + File.separator + "photostudio" + File.separator + "PhotoBlendCollage" + File.separator + "Cut";

    /**
     * Ten texture drawables in order 1 to 10.
     */
    public static int[] textureResIds = new int[]{R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
            R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10};

    /**
     * The texture list with a camera icon in front, so iconResIds[i + 1] matches textureResIds[i];
     * both arrays are public and can be changed by callers.
     */
    public static int[] iconResIds = new int[] {R.drawable.ic_camera, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
            R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10};

}
