/*
 * A Robolectric test of the cut viewer's edit path. It writes a 100x100 red cut with the _trimmed
 * name in the Cut folder under storage, opens CutPhotoViewerScreen on it and taps Edit. In the
 * editor it erases a stroke across the middle, checks undo and redo on the erased bitmap, applies
 * an effect and saves from the menu. It then expects the editor to finish with RESULT_OK and the
 * file to be rewritten at the same size, keeping the erased hole and the changed colour. Finally,
 * the viewer's ImageView must show the saved cut.
 */
package com.km.cutpaste.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.advanceedit.EraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoViewerScreenTest {
    @Test
    public void refinesTheCutWithTheEraserAndAnEffectAndShowsTheSavedCut() throws IOException {
        File cut = AppDriver.savePng(new File(AppDriver.storage(), "sampleapps/PhotoCutPaste/Cut/1000_trimmed.png"),
                AppDriver.plain(100, 100, Color.RED));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver();
        Activity viewer = driver.start(new Intent(RuntimeEnvironment.getApplication(), CutPhotoViewerScreen.class)
                .putExtra("imgPath", cut.getPath()));
        driver.tap("button_edit");
        EraseView eraseView = (EraseView) driver.find("sticker");
        // The stroke runs in view coordinates from the left edge to the right edge along the
        // middle row, crossing bitmap pixel 50,50.
        driver.drag(eraseView, new float[][] {{0, eraseView.getHeight() / 2f}, {eraseView.getWidth(), eraseView.getHeight() / 2f}});
        assertEquals(0, Color.alpha(eraseView.getErasedBitmap().getPixel(50, 50)));
        // Undo must restore the red pixel exactly. Redo then erases it again, and the later check
        // on the saved file relies on that.
        driver.tap("imageViewUndo");
        assertEquals(Color.RED, eraseView.getErasedBitmap().getPixel(50, 50));
        driver.tap("imageViewRedo");

        driver.tap("img_effect");
        // The third entry of the effects strip is tapped. The checks below need it only to change
        // the red and leave red equal to green.
        driver.tap(((ViewGroup) driver.find("effectsLayout")).getChildAt(2));
        driver.menu("action_save");

        assertEquals(Activity.RESULT_OK, driver.finishedOf(AdvanceEditScreen.class).resultCode);
        Bitmap saved = BitmapFactory.decodeFile(cut.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        // This pixel is 30 rows above the stroke, where the test expects the cut to stay opaque.
        int kept = saved.getPixel(50, 20);
        assertEquals(255, Color.alpha(kept));
        assertNotEquals(Color.RED, kept);
        assertEquals(Color.red(kept), Color.green(kept));
        // The viewer is still open under the editor, and its image must already show the erased
        // middle.
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageViewCut)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(50, 50)));
    }
}
