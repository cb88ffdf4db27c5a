package com.km.cutpaste.covercreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cropperlibrary.CropperResult;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.MediaStoreProvider;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.textart.AddTextScreen;

import org.junit.After;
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
public class CoverCreationScreenTest {
    /**
     * The photo's base colour; the texture, cropped from the photo's yellow upper left, shows it
     * too.
     */
    private static final int YELLOW = Color.rgb(255, 214, 0);
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private final File cut = new File(CutPhotoConstants.cutFolderPath, "cover.png");

    @After
    public void forget() {
        AddTextScreen.textArtView = null;
        CropperResult.croppedBitmap = null;
        cut.delete();
    }

    @Test
    public void makesAFacebookCoverOfAPhotoACutTextAndATextureCroppedFromThePhotoAndSavesIt() throws IOException {
        View canvas = addThePhotoAndTheCut();
        // The canvas has the cover's aspect on this 540 pixel wide screen; k takes cover pixels to it.
        float k = canvas.getWidth() / 828f;
        assertEquals(315 * k, canvas.getHeight(), 1);
        // Moves the cut from the cover's centre (414,157) to x = 100, where check() expects red.
        driver.drag(canvas, new float[][] {{414 * k, 157 * k}, {100 * k, 157 * k}});
        driver.tap("textViewOk");
        driver.tap("imageViewAddText");
        driver.type("editText_text", "Hi");
        driver.tap("button_done");
        // This moves the selected text 100 cover pixels down even though the touch starts away
        // from it, from (414,157) to (414,257). check() counts dark pixels in a box round that
        // point.
        driver.drag(canvas, new float[][] {{700 * k, 157 * k}, {700 * k, 257 * k}});
        // The texture: the photo's upper left part, the crop rectangle moved there.
        driver.tap("imageViewShowTool");
        driver.tap("imageViewTexture");
        driver.tap("circularImageView#0");
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        View cropper = driver.find("cropper_view");
        // The crop rectangle's centre goes to (0,0), keeping the photo's upper left. The blue
        // square sits lower right, so the texture stays yellow.
        driver.drag(cropper, new float[][] {{cropper.getWidth() / 2f, cropper.getHeight() / 2f}, {0, 0}});
        driver.tap("cropper_done");
        driver.tap("textViewOk");
        // The canvas is scaled to cover size so the same checks hold for the view and for the
        // saved file.
        check(Bitmap.createScaledBitmap(AppDriver.draw(canvas), 828, 315, true));

        driver.menu("action_save");
        assertTrue(driver.top() instanceof ShareActivity);
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        String creations = AppDriver.storage() + app.getString(R.string.image_path);
        assertEquals(new File(creations.substring(0, creations.length() - 6)), saved.getParentFile());
        check(BitmapFactory.decodeFile(saved.getPath()));
    }

    /** An effect for the selected cut, one of two over a photo, goes to that cut. */
    @Test
    public void anEffectGoesToTheSelectedCut() throws IOException {
        StickerViewCoverCreation canvas = (StickerViewCoverCreation) addThePhotoAndTheCut();
        // A second tap on the strip's first cut adds it to the canvas again.
        driver.tap("iv_photo#0");
        driver.tap("textViewOk");
        // The photo, then the two cuts; the first cut is selected.
        BitmapSticker selected = (BitmapSticker) canvas.getImages().get(1);
        BitmapSticker other = (BitmapSticker) canvas.getImages().get(2);
        float otherX = other.getCenterX();
        selected.setSelected(true);

        // The 60 px cut's centre (30,30) moves by the offsets {10,20} to (40,50). The other cut
        // must not move.
        canvas.applyEffectToSticker(app, false, new int[] {10, 20});
        assertEquals(40, selected.getCenterX(), 0.01);
        assertEquals(50, selected.getCenterY(), 0.01);
        assertEquals(otherX, other.getCenterX(), 0.01);
    }

    /** A Facebook cover with the gallery's photo and the strip's cut on it; returns its canvas. */
    private View addThePhotoAndTheCut() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The newest cut, first in the strip (the cut folder may hold other tests' cuts).
        AppDriver.savePng(cut, plain(60, 60, Color.RED, 0, 0))
                .setLastModified(System.currentTimeMillis() + 100000000L);
        // A yellow photo with a blue square in its lower right quarter.
        AppDriver.savePng(new File(AppDriver.storage(), "Camera/photo.png"), plain(240, 160, YELLOW, Color.BLUE, 80));
        driver.start(new Intent(app, CoverCreationScreen.class)
                .putExtra("title", "Facebook").putExtra("width", 828).putExtra("height", 315));
        // Drawn once, as on a device before anyone taps: the canvas learns its bounds when drawn.
        driver.draw();

        driver.tap("imageViewShowTool");
        driver.tap("imageViewOpenImage");
        // The gallery's first album, Camera, then its photo.
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        driver.tap("imageViewShowTool");
        driver.tap("imageViewCutPhoto");
        driver.tap("iv_photo#0");
        return driver.find("sticker");
    }

    /** Texture in the corners, the photo's blue square, the red cut, and dark text moved down. */
    private static void check(Bitmap cover) {
        assertEquals(828, cover.getWidth());
        assertEquals(315, cover.getHeight());
        assertEquals(YELLOW, cover.getPixel(5, 5));
        assertEquals(YELLOW, cover.getPixel(822, 309));
        assertEquals(Color.BLUE, cover.getPixel(494, 180));
        assertEquals(Color.RED, cover.getPixel(100, 157));
        int dark = 0;
        for (int x = 300; x < 528; x++) {
            for (int y = 217; y < 297; y++) {
                // Yellow, the blue square and the red cut each have red or blue at 80 or above, so
                // only dark text is counted.
                dark += Color.red(cover.getPixel(x, y)) < 80 && Color.blue(cover.getPixel(x, y)) < 80 ? 1 : 0;
            }
        }
        assertTrue("the text shows", dark > 50);
    }

    /** One colour, with a square of another colour in the lower right corner. */
    private static Bitmap plain(int width, int height, int colour, int square, int size) {
        Bitmap bitmap = AppDriver.plain(width, height, colour);
        if (size > 0) {
            Canvas canvas = new Canvas(bitmap);
            // The clip limits drawColor to the lower right size-by-size square.
            canvas.clipRect(width - size, height - size, width, height);
            canvas.drawColor(square);
        }
        return bitmap;
    }
}
