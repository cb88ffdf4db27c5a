/*
 * Robolectric tests of the paste screen. start writes a green 300x200 background and 60x60 cuts of
 * the given colours into the cut folder, with each cut's time later than now and than the one
 * before. It then opens PasteActivity on the background and records the canvas view and its
 * centre. The pixel helper draws that view into a fresh bitmap to read what is shown. Drags with
 * one point act as taps on the canvas. The tests cover stacking and moving cuts, saving for
 * sharing, deleting a cut by tapping it, and reloading the strip after a cut made with Cut+.
 */
package com.km.cutpaste.paste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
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
public class PasteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private View canvas;
    private int cx;
    private int cy;

    @Test
    public void pastesTwoCutsOnTheBackgroundMovesOneAndSavesItForSharing() throws Exception {
        // The strip lists the newest cut first: blue, then red.
        start(Color.RED, Color.BLUE);
        // Before any cut is chosen, the centre shows the background.
        assertEquals(Color.GREEN, pixel(cx, cy));

        // The tap on iv_photo#1 places red and the tap on iv_photo#0 places blue. Blue is placed
        // last and covers the centre.
        driver.tap("iv_photo#1");
        driver.tap("iv_photo#0");
        assertEquals(Color.BLUE, pixel(cx, cy));
        // The drag starts on blue, the top cut, and moves it 100 left and 50 down, leaving red at
        // the centre.
        driver.drag(canvas, new float[][] {{cx, cy}, {cx - 100, cy + 50}});
        driver.tap("textViewOk");

        assertTrue(driver.top() instanceof ShareActivity);
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        String creations = AppDriver.storage() + app.getString(R.string.image_path);
        // The expected folder is the creations path with its last six characters dropped.
        assertEquals(new File(creations.substring(0, creations.length() - 6)), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // A point 80 to the right of the centre lies beyond the 60-wide red cut there, so the
        // background shows.
        assertEquals(Color.GREEN, png.getPixel(cx + 80, cy));
        assertEquals(Color.RED, png.getPixel(cx, cy));
        assertEquals(Color.BLUE, png.getPixel(cx - 100, cy + 50));
    }

    @Test
    public void aTapOnACutOffersToDeleteItButATapOnThePhotoDoesNot() throws Exception {
        start(Color.RED);
        driver.tap("iv_photo#0");
        // A single point acts as a tap. At 150 right of the centre it hits only the photo, so no
        // dialog may open.
        driver.drag(canvas, new float[][] {{cx + 150, cy}});
        assertNull(driver.shownDialog());

        driver.drag(canvas, new float[][] {{cx, cy}});
        // Confirming the dialog removes the red cut, so the centre shows green again.
        driver.dialogButton("positive");
        assertEquals(Color.GREEN, pixel(cx, cy));
    }

    /** A cut made with Cut+ joins a new strip; the reload leaves the list of the strip shown meanwhile alone. */
    @Test
    public void aCutMadeWithCutPlusJoinsTheStripAndTheReloadLeavesTheShownListAlone() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(Color.RED);
        // The adapter is kept, so the test can check later that reloading replaces it rather than
        // changing it.
        RecyclerView.Adapter<?> shown = ((RecyclerView) driver.find("list")).getAdapter();
        int cuts = shown.getItemCount();
        driver.tap("imageview_add_cut");
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        driver.tap("imageButtonIcSquareCut");
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");

        assertTrue(driver.top() instanceof PasteActivity);
        assertEquals(cuts + 1, ((RecyclerView) driver.find("list")).getAdapter().getItemCount());
        // The kept adapter still reports its old count, so the reload built a new list.
        assertEquals(cuts, shown.getItemCount());
    }

    /**
     * A green 300x200 photo as the background and 60x60 cuts of the colours, each newer than the
     * last and than any cut already saved.
     */
    private void start(int... cutColours) throws IOException {
        File photo = AppDriver.savePng(new File(AppDriver.storage(), "photo.png"), AppDriver.plain(300, 200, Color.GREEN));
        for (int i = 0; i < cutColours.length; i++) {
            File cut = AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, "paste" + i + ".png"),
                    AppDriver.plain(60, 60, cutColours[i]));
            // Each cut is 1,000,000 ms later than the one before: i=0 adds 1,000,000 and i=1 adds
            // 2,000,000. The last colour given is therefore newest and is listed first.
            cut.setLastModified(System.currentTimeMillis() + 1000000L * (i + 1));
        }
        driver.start(new Intent(app, PasteActivity.class).putExtra("url", photo.getPath()));
        canvas = driver.find("sticker");
        // The centre is taken after start, once the view has its laid-out size.
        cx = canvas.getWidth() / 2;
        cy = canvas.getHeight() / 2;
    }

    private int pixel(int x, int y) {
        // A fresh bitmap the size of the view is drawn each call, so the result reflects the
        // current state.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
