/*
 * Drives the advanced erase screen under Robolectric with native graphics, checking four things:
 * the paid gate on automatic erase, erasing by touched colour and then clean-up, the restore brush
 * on a cropped and original pair, and a save made before storage is allowed. Each test writes
 * small PNG fixtures into the app's cut folders and starts the screen with intent extras that name
 * them. It then taps, drags and opens menu items by id through the shared driver and asserts
 * pixels of the edited or saved bitmaps. The purchase flag is stored per application, so it is
 * reset after every test.
 */
package com.km.cutpaste.advanceedit;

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
import android.view.View;

import com.km.cutpaste.AppDriver;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvanceEditScreenTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver and activity
     * stack.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs after each test, so the paid state set by the auto-erase test cannot reach a test that
     * runs later.
     */
    @After
    public void unpaid() {
        PurchaseStore.setPurchased(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void autoEraseUnpaidOpensThePurchaseScreenAndBuyingThereLeavesItUnpaid() throws IOException {
        // Red over red makes the whole 100x100 picture one colour; the file name follows the
        // timestamp_trimmed pattern of the cut folder.
        start(new Intent().putExtra("editimagepath", save(CutPhotoConstants.cutFolderPath, "1000_trimmed.png", picture(Color.RED, Color.RED))));
        driver.tap("fab_auto_erase");
        Activity offer = driver.top();
        assertTrue(offer instanceof InAppPurchasesActivity);
        // Buying on the offer screen finishes it with RESULT_OK, yet the assertions below require
        // that the purchase flag stays false and the tolerance seekbar stays hidden.
        driver.tap("text:Buy");

        assertEquals(Activity.RESULT_OK, driver.finishedOf(InAppPurchasesActivity.class).resultCode);
        assertTrue(driver.top() instanceof AdvanceEditScreen);
        assertFalse(PurchaseStore.isPurchased(driver.top()));
        assertEquals(View.GONE, driver.top().findViewById(com.cutphotoeditor.cutpaste.util.R.id.seekbar_AutoTolerance).getVisibility());
    }

    @Test
    public void paidAutoEraseClearsTheTouchedColourAndCleanUpDropsTheSpecksLeft() throws IOException {
        // Unlike the first test, the purchase flag is set before the screen starts, so auto erase
        // opens its tool rather than the offer.
        PurchaseStore.setPurchased(RuntimeEnvironment.getApplication(), true);
        Bitmap picture = picture(Color.GREEN, Color.BLUE);
        // A single yellow pixel inside the green half; its colour differs from the touched one, so
        // auto erase must leave it.
        picture.setPixel(5, 5, Color.YELLOW);
        start(new Intent().putExtra("editimagepath", save(CutPhotoConstants.cutFolderPath, "1000_trimmed.png", picture)));
        driver.tap("fab_auto_erase");
        EraseView eraseView = (EraseView) driver.find("sticker");
        // A one-point drag is a single touch, 10 pixels above the view centre, which lands in the
        // green top half.
        driver.drag(eraseView, new float[][] {{eraseView.getWidth() / 2f, eraseView.getHeight() / 2f - 10}});

        Bitmap edited = eraseView.getErasedBitmap();
        // Row 20 lies in rows 0 to 49, the green half, so it is cleared; row 80 lies in the blue
        // half and stays.
        assertEquals(Color.TRANSPARENT, edited.getPixel(50, 20));
        assertEquals(Color.BLUE, edited.getPixel(50, 80));
        assertEquals(Color.YELLOW, edited.getPixel(5, 5));
        // Clean-up must then remove the isolated yellow speck while the large blue area survives.
        driver.tap("linearlayout_cleanup_tool");
        assertEquals(Color.TRANSPARENT, eraseView.getErasedBitmap().getPixel(5, 5));
        assertEquals(Color.BLUE, eraseView.getErasedBitmap().getPixel(50, 80));
    }

    /** The cut screen hands the full-size cut and photo over as AdvanceCut/<ts>_cropped and _original. */
    @Test
    public void theRestoreBrushPaintsThePhotoBackAndTheCroppedPairIsSaved() throws IOException {
        // The cut is transparent except for a red square from 25 to 75 on both axes; the trimmed
        // file below is exactly that 50x50 square.
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawRect(25, 25, 75, 75, paint(Color.RED));
        String cropped = save(CutPhotoConstants.advanceCutFolderPath, "3000_cropped.png", cut);
        String original = save(CutPhotoConstants.advanceCutFolderPath, "3000_original.png", picture(Color.BLUE, Color.BLUE));
        String trimmed = save(CutPhotoConstants.cutFolderPath, "3000_trimmed.png", Bitmap.createBitmap(cut, 25, 25, 50, 50));
        start(new Intent().putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, cropped)
                .putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, original)
                .putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, trimmed)
                .putExtra("result_return", true));
        driver.tap("img_adder");
        EraseView eraseView = (EraseView) driver.find("sticker");
        // A stroke across the full width along the middle row paints through both the transparent
        // margin and the red square.
        driver.drag(eraseView, new float[][] {{0, eraseView.getHeight() / 2f}, {eraseView.getWidth(), eraseView.getHeight() / 2f}});
        driver.menu("action_save");

        assertEquals(Activity.RESULT_OK, driver.finishedOf(AdvanceEditScreen.class).resultCode);
        Bitmap full = BitmapFactory.decodeFile(cropped);
        assertEquals(100, full.getWidth());
        // Pixel (5, 50) sat in the transparent margin on the stroke's row and now shows the blue
        // photo; (50, 30) lies above the stroke and stays red; (5, 5) was never touched and stays
        // transparent.
        assertEquals(Color.BLUE, full.getPixel(5, 50));
        assertEquals(Color.RED, full.getPixel(50, 30));
        assertEquals(Color.TRANSPARENT, full.getPixel(5, 5));
        // The trimmed copy is rewritten too, and carries the restored blue.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(trimmed).getPixel(5, 25));
    }

    /** Storage not yet allowed: the save asks for it and leaves no spinner; once allowed, a save goes through. */
    @Test
    public void aSaveBeforeStorageIsAllowedAsksForItAndClosesItsSpinner() throws IOException {
        // Starts the screen without going through start(), so no storage permission is granted.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AdvanceEditScreen.class)
                .putExtra("editimagepath", save(CutPhotoConstants.cutFolderPath, "2000_trimmed.png", picture(Color.RED, Color.RED))));
        EraseView eraseView = (EraseView) driver.find("sticker");
        driver.drag(eraseView, new float[][] {{0, eraseView.getHeight() / 2f}, {eraseView.getWidth(), eraseView.getHeight() / 2f}});
        driver.menu("action_save");

        // No progress dialog may remain showing after the first save's permission request, and the
        // screen stays on top.
        assertNull(driver.shownDialog());
        assertTrue(driver.top() instanceof AdvanceEditScreen);
        // The second save finishes the screen, so the driver's stack ends up empty.
        driver.menu("action_save");
        assertTrue(driver.isEmpty());
    }

    private void start(Intent intent) {
        // Grants storage before launch so the saves in these tests can write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(intent.setClass(RuntimeEnvironment.getApplication(), AdvanceEditScreen.class));
    }

    /** A picture with the top half in one colour and the bottom half in another. */
    private static Bitmap picture(int top, int bottom) {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(top);
        // The rectangle covers rows 50 to 99, so rows 0 to 49 keep the top colour.
        canvas.drawRect(0, 50, 100, 100, paint(bottom));
        return picture;
    }

    private static Paint paint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        return paint;
    }

    private static String save(String folder, String name, Bitmap bitmap) throws IOException {
        // Returns the path as a string because the screen receives its inputs as string intent
        // extras.
        return AppDriver.savePng(new File(folder, name), bitmap).getPath();
    }
}
