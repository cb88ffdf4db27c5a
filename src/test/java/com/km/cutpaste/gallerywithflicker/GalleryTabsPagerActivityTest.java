/*
 * Robolectric tests of the gallery picker and the Flickr search. Before each test, a
 * MediaStoreProvider is registered under the media store authority and storage permission is
 * granted. A ContentServer is started on a temporary folder, and its base address is stored in
 * AppPreferences for the app to use. Local photos are written with image under Pictures/<album> in
 * storage, and remote ones into the server folder. After each test, the server is stopped and the
 * shared background cache and purchase flag are reset, so one test's state does not reach the
 * next. Results are read from what the driver records as finished screens.
 */
package com.km.cutpaste.gallerywithflicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ContentServer;
import com.km.cutpaste.MediaStoreProvider;
import com.km.cutpaste.Rotation;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundCache;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTabsPagerActivityTest {
    /**
     * Folders and files written here are served by the ContentServer as remote backgrounds and
     * search hits.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new ContentServer(serverFolder.getRoot());
        // The server is started before any screen opens, so the picker reads this base address.
        AppPreferences.setServerBase(app, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        // The cache is reached through getInstance and outlives one test, so it is cleared here.
        TopBackgroundCache.getInstance().setBackgrounds(null);
        PurchaseStore.setPurchased(app, false);
    }

    /** A JPEG of a disc of one colour on a plain background, taken at the given time. */
    private static File image(File folder, String name, int disc, long time) throws IOException {
        // The disc is centred at 150,100 with radius 80, so the centre pixel that assertCentreIs
        // reads is always the disc colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(disc);
        canvas.drawCircle(150, 100, 80, paint);
        File file = new File(folder, name);
        // The album folder is created before the stream opens, because writing into a missing
        // folder would fail.
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The time sets the file's modification time, which the order checks below depend on.
        file.setLastModified(time);
        return file;
    }

    private Intent picker(boolean cut) {
        return new Intent(app, GalleryTabsPagerActivity.class).putExtra("isCutSelected", cut);
    }

    private static void assertCentreIs(int colour, String path) throws IOException {
        int centre;
        try (InputStream in = new FileInputStream(path)) {
            centre = BitmapFactory.decodeStream(in).getPixel(150, 100);
        }
        // JPEG at quality 95 is lossy, so each channel may differ by up to 24.
        assertEquals(Color.red(colour), Color.red(centre), 24);
        assertEquals(Color.green(colour), Color.green(centre), 24);
        assertEquals(Color.blue(colour), Color.blue(centre), 24);
    }

    @Test
    public void anAlbumsPhotoIsReturnedByItsPath() throws IOException {
        File pictures = new File(AppDriver.storage(), "Pictures");
        image(new File(pictures, "Garden"), "rose.jpg", Color.RED, 1000000000L);
        File beach = image(new File(pictures, "Holiday"), "beach.jpg", Color.YELLOW, 2000000000L);
        image(new File(pictures, "Holiday"), "sea.jpg", Color.BLUE, 3000000000L);
        driver.start(picker(true));
        // Holiday holds the two newest photos, and the test expects it as the second album.
        assertEquals("Holiday", ((TextView) driver.find("albumName#1")).getText().toString());

        // The first tap opens the Holiday album. The second picks its second photo, which is
        // beach: sea is newer and comes first.
        driver.tap("iv_photo#1");
        driver.tap("iv_photo#1");

        AppDriver.Finished result = driver.finishedOf(GalleryTabsPagerActivity.class);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertEquals(beach.getAbsolutePath(), result.data.getStringExtra("path"));
    }

    @Test
    public void backFromAnAlbumsPhotosShowsTheAlbumsThenCloses() throws IOException {
        image(new File(AppDriver.storage(), "Pictures/Holiday"), "beach.jpg", Color.YELLOW, 2000000000L);
        driver.start(picker(true));
        // There is one album, so iv_photo#0 opens Holiday, and albumName later has no index.
        driver.tap("iv_photo#0");

        // The first back returns to the album list without finishing. The second back closes the
        // picker.
        driver.back();
        assertEquals("Holiday", ((TextView) driver.find("albumName")).getText().toString());
        assertFalse(driver.top().isFinishing());
        driver.back();
        assertTrue(driver.isEmpty());
    }

    @Test
    public void aTopBackgroundTappedUnpaidOpensThePurchaseOffer() throws IOException {
        image(new File(serverFolder.getRoot(), "Forest"), "pine.jpg", Color.GREEN, 1000000000L);
        image(new File(serverFolder.getRoot(), "Nature"), "meadow.jpg", Color.YELLOW, 1000000000L);
        driver.start(picker(false));
        // The second tab lists the server folder's photos as backgrounds.
        driver.tap("tab_text#1");

        driver.tap("iv_photo#0");

        assertTrue(driver.top() instanceof InAppPurchasesActivity);
        // The offer opens instead of a result, so no screen has finished.
        assertTrue(driver.finished.isEmpty());
    }

    @Test
    public void aTopBackgroundTappedPaidIsDownloadedAndReturned() throws IOException {
        PurchaseStore.setPurchased(app, true);
        image(new File(serverFolder.getRoot(), "Forest"), "pine.jpg", Color.GREEN, 1000000000L);
        driver.start(picker(false));
        driver.tap("tab_text#1");

        driver.tap("iv_photo#0");

        AppDriver.Finished result = driver.finishedOf(GalleryTabsPagerActivity.class);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertCentreIs(Color.GREEN, result.data.getStringExtra("path"));
        // AppDriver.isOpen must report false for the downloaded file.
        assertFalse(AppDriver.isOpen(new File(result.data.getStringExtra("path"))));
    }

    @Test
    public void aFlickrHitIsReturnedWithItsLicencePage() throws IOException {
        image(new File(serverFolder.getRoot(), "Forest"), "pine_tree.jpg", Color.GREEN, 1000000000L);
        image(new File(serverFolder.getRoot(), "Nature"), "sunny_meadow.jpg", Color.YELLOW, 1000000000L);
        driver.start(picker(false));
        driver.menu("action_search");
        // Only pine_tree.jpg holds the word tree, so the search has exactly one hit.
        driver.type("edittext_search", "tree");
        driver.tap("imageview_search");

        driver.tap("iv_photo#0");

        AppDriver.Finished result = driver.finishedOf(GalleryTabsPagerActivity.class);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertCentreIs(Color.GREEN, result.data.getStringExtra("path"));
        // The expected licence page carries the hit's folder name, Forest.
        assertEquals("https://www.flickr.com/photos/Forest/1/", result.data.getStringExtra("licence"));
    }

    @Test
    public void anotherAppAskingForAnImageGetsTheCutsContentUri() throws IOException {
        image(new File(AppDriver.storage(), "Pictures/Holiday"), "beach.jpg", Color.BLUE, 2000000000L);
        // Another app's request for any image opens the picker with no explicit component.
        driver.start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        driver.tap("iv_photo#0");
        // The first tap opens the album and the second picks the photo, which leads into the cut
        // screen.
        driver.tap("iv_photo#0");
        driver.tap("imageButtonIcSquareCut");
        driver.tap("fab_button_cut");
        driver.tap("btn_cut_done");

        AppDriver.Finished result = driver.finishedOf(GalleryTabsPagerActivity.class);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        Uri uri = result.data.getData();
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The returned URI's last segment is looked up as an _ID. Its DATA column must be the path
        // the cut screen returned.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                new String[] {uri.getLastPathSegment()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(driver.finishedOf(CutPhotoScreen.class).data.getStringExtra("path"), row.getString(0));
        }
    }

    @Test
    public void aFlickrSearchWithoutWordsOrHitsSaysSo() throws IOException {
        image(new File(serverFolder.getRoot(), "Forest"), "pine_tree.jpg", Color.GREEN, 1000000000L);
        driver.start(new Intent(app, FlickerSearchActivity.class));

        // Searching with an empty box must give a toast asking for text.
        driver.tap("imageview_search");
        assertEquals(app.getString(com.cutphotoeditor.cutpaste.util.R.string.__gallery_msg_enter_text_for_search),
                ShadowToast.getTextOfLatestToast());

        driver.type("edittext_search", "zebra");
        driver.tap("imageview_search");
        // zebra matches no file, so the no-results warning must be visible.
        assertEquals(View.VISIBLE, driver.find("textWarn2").getVisibility());
    }

    @Test
    public void aTurnedPickerListsTheAlbumsThenClosesOnBack() throws IOException {
        image(new File(AppDriver.storage(), "Pictures/Holiday"), "beach.jpg", Color.YELLOW, 2000000000L);
        driver.start(picker(true));
        driver.tap("iv_photo#0");
        // Recreating after opening an album stands for a screen turn, and settle lets the new
        // activity finish starting.
        driver.top().recreate();
        driver.settle();

        // The helper returns the errors seen while turning, and the list must be empty.
        assertEquals(new ArrayList<Throwable>(), Rotation.turnAndTurnBackWhileStorageIsSlow(driver));
        assertEquals("Holiday", ((TextView) driver.find("albumName")).getText().toString());
        driver.back();
        assertTrue(driver.isEmpty());
    }

    @Test
    public void aTurnedFlickrSearchShowsOneListOfTopSearches() {
        driver.start(new Intent(app, FlickerSearchActivity.class));
        driver.top().recreate();
        driver.settle();
        // Recreating must not add a second top-search fragment, so the container holds exactly one
        // child.
        assertEquals(1, ((ViewGroup) driver.find("flickrTopSearchFragmentContainer")).getChildCount());
    }

    /** The albums' covers and their photos are files here: they show without a network. */
    @Test
    public void localPhotosShowWithoutANetwork() throws IOException {
        // Setting no active network means the cover and photo below can only come from the local
        // file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        image(new File(AppDriver.storage(), "Pictures/Holiday"), "sea.jpg", Color.BLUE, 2000000000L);
        driver.start(picker(true));
        assertBlue(driver.find("iv_photo#0"));
        driver.tap("iv_photo#0");
        assertBlue(driver.find("iv_photo#0"));
    }

    private static void assertBlue(View view) {
        int middle = AppDriver.draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Blue above 200 and red below 50 tolerates scaling and JPEG loss. The hex value is
        // printed on failure.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 50);
    }
}
