/*
 * Builds a 300x400 photo, yellow above and green below, and prepares blue cuts through
 * BlendScreenTest.cuts. It opens the smart blend screen on that photo and checks that the licence
 * icon shows. It then pastes the first cut, confirms and saves. The saved picture must keep the
 * photo's colours near its top and bottom edges and show the blue cut at its centre.
 */
package com.km.cutpaste.smartblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.blend.BlendScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartBlendScreenTest {
    @Test
    public void blendsAPastedCutIntoThePickedPhotoAndSavesIt() throws Exception {
        // The photo: yellow above green, which covers the whole view.
        Bitmap photo = AppDriver.plain(300, 400, Color.YELLOW);
        Canvas canvas = new Canvas(photo);
        // The clip limits drawColor to y 200 to 400, so the upper half keeps the yellow fill.
        canvas.clipRect(0, 200, 300, 400);
        canvas.drawColor(Color.GREEN);
        File photoFile = AppDriver.savePng(new File(AppDriver.storage(), "photo.png"), photo);
        BlendScreenTest.cuts(Color.BLUE);

        AppDriver driver = new AppDriver();
        // The photo's path goes in "url". The licence extra is checked only through the licence
        // icon becoming visible.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SmartBlendScreen.class)
                .putExtra("url", photoFile.getPath()).putExtra("licence", "http://127.0.0.1:9/licence"));
        assertEquals(View.VISIBLE, driver.find("imgShowLicence").getVisibility());
        driver.tap("imageButtonIcPaste");
        driver.tap("iv_photo#0");
        driver.tap("textViewOk");
        driver.tap("imageButtonIcSave");

        assertTrue(driver.top() instanceof ShareActivity);
        Bitmap saved = BitmapFactory.decodeFile(driver.top().getIntent().getStringExtra("imageUrl"));
        assertEquals(Color.YELLOW, saved.getPixel(10, 10));
        assertEquals(Color.GREEN, saved.getPixel(10, saved.getHeight() - 10));
        // The pasted cut lies over the picture's centre, so the centre is blue while the edges
        // still show the photo.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
