/*
 * A Robolectric test of the filter screen on a 60x40 photo of one non-gray colour. It taps each
 * entry of the filters strip in turn and reads the pixel at 30,20 from the shown image through
 * shown. A set of seen colours makes the first four filters each give a new colour, with the first
 * one giving gray. The fifth entry must restore the original colour. It then applies the third
 * filter again, saves, and expects a ShareActivity whose PNG in the Creations folder holds that
 * same colour.
 */
package com.km.cutpaste.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void eachFilterChangesThePhotoAndSaveSharesTheFilteredPng() throws IOException {
        // The channels differ, so a gray filter has to change the colour visibly.
        int colour = Color.rgb(30, 120, 200);
        File file = AppDriver.savePng(new File(AppDriver.storage(), "photo.png"), AppDriver.plain(60, 40, colour));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("url", file.getPath()));
        LinearLayout filters = (LinearLayout) driver.find("filtersLayout");

        driver.tap(filters.getChildAt(0));
        int gray = shown();
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        Set<Integer> seen = new HashSet<>();
        seen.add(colour);
        // Set.add returns false for a colour already seen, so every filter must differ from the
        // photo and from each of the filters before it.
        assertTrue(seen.add(gray));
        for (int i = 1; i < 4; i++) {
            driver.tap(filters.getChildAt(i));
            assertTrue(seen.add(shown()));
        }
        driver.tap(filters.getChildAt(4));
        assertEquals(colour, shown());
        driver.tap(filters.getChildAt(2));
        int sepia = shown();
        driver.tap("save");

        assertTrue(driver.top() instanceof ShareActivity);
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        assertEquals(new File(AppDriver.storage(), "sampleapps/PhotoCutPaste/Creations"), saved.getParentFile());
        // The saved pixel must equal the one shown on screen, so the save writes the filtered
        // image.
        assertEquals(sepia, BitmapFactory.decodeFile(saved.getPath()).getPixel(30, 20));
    }

    private int shown() {
        // Pixel 30,20 is the middle of the 60x40 photo.
        return ((BitmapDrawable) ((ImageView) driver.find("imageview_filter")).getDrawable()).getBitmap().getPixel(30, 20);
    }
}
