/*
 * Checks the list of saved cuts: it shows the newest cut first and routes a tap to the cut viewer,
 * the blend screen or the mirror screen depending on the intent flag. It also checks that the
 * thumbnails, and the paste strip of the blend screen, render with no active network. The fixture
 * comes from BlendScreenTest.cuts, made when the test instance is built.
 */
package com.km.cutpaste.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.km.cutpaste.AppDriver;
import com.km.cutpaste.blend.BlendScreen;
import com.km.cutpaste.blend.BlendScreenTest;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.replicatemirror.ReplicateMirrorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Two cuts: red, and blue, the newer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoListViewerScreenTest {
    /**
     * cuts[0] is red and older, cuts[1] blue and newer, so with newest first iv_photo#0 shows blue
     * and iv_photo#1 shows red.
     */
    private final File[] cuts = BlendScreenTest.cuts(Color.RED, Color.BLUE);

    @Test
    public void listsCutsNewestFirstAndOpensTheViewerTheMirrorOrBlendByHowItWasOpened() {
        AppDriver driver = open(new Intent());
        // Row 1 is the older red cut, so the viewer must receive cuts[0]'s path under imgPath.
        driver.tap("iv_photo#1");
        assertTrue(driver.top() instanceof CutPhotoViewerScreen);
        assertEquals(cuts[0].getPath(), driver.top().getIntent().getStringExtra("imgPath"));

        driver = open(new Intent().putExtra("isBlend", true));
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof BlendScreen);
        assertEquals(cuts[1].getPath(), driver.top().getIntent().getStringExtra("imgPath"));
        // Opening blend leaves the list screen running, while opening the mirror screen finishes
        // it, as the non-null check below shows.
        assertNull(driver.finishedOf(CutPhotoListViewerScreen.class));

        driver = open(new Intent().putExtra("isMirror", true));
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof ReplicateMirrorScreen);
        // The mirror screen takes the cut under the extra "path" rather than "imgPath".
        assertEquals(cuts[1].getPath(), driver.top().getIntent().getStringExtra("path"));
        assertNotNull(driver.finishedOf(CutPhotoListViewerScreen.class));
    }

    @Test
    public void showsTheCutsWithoutANetworkAsDoesTheStripOfCutsToPaste() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for offline; thumbnails are local files and must still
        // draw.
        shadowOf(network).setActiveNetworkInfo(null);
        AppDriver driver = open(new Intent().putExtra("isBlend", true));
        assertEquals(Color.BLUE, middle(driver.find("iv_photo#0")));

        driver.tap("iv_photo#0");
        // The paste strip on the blend screen must list the same cuts in the same newest-first
        // order.
        driver.tap("imageButtonIcPaste");
        assertEquals(Color.BLUE, middle(driver.find("iv_photo#0")));
        assertEquals(Color.RED, middle(driver.find("iv_photo#1")));
    }

    private static AppDriver open(Intent intent) {
        AppDriver driver = new AppDriver();
        driver.start(intent.setClass(RuntimeEnvironment.getApplication(), CutPhotoListViewerScreen.class));
        return driver;
    }

    private static int middle(View view) {
        // Renders the view offscreen and samples its centre pixel, where a square thumbnail shows
        // its colour.
        return AppDriver.draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
