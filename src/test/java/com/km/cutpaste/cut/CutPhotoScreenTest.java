/*
 * Robolectric tests that drive the cut screen through an AppDriver, with native graphics so
 * bitmaps are really drawn. Each test calls start, which writes a 300x300 white photo with a blue
 * square from 100 to 200, opens CutPhotoScreen on it and keeps its CutPhotoView. The test then
 * taps a cut mode and drags outlines given in photo coordinates, which at and square convert to
 * view points. It cuts and reads back the saved PNG, choosing the file with lastCut. The pixel
 * helper maps photo points onto the view-size cut, so every check is written in the photo's 0..300
 * space.
 */
package com.km.cutpaste.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.common.CutPhotoConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** The photo: 300x300 white with a blue square from 100 to 200; the cut is saved at view size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoScreenTest {
    /**
     * The square's exact colour; checks compare pixels with it for equality, so the cut must carry
     * the photo's colour unchanged.
     */
    private static final int BLUE = Color.rgb(30, 136, 229);
    private final AppDriver driver = new AppDriver();
    private CutPhotoView view;

    @Test
    public void freeFormCutKeepsWhatIsDrawnAroundAndMakesTheRestTransparent() throws IOException {
        start(false);
        driver.tap("imageButtonIcExactCut");
        // The outline runs at 90 and 210 in photo space, 10 pixels around the square, so x=95 lies
        // inside it on white and x=80 lies outside.
        driver.drag(view, square(90, 210));
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");

        // After Done, the driver is expected to hold no open screen.
        assertTrue(driver.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cutphotosaved),
                ShadowToast.getTextOfLatestToast());
        Bitmap cut = BitmapFactory.decodeFile(lastCut().getPath());
        assertEquals(BLUE, pixel(cut, 150, 150));
        assertEquals(Color.WHITE, pixel(cut, 95, 150));
        assertEquals(0, Color.alpha(pixel(cut, 80, 150)));
        assertEquals(0, Color.alpha(pixel(cut, 5, 5)));
    }

    @Test
    public void circleAndSquareCutAsTheirShapes() throws IOException {
        start(false);
        driver.tap("imageButtonIcCircleCut");
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");
        // The circle starts in the middle, 180 wide: from 60 to 240.
        Bitmap circle = BitmapFactory.decodeFile(lastCut().getPath());
        assertEquals(BLUE, pixel(circle, 150, 150));
        // At x=150, y=65 lies inside the circle, which spans 60..240, but above the square, so it
        // is white. At 70,70 the distance from the centre is about 113, which is more than the 90
        // radius, so that point is transparent.
        assertEquals(Color.WHITE, pixel(circle, 150, 65));
        assertEquals(0, Color.alpha(pixel(circle, 70, 70)));

        start(false);
        driver.tap("imageButtonIcSquareCut");
        // Both drags move 30 photo pixels toward the top left: one starts at the middle, the other
        // at 210,210. The checks then bound the kept square between 25 and 35 at its left and top,
        // and between 175 and 185 at its bottom.
        driver.drag(view, new float[][] {at(150, 150), at(120, 120)});
        driver.drag(view, new float[][] {at(210, 210), at(180, 180)});
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");
        Bitmap square = BitmapFactory.decodeFile(lastCut().getPath());
        assertEquals(Color.WHITE, pixel(square, 35, 35));
        assertEquals(BLUE, pixel(square, 175, 175));
        assertEquals(0, Color.alpha(pixel(square, 25, 100)));
        assertEquals(0, Color.alpha(pixel(square, 100, 185)));
    }

    @Test
    public void smartCutFollowsTheShapesEdgeAndOpensTheCutViewer() throws IOException {
        start(false);
        driver.tap("imageButtonIcSmartCut");
        // The outline lies 5 photo pixels outside the square on every side, so the edge finding
        // has to pull it in.
        driver.drag(view, square(95, 205));
        driver.tap("fab_button_cut");

        assertTrue(driver.top() instanceof CutPhotoViewerScreen);
        Bitmap cut = BitmapFactory.decodeFile(driver.top().getIntent().getStringExtra("imgPath"));
        // Starting left at the width and right at 0 makes a row with no opaque pixel give a
        // negative width, which fails the check.
        int left = cut.getWidth();
        int right = 0;
        for (int x = 0; x < cut.getWidth(); x++) {
            // Only pixels more than half opaque count, so a soft, partly transparent border does
            // not widen the measured span.
            if (Color.alpha(cut.getPixel(x, cut.getHeight() / 2)) > 128) {
                left = Math.min(left, x);
                right = Math.max(right, x + 1);
            }
        }
        // The outline was drawn 5 photo pixels outside the square; the cut is the square alone.
        assertEquals(view.imageBounds.width() * 100 / 300f, right - left, 2);
        assertEquals(0, Color.alpha(cut.getPixel(2, cut.getHeight() / 2)));
    }

    @Test
    public void calledForAResultItFinishesWithThePathOfTheSavedCut() throws IOException {
        // Passing true for the result flag makes the screen finish with the saved path instead of
        // opening another screen.
        start(true);
        driver.tap("imageButtonIcSquareCut");
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");

        AppDriver.Finished finished = driver.finishedOf(CutPhotoScreen.class);
        assertEquals(Activity.RESULT_OK, finished.resultCode);
        String path = finished.data.getStringExtra("path");
        assertEquals(lastCut().getPath(), path);
        assertEquals(BLUE, pixel(BitmapFactory.decodeFile(path), 150, 150));
        // For example, a cut at .../Cut/1000_trimmed.png gives .../AdvanceCut/1000.png. The test
        // then expects 1000_cropped.png and 1000_original.png beside it.
        String pair = path.replace("/Cut/", "/AdvanceCut/").replace("_trimmed", "");
        assertTrue(new File(pair.replace(".png", "_cropped.png")).exists());
        assertTrue(new File(pair.replace(".png", "_original.png")).exists());
    }

    @Test
    public void aSmartCutThatFindsNothingEndsWithAMessage() throws IOException {
        start(false);
        // No outline is drawn, so the smart cut has nothing to follow.
        driver.tap("imageButtonIcSmartCut");
        driver.tap("fab_button_cut");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_small_area_to_cut),
                ShadowToast.getTextOfLatestToast());
        // The test expects only a toast: no dialog is shown and the screen stays open.
        assertNull(driver.shownDialog());
        assertFalse(driver.top().isFinishing());
    }

    private void start(boolean resultReturn) throws IOException {
        Bitmap bitmap = AppDriver.plain(300, 300, Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        new Canvas(bitmap).drawRect(100, 100, 200, 200, paint);
        File photo = AppDriver.savePng(new File(AppDriver.storage(), "photo.png"), bitmap);
        // The permission is granted before the screen starts, so the screen can write its cuts to
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), CutPhotoScreen.class)
                .putExtra("url", photo.getPath()).putExtra("result_return", resultReturn));
        // The view under id sticker is the CutPhotoView whose imageBounds the coordinate helpers
        // read.
        view = screen.findViewById(R.id.sticker);
    }

    /** A photo point in view coordinates. */
    private float[] at(float x, float y) {
        // The scale assumes the photo is fitted evenly. If the bounds are 600 wide at left 0,
        // photo x=150 becomes view x=300.
        float scale = view.imageBounds.width() / 300f;
        return new float[] {view.imageBounds.left + x * scale, view.imageBounds.top + y * scale};
    }

    private float[][] square(float from, float to) {
        // The fifth point sits one pixel below the first, so the stroke ends just short of where
        // it began.
        return new float[][] {at(from, from), at(to, from), at(to, to), at(from, to), at(from, from + 1)};
    }

    /** The pixel of the saved view-size cut at a photo point. */
    private int pixel(Bitmap cut, int x, int y) {
        // The cast truncates. With a 600-wide cut, photo x=95 gives column 190.
        float scale = cut.getWidth() / 300f;
        return cut.getPixel((int) (x * scale), (int) (y * scale));
    }

    private static File lastCut() {
        // Files are sorted by modification time, oldest first, so the last one is the newest cut.
        // An empty folder makes the index -1 and throws.
        File[] cuts = new File(CutPhotoConstants.cutFolderPath).listFiles();
        Arrays.sort(cuts, Comparator.comparingLong(File::lastModified));
        return cuts[cuts.length - 1];
    }
}
