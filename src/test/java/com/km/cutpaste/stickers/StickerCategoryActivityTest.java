/*
 * Writes sticker PNGs into a temporary folder, serves it with ContentServer and points the app at
 * that server through AppPreferences before each test. Tests drive StickerCategoryActivity and
 * check the category names and previews, the stickers of an opened category, and the addresses
 * returned for picked stickers. They also check the messages shown without the server or a
 * network, and that content loaded once still shows after the server stops. The sticker lists are
 * held in static CutPhotoConstants collections, so tearDown empties them; otherwise one test's
 * loaded data would reach the next.
 */
package com.km.cutpaste.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ContentServer;
import com.km.cutpaste.common.CutPhotoConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCategoryActivityTest {
    /**
     * Its root is the server's content root; files are laid out as stickers/<category>/<name>.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private ContentServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        sticker("Animals", "cat.png", Color.RED);
        sticker("Animals", "dog.png", Color.GREEN);
        sticker("Animals", "frog.png", Color.BLUE);
        sticker("Shapes", "square.png", Color.YELLOW);
        server = new ContentServer(serverFolder.getRoot());
        // start() returns the base address, which is stored before any screen starts and prefixes
        // every expected sticker address.
        base = server.start();
        AppPreferences.setServerBase(app, base);
    }

    @After
    public void tearDown() {
        server.stop();
        // These static caches outlive the activity; the last test depends on that within a test,
        // so they are cleared only here, between tests.
        CutPhotoConstants.stickerCategories.clear();
        CutPhotoConstants.stickerCache.clear();
    }

    /** A PNG sticker: a disc of one colour on a transparent background. */
    private void sticker(String category, String name, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(colour);
        // A disc of radius 45 centred at (50, 50) fills the centre pixel with the colour and
        // leaves the corners transparent.
        new Canvas(bitmap).drawCircle(50, 50, 45, paint);
        AppDriver.savePng(new File(serverFolder.getRoot(), "stickers/" + category + "/" + name), bitmap);
    }

    private void start() {
        driver.start(new Intent(app, StickerCategoryActivity.class));
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    /** The colour drawn at the centre of the view. */
    private int centreOf(String id) {
        View view = driver.find(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's top left in window coordinates, so adding half its
        // size finds its centre in the picture from driver.draw(). For example, a 100x100 view at
        // (10, 20) is read at (60, 70).
        return driver.draw().getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    @Test
    public void theServersCategoriesAreShown() {
        start();

        assertEquals("Animals", text("textview_name#0"));
        assertEquals("Shapes", text("textview_name#1"));
        // The first category's preview is its first sticker, the red cat.
        assertEquals(Color.RED, centreOf("imageview_sticker#0"));
    }

    @Test
    public void openingACategoryShowsItsStickers() {
        start();

        driver.tap("textview_name#0");

        assertEquals(Color.RED, centreOf("imageview_sticker#0"));
        assertEquals(Color.GREEN, centreOf("imageview_sticker#1"));
        assertEquals(Color.BLUE, centreOf("imageview_sticker#2"));
    }

    @Test
    public void twoPickedStickersAreReturnedByTheirAddresses() {
        start();
        driver.tap("textview_name#0");

        driver.tap("imageview_sticker#0");
        driver.tap("imageview_sticker#2");
        driver.tap("btn_done");

        AppDriver.Finished result = driver.finishedOf(StickerCategoryActivity.class);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        // Picked stickers come back in tap order, each as the base address plus its path under the
        // server root.
        assertEquals(Arrays.asList(base + "/stickers/Animals/cat.png", base + "/stickers/Animals/frog.png"),
                result.data.getStringArrayListExtra("StickerpathList"));
    }

    @Test
    public void withoutTheServerOrANetworkTheScreenSaysSo() {
        server.stop();
        start();
        // With the network still up, a stopped server gives the load-failed message.
        assertEquals(app.getString(R.string.msg_sticker_load_failed), text("textview_message"));

        // Removing the active network then gives the internet message instead, so the screen tells
        // the two failures apart.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(app.getString(R.string.__gallery_msg_check_internet_connection), text("textview_message"));
    }

    @Test
    public void whatWasLoadedIsShownAgainWithoutTheServer() {
        start();
        driver.tap("textview_name#1");
        driver.back();
        // The first back leaves the category and the second closes the screen, leaving no activity
        // open.
        driver.back();
        assertTrue(driver.isEmpty());
        server.stop();

        start();
        assertEquals("Shapes", text("textview_name#1"));
        driver.tap("textview_name#1");
        // Only Shapes was opened before the server stopped, and its single sticker is shown from
        // the cache.
        assertEquals(1, ((GridView) driver.find("gridview_sticker")).getCount());
    }
}
