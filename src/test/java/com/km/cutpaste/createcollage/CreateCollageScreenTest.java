/*
 * Exercises the free collage screen end to end: gallery photo, cut, stickers fetched from a local
 * content server, text, freehand strokes with undo, textures, and saving. Tests locate the canvas
 * through start(), which also records its centre in cx and cy for pixel checks. A temporary folder
 * holds the sticker files that ContentServer serves, and its base address is written into app
 * preferences before the screen starts. Static sticker caches and the text art view are cleared
 * after each test because they outlive the activity.
 */
package com.km.cutpaste.createcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.ContentServer;
import com.km.cutpaste.MediaStoreProvider;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.StickerConstants;
import com.km.cutpaste.stickerview.StickerViewFreeCollage;
import com.km.cutpaste.textart.AddTextScreen;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCollageScreenTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Null unless a test starts a server; tearDown stops it only in that case.
     */
    private ContentServer server;
    /**
     * Set by start(); cx and cy are its centre in view pixels.
     */
    private View canvas;
    private int cx;
    private int cy;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // These static collections would otherwise carry one test's stickers into the next.
        CutPhotoConstants.stickerCategories.clear();
        CutPhotoConstants.stickerCache.clear();
        AddTextScreen.textArtView = null;
    }

    @Test
    public void addsAPhotoACutAStickerTextAndAStrokeThenSavesTheCollageForSharing() throws Exception {
        AppDriver.savePng(new File(AppDriver.storage(), "Pictures/Holiday/photo.png"), AppDriver.plain(300, 200, Color.GREEN));
        AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, "collage.png"), AppDriver.plain(60, 60, Color.RED));
        AppDriver.savePng(new File(serverFolder.getRoot(), "stickers/Shapes/square.png"), AppDriver.plain(50, 50, Color.BLUE));
        server = new ContentServer(serverFolder.getRoot());
        // start() returns the server's base address, which the screen reads from preferences to
        // fetch stickers.
        AppPreferences.setServerBase(app, server.start());
        start();

        driver.tap("imageViewShowTool");
        driver.tap("imageViewOpenImage");
        // The photo's folder name becomes an album; album() finds its row by title rather than by
        // position.
        driver.tap(album("Holiday"));
        driver.tap("iv_photo#0");
        assertEquals(Color.GREEN, pixel(cx, cy));

        driver.tap("imageViewShowTool");
        driver.tap("imageViewCutPhoto");
        driver.tap("iv_photo#0");
        assertEquals(Color.RED, pixel(cx, cy));
        // The red cut is dragged 150 left, freeing the centre for the sticker.
        driver.drag(canvas, new float[][] {{cx, cy}, {cx - 150, cy}});
        driver.tap("textViewOk");

        driver.tap("imageViewSticker");
        driver.tap("textview_name#0");
        driver.tap("imageview_sticker#0");
        driver.tap("btn_done");
        assertEquals(Color.BLUE, pixel(cx, cy));
        // The sticker is dragged 150 right, so the centre shows the green photo again.
        driver.drag(canvas, new float[][] {{cx, cy}, {cx + 150, cy}});

        // Text is only required to change the canvas, so the check compares whole bitmaps before
        // and after.
        Bitmap before = canvasBitmap();
        driver.tap("imageViewShowTool");
        driver.tap("imageViewAddText");
        driver.type("editText_text", "Hello");
        driver.tap("button_done");
        assertFalse(before.sameAs(canvasBitmap()));

        driver.tap("imageViewShowTool");
        driver.tap("imageViewDrawFreehand");
        driver.drag(canvas, new float[][] {{cx - 100, cy - 50}, {cx + 100, cy - 50}});
        // The default freehand stroke is white along row cy - 50; undo must restore the green
        // beneath.
        assertEquals(Color.WHITE, pixel(cx, cy - 50));
        driver.tap("imageViewUndo");
        assertEquals(Color.GREEN, pixel(cx, cy - 50));

        driver.menu("action_save");
        assertTrue(driver.top() instanceof ShareActivity);
        File saved = new File(driver.top().getIntent().getStringExtra("imageUrl"));
        String creations = AppDriver.storage() + app.getString(R.string.image_path);
        // The saved file's folder is the storage root plus image_path with its last six characters
        // cut off.
        assertEquals(new File(creations.substring(0, creations.length() - 6)), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.GREEN, png.getPixel(cx, cy - 50));
        assertEquals(Color.RED, png.getPixel(cx - 150, cy));
        assertEquals(Color.BLUE, png.getPixel(cx + 150, cy));
        // The saved PNG must match the on-screen canvas pixel for pixel.
        assertTrue(png.sameAs(canvasBitmap()));
    }

    /**
     * Picked stickers join the canvas's list on the UI thread that draws and touches it, and an
     * effect for the selected one goes to it, not to the one below.
     */
    @Test
    public void pickedStickersJoinTheCanvasOnTheUiThreadAndTakeTheirOwnEffect() throws Exception {
        AppDriver.savePng(new File(serverFolder.getRoot(), "stickers/Shapes/square.png"), AppDriver.plain(50, 50, Color.BLUE));
        AppDriver.savePng(new File(serverFolder.getRoot(), "stickers/Shapes/tall.png"), AppDriver.plain(40, 80, Color.RED));
        server = new ContentServer(serverFolder.getRoot());
        AppPreferences.setServerBase(app, server.start());
        start();
        List<Thread> adders = new ArrayList<>();
        // Swaps the canvas's private list for one that records the thread of each add, so the test
        // can see where picked stickers join it.
        Field images = StickerViewFreeCollage.class.getDeclaredField("images");
        images.setAccessible(true);
        images.set(canvas, new ArrayList<Object>() {
            @Override
            public boolean add(Object item) {
                adders.add(Thread.currentThread());
                return super.add(item);
            }
        });

        driver.tap("imageViewShowTool");
        driver.tap("imageViewSticker");
        driver.tap("textview_name#0");
        driver.tap("imageview_sticker#0");
        // Two stickers are picked, so exactly two adds are expected.
        driver.tap("imageview_sticker#1");
        driver.tap("btn_done");
        Thread ui = Looper.getMainLooper().getThread();
        // Both adds must come from the main looper's thread, the one that draws and handles
        // touches.
        assertEquals(Arrays.asList(ui, ui), adders);

        List<Object> items = ((StickerViewFreeCollage) canvas).getImages();
        BitmapSticker square = (BitmapSticker) items.get(0);
        BitmapSticker tall = (BitmapSticker) items.get(1);
        float squareX = square.getCenterX();
        tall.setSelected(true);
        ((StickerViewFreeCollage) canvas).applyColorToLayer(app, false, new int[] {10, 20});
        assertEquals(30, tall.getCenterX(), 0.01);
        assertEquals(60, tall.getCenterY(), 0.01);
        // The unselected square must not move.
        assertEquals(squareX, square.getCenterX(), 0.01);
    }

    /** Strokes alone are not worth saving: the screen says so and stays. */
    @Test
    public void aCanvasWithOnlyAStrokeIsNotSaved() {
        start();
        driver.tap("imageViewShowTool");
        driver.tap("imageViewDrawFreehand");
        driver.drag(canvas, new float[][] {{cx - 100, cy}, {cx + 100, cy}});

        driver.menu("action_save");
        assertTrue(driver.top() instanceof CreateCollageScreen);
        // The screen stays on top and shows this toast instead of saving.
        assertEquals(app.getString(R.string.toast_msg_nothing_to_save), ShadowToast.getTextOfLatestToast());
    }

    /** A texture only tried is undone by cancel; one confirmed with done stays. */
    @Test
    public void aTriedTextureIsUndoneByCancelAndKeptByDone() {
        start();
        int first = pixel(cx, cy);
        driver.tap("imageViewShowTool");
        driver.tap("imageViewTexture");
        // Picks a texture index whose colour differs from the canvas's current centre, so a change
        // is visible.
        int other = first == texture(0) ? 1 : 0;
        driver.tap("circularImageView#" + other);
        assertEquals(texture(other), pixel(cx, cy));
        // Cancel reverts to the colour that was there before the texture was tried.
        driver.tap("textViewCancel");
        assertEquals(first, pixel(cx, cy));

        driver.tap("imageViewTexture");
        driver.tap("circularImageView#" + other);
        driver.tap("textViewOk");
        assertEquals(texture(other), pixel(cx, cy));
    }

    /** A gallery file that is no picture closes the screen with its message. */
    @Test
    public void aPhotoThatCannotBeReadClosesTheScreenWithAMessage() throws IOException {
        File broken = new File(AppDriver.storage(), "Pictures/Broken/photo.png");
        broken.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(broken)) {
            // Text bytes under a .png name, so the file cannot be decoded as a picture.
            out.write("not a picture".getBytes());
        }
        start();
        driver.tap("imageViewShowTool");
        driver.tap("imageViewOpenImage");
        driver.tap(album("Broken"));
        driver.tap("iv_photo#0");

        assertNotNull(driver.finishedOf(CreateCollageScreen.class));
        assertEquals(app.getString(R.string.msg_unabletocretecollage), ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        driver.start(new Intent(app, CreateCollageScreen.class));
        canvas = driver.find("sticker");
        cx = canvas.getWidth() / 2;
        cy = canvas.getHeight() / 2;
    }

    /** The gallery's album of that name. */
    private View album(String name) {
        // Scans album rows by index until the title matches; the same index then selects that
        // album's thumbnail.
        for (int i = 0; ; i++) {
            if (((TextView) driver.find("albumName#" + i)).getText().toString().equals(name)) {
                return driver.find("iv_photo#" + i);
            }
        }
    }

    private int texture(int index) {
        // The resource's top-left pixel serves as the expected colour at the canvas centre.
        return BitmapFactory.decodeResource(app.getResources(), StickerConstants.textureResIds[index]).getPixel(0, 0);
    }

    private Bitmap canvasBitmap() {
        // Redraws on every call, so each check sees the canvas's current state.
        return AppDriver.draw(canvas);
    }

    private int pixel(int x, int y) {
        return canvasBitmap().getPixel(x, y);
    }
}
