/*
 * Robolectric tests, run with native graphics, for the replicate-mirror screen. The first test
 * starts the screen with a half-blue, half-red cut and taps through a mirror effect, a background
 * and save. It then checks that ShareActivity opens on a PNG with a time-stamped name, in the
 * creations folder, whose pixels show the cut and its flipped copy. The second test parses the
 * mirror template asset and checks that each of three types has exactly one entry for each of four
 * landscape backgrounds. Each entry's rectangles must have a known side and fit inside that
 * decoded background.
 */
package com.km.cutpaste.replicatemirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Native graphics makes canvas drawing and getPixel real, which every pixel assertion in this
 * class relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplicateMirrorScreenTest {
    /**
     * Used to build intents and to resolve strings, drawables and assets from the app's own
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mirrorsTheCutOnTheChosenBackgroundAndSavesItForSharing() throws Exception {
        // A cut whose left half is blue and right half red: the mirrored copy shows red on the left.
        Bitmap cut = AppDriver.plain(100, 200, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The rectangle spans x 0 to 50 over the full height of 200, so x 50 to 100 stays red.
        new Canvas(cut).drawRect(0, 0, 50, 200, blue);
        // The PNG goes under AppDriver.storage() so the screen can open it from the path passed as
        // the "path" extra.
        File cutFile = AppDriver.savePng(new File(AppDriver.storage(), "cut.png"), cut);

        // No storage permission yet: save asks for it, and the driver allows as a person would.
        AppDriver driver = new AppDriver();
        driver.start(new Intent(app, ReplicateMirrorScreen.class).putExtra("path", cutFile.getPath()));
        // Each list is opened by its button before an item in it is tapped, and save comes last so
        // the saved picture carries both choices.
        driver.tap("mirrors_fab_btn");
        driver.tap("effect2");
        driver.tap("bgs_fab_btn");
        driver.tap("bg2");
        driver.tap("save_fab_btn");

        assertTrue(driver.top() instanceof ShareActivity);
        // The share screen receives the saved file's path in its "imageUrl" extra.
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        String creations = AppDriver.storage() + app.getString(R.string.image_path);
        // Dropping the last six characters of the image_path string must leave the folder the
        // picture was saved in.
        assertEquals(new File(creations.substring(0, creations.length() - 6)), saved.getParentFile());
        String name = saved.getName();
        assertTrue(name, name.matches("Photo_\\d{14}\\.png"));
        // "Photo_" is six characters, so the substring is the fourteen digits between it and
        // ".png", parsed as year, month, day, hour, minute and second.
        assertNotNull(new SimpleDateFormat("yyyyMMddHHmmss").parse(name.substring(6, name.lastIndexOf('.'))));

        // mirror2 on background 2: the cut at x 20 (height 260 from y 200), the flipped copy ending at x 780.
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // This pixel at y 100 lies above the cut band, which starts at y 200, so it must show
        // background 2's own colour.
        assertEquals(0xFFFFE082, picture.getPixel(400, 100));
        // Kept in shape at height 260, the 100x200 cut becomes 130 wide (scale 1.3). At x 20 it
        // spans 20 to 150, blue to x 85 and red after. The copy ending at 780 spans 650 to 780,
        // red to 715 and blue after. So x 40 and 760 are blue, and 130 and 670 are red.
        assertEquals(Color.BLUE, picture.getPixel(40, 330));
        assertEquals(Color.RED, picture.getPixel(130, 330));
        assertEquals(Color.RED, picture.getPixel(670, 330));
        assertEquals(Color.BLUE, picture.getPixel(760, 330));
    }

    @Test
    public void templateHasEveryTypeOnEveryBackgroundWithinItsPixels() {
        // Every entry in the asset is loaded once, and each type and background pair is then
        // counted against this list.
        ArrayList<MirrorConfig> configs = MirrorConfigParser.parseMirrorsFromAsset(app, "mirror.txt");
        for (String type : new String[] {"mirror1", "mirror2", "mirror3"}) {
            for (int n = 1; n <= 4; n++) {
                String background = "background_" + n + "_landscape";
                // The bounds below are checked against the decoded bitmap's own width and height,
                // not the file's.
                Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(),
                        app.getResources().getIdentifier(background, "drawable", app.getPackageName()));
                int found = 0;
                for (MirrorConfig config : configs) {
                    if (config.type.equals(type) && config.background.equals(background)) {
                        found++;
                        assertTrue(type + " " + background, config.rects.size() > 0);
                        for (MirrorRect rect : config.rects) {
                            // Splitting on single spaces means a doubled space gives an empty
                            // part, which fails the count of four or the parse.
                            String[] p = rect.position.split(" ");
                            assertTrue(rect.type, rect.type.equals("left") || rect.type.equals("right"));
                            assertEquals(rect.position, 4, p.length);
                            // left right top bottom, inside the decoded background
                            assertTrue(rect.position, 0 <= Integer.parseInt(p[0])
                                    && Integer.parseInt(p[0]) < Integer.parseInt(p[1])
                                    && Integer.parseInt(p[1]) <= bitmap.getWidth()
                                    && 0 <= Integer.parseInt(p[2])
                                    && Integer.parseInt(p[2]) < Integer.parseInt(p[3])
                                    && Integer.parseInt(p[3]) <= bitmap.getHeight());
                        }
                    }
                }
                // Exactly one entry per pair: a duplicate makes found 2 and a missing one 0.
                assertEquals(type + " " + background, 1, found);
            }
        }
    }
}
