/*
 * Robolectric tests of the meme screen. In the main test, a green PNG is placed in a gallery album
 * and picked through the media store provider, and the meme view is drawn with AppDriver.draw.
 * Captions are checked by counting rows that hold a white pixel with whiteRows. Each of the four
 * styles must draw differently from the ones before, and style 1 must draw as it did at first.
 * Saving must open a ShareActivity on a PNG in the folder above image_path, with captions only in
 * the top and bottom eighths. A second test saves with no photo and expects a toast.
 */
package com.km.cutpaste.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.MediaStoreProvider;
import com.km.cutpaste.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeCreatorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @Test
    public void aPickedPhotoWithTwoCaptionsInEachStyleIsSavedForSharing() throws Exception {
        // A plain green photo in an album of the gallery.
        AppDriver.savePng(new File(AppDriver.storage(), "Pictures/Memes/photo.png"), AppDriver.plain(300, 200, Color.GREEN));
        // The provider is registered so the picker can list the album just written.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(new Intent(app, MemeCreatorActivity.class));
        driver.tap("photo");
        // The first tap opens the Memes album and the second picks its photo.
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        View meme = driver.find("meme_view");
        Bitmap photo = AppDriver.draw(meme);
        assertEquals(Color.GREEN, photo.getPixel(meme.getWidth() / 2, meme.getHeight() / 2));
        // No caption has been typed yet, so no row of the drawn view may hold pure white.
        assertEquals(0, whiteRows(photo));

        driver.type("edittext_top_caption", "TOP");
        driver.type("edittext_bottom_caption", "BOTTOM");
        List<Bitmap> shown = new ArrayList<>();
        shown.add(AppDriver.draw(meme));
        assertTrue(whiteRows(shown.get(0)) > 0);
        for (String style : new String[] {"style_2", "style_3", "style_4"}) {
            driver.tap(style);
            Bitmap now = AppDriver.draw(meme);
            for (Bitmap before : shown) {
                // Each new style must differ from every earlier drawing, not only from the
                // previous one.
                assertFalse(style, now.sameAs(before));
            }
            shown.add(now);
        }
        driver.tap("style_1");
        // Going back to style 1 must reproduce the first drawing exactly.
        assertTrue(AppDriver.draw(meme).sameAs(shown.get(0)));

        driver.tap("save");
        assertTrue(driver.top() instanceof ShareActivity);
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        String creations = AppDriver.storage() + app.getString(R.string.image_path);
        assertEquals(new File(creations).getParentFile(), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Style 1: the photo, fitted to the canvas's width, with white captions on its top and
        // bottom, and none in between.
        assertEquals(meme.getWidth(), png.getWidth());
        assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // With a 400-pixel-high PNG the band is 50 rows. The top 50 and bottom 50 rows must hold
        // white, and the middle 300 rows none.
        int band = png.getHeight() / 8;
        assertTrue(whiteRows(Bitmap.createBitmap(png, 0, 0, png.getWidth(), band)) > 0);
        assertEquals(0, whiteRows(Bitmap.createBitmap(png, 0, band, png.getWidth(), png.getHeight() - 2 * band)));
        assertTrue(whiteRows(Bitmap.createBitmap(png, 0, png.getHeight() - band, png.getWidth(), band)) > 0);
    }

    @Test
    public void saveBeforeAPhotoIsPickedSavesNothing() {
        driver.start(new Intent(app, MemeCreatorActivity.class));
        driver.tap("save");
        // The screen stays on top because saving was refused.
        assertTrue(driver.top() instanceof MemeCreatorActivity);
        assertEquals(app.getString(R.string.toast_msg_nothing_to_save), ShadowToast.getTextOfLatestToast());
    }

    /** The rows that hold a white pixel. */
    private static int whiteRows(Bitmap bitmap) {
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pure opaque white counts. The break stops after the first hit, so each row
                // is counted once.
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }
}
