/*
 * Tests the blend screen: moving a cut, recolouring it with the colour picker, pasting a second
 * cut from the strip, and saving for sharing, then reading the saved PNG's pixels. A second test
 * opens a gallery photo as a sticker and checks that its file is not left open. The static cuts
 * helper is shared with other tests and fills the cut folder with timestamped square cuts of given
 * colours.
 */
package com.km.cutpaste.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.km.cutpaste.AppDriver;
import com.km.cutpaste.MediaStoreProvider;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.common.CutPhotoConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendScreenTest {
    /**
     * The colour asserted wherever no cut covers the canvas, both on screen and in the saved file.
     */
    private static final int BACKGROUND = 0xFFCE93D8;

    @Test
    public void blendsTheCutMovedAndColouredWithAPastedCutAndSavesItForSharing() {
        File red = cuts(Color.RED, Color.GREEN)[0];
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), BlendScreen.class)
                .putExtra("imgPath", red.getPath()));
        View view = driver.find("sticker");
        // The canvas centre, where the opened cut first shows.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        assertEquals(Color.RED, pixel(view, x, y));
        assertEquals(BACKGROUND, pixel(view, 10, 10));

        // Dragging moves the cut 150 left and 200 up, so the centre shows background afterwards.
        driver.drag(view, new float[][] {{x, y}, {x - 150, y - 200}});
        assertEquals(BACKGROUND, pixel(view, x, y));
        // Blue from the hue strip, then full strength from the square's top right corner.
        driver.tap("imageButtonSelectColor");
        View picker = driver.find("color_picker_view");
        driver.drag(picker, new float[][] {{picker.getWidth() * 0.53f, picker.getHeight() - 10}});
        // A point 1 pixel below the top and 100 in from the right edge falls in the square's top
        // right.
        driver.drag(picker, new float[][] {{picker.getWidth() - 100, 1}});
        driver.dialogButton("positive");
        // The strip's first entry is the newest cut, green, and it is pasted at the centre.
        driver.tap("imageButtonIcPaste");
        driver.tap("iv_photo#0");
        driver.tap("textViewOk");
        assertEquals(View.VISIBLE, driver.find("layoutBottom").getVisibility());
        driver.tap("imageButtonIcSave");

        assertTrue(driver.top() instanceof ShareActivity);
        Bitmap saved = BitmapFactory.decodeFile(driver.top().getIntent().getStringExtra("imageUrl"));
        assertEquals(BACKGROUND, saved.getPixel(10, 10));
        int moved = saved.getPixel(x - 150, y - 200);
        // Ranges rather than exact values: the moved red cut must come out with strong red and
        // blue and little green, and the pasted green one with strong green and blue and little
        // red.
        assertTrue(Integer.toHexString(moved), Color.red(moved) > 100 && Color.green(moved) < 50 && Color.blue(moved) > 100);
        int pasted = saved.getPixel(x, y);
        assertTrue(Integer.toHexString(pasted), Color.red(pasted) < 50 && Color.green(pasted) > 100 && Color.blue(pasted) > 100);
    }

    @Test
    public void aPhotoOpenedAsAStickerShowsAndItsFileIsClosed() throws IOException {
        // Backs MediaStore with a test provider so the gallery can list the saved photo.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = AppDriver.savePng(new File(AppDriver.storage(), "Pictures/Holiday/blue.png"),
                AppDriver.plain(100, 100, Color.BLUE));
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), BlendScreen.class));
        driver.tap("imageViewOpenImage");
        // The first tap opens the gallery's first album and the second picks its photo.
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");

        View view = driver.find("sticker");
        assertEquals(Color.BLUE, pixel(view, view.getWidth() / 2, view.getHeight() / 2));
        // The screen must have closed its stream on the photo once it decoded it.
        assertFalse(AppDriver.isOpen(photo));
    }

    private static int pixel(View view, int x, int y) {
        return AppDriver.draw(view).getPixel(x, y);
    }

    /** Empties the Cut folder, then makes square cuts in those colours, each newer than the one before. */
    public static File[] cuts(int... colors) {
        // Emptying first means the folder holds only these cuts, so the strip's indices are
        // predictable.
        AppDriver.emptyCutFolder();
        File[] files = new File[colors.length];
        long now = System.currentTimeMillis();
        for (int i = 0; i < colors.length; i++) {
            // Named as the cut screen names them: the pictures cached for other tests' cuts are not these.
            try {
                // Names differ by i, so equal timestamps cannot overwrite each other.
                files[i] = AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, (now + i) + "_trimmed.png"),
                        AppDriver.plain(100, 100, colors[i]));
            } catch (IOException e) {
                // Unchecked, so callers such as field initializers need not declare IOException.
                throw new IllegalStateException(e);
            }
            // Spaces the dates a second apart in the past: with two colours, index 0 gets now -
            // 2000 and index 1 gets now - 1000, so later indices are newer.
            files[i].setLastModified(now - (colors.length - i) * 1000L);
        }
        return files;
    }
}
