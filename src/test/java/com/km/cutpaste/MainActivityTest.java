/*
 * Checks, through AppDriver in Robolectric, where each button of the home screen leads with and
 * without a saved cut, plus the launch shortcut and the purchase flow. setUp builds the storage
 * and server state each test starts from. tearDown stops the server, empties the cut folder and
 * clears the purchased flag, so no test inherits another's cuts or purchase.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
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

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    /**
     * Robolectric gives each test a fresh application, so these fields start over per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private ContentServer server;
    private File photo;

    /**
     * Storage holds one photo and no saved cuts (the cut folder outlives a test: it is emptied before
     * and after); the top backgrounds come from the content server, over an empty folder.
     */
    @Before
    public void setUp() throws IOException {
        AppDriver.emptyCutFolder();
        photo = AppDriver.savePng(new File(AppDriver.storage(), "Pictures/Holiday/beach.png"),
                AppDriver.plain(60, 40, Color.BLUE));
        // Registers MediaStoreProvider under the MediaStore authority, so the app's photo queries
        // are answered by that provider and find the photo saved just above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new ContentServer(serverFolder.getRoot());
        // start() returns the address the app is pointed at, so background downloads reach the
        // local server rather than the network.
        AppPreferences.setServerBase(app, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.emptyCutFolder();
        PurchaseStore.setPurchased(app, false);
    }

    private Activity home() {
        return driver.start(new Intent(app, MainActivity.class));
    }

    @Test
    public void homeShowsTheToolsThoseNeedingACutOffUntilThereIsOneAndBackLeavesTheApp() throws IOException {
        home();
        for (String id : new String[] {"btn_cut_photo", "btn_advance_edit", "btn_paste_photo", "btn_create_collage",
                "btn_replicate_mirror", "moretools", "btn_your_creation", "btn_setting", "fab_enable_go_pro"}) {
            assertTrue(id, driver.find(id).isShown());
        }
        // With no saved cut, only the cut button is marked selected; paste and creations are not.
        assertTrue(driver.find("btn_cut_photo").isSelected());
        assertFalse(driver.find("btn_paste_photo").isSelected());
        assertFalse(driver.find("btn_your_creation").isSelected());

        // The cut is written while home is already open. The checks at 98 and 99, made after
        // returning from two other screens, show that home picks it up without being restarted.
        AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, "1_trimmed.png"), AppDriver.plain(60, 40, Color.RED));
        driver.tap("btn_create_collage");
        assertTrue(driver.top() instanceof CreateCollageScreen);
        driver.back();
        driver.tap("btn_setting");
        assertTrue(driver.top() instanceof SettingScreen);
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(driver.find("btn_paste_photo").isSelected());
        assertTrue(driver.find("btn_replicate_mirror").isSelected());

        // Back on home closes the last screen, so nothing is left on the driver's stack.
        driver.back();
        assertTrue(driver.isEmpty());
    }

    @Test
    public void cutPhotoAsksForStorageFirstThenOpensThePickerAndTheCutScreenOnThePick() {
        // Storage write is denied here, overriding the grant from setUp, so the tap must first
        // request it. The test pins request code 128 and shows that the picker opens in the same
        // step.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home();
        driver.tap("btn_cut_photo");
        assertEquals(128, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(driver.top() instanceof GalleryTabsPagerActivity);

        // Two taps on the first item of the picker lead to the cut screen. The "url" extra then
        // must equal the path of the photo saved in setUp.
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof CutPhotoScreen);
        assertEquals(photo.getPath(), driver.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void refineWithNoCutsOpensTheStartScreenWhichLeadsIntoCutting() {
        home();
        driver.tap("btn_advance_edit");
        assertTrue(driver.top() instanceof StartScreen);

        driver.tap("button_cut_photo");
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof CutPhotoScreen);
        assertEquals(photo.getPath(), driver.top().getIntent().getStringExtra("url"));
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void yourCreationsWithNoneOpensTheSecondStartScreen() {
        home();
        driver.tap("btn_your_creation");
        assertEquals(StartScreen2.class, driver.top().getClass());
    }

    @Test
    public void withSavedCutsPasteOpensThePickerOfBackgroundsRefineAndMirrorTheSavedCuts() throws IOException {
        AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, "1_trimmed.png"), AppDriver.plain(60, 40, Color.RED));
        home();
        driver.tap("btn_paste_photo");
        assertTrue(driver.top() instanceof GalleryTabsPagerActivity);
        // Paste opens the same picker as cut but with "isCutSelected" false; the default of true
        // makes a missing extra fail.
        assertFalse(driver.top().getIntent().getBooleanExtra("isCutSelected", true));

        driver.back();
        driver.tap("btn_advance_edit");
        assertTrue(driver.top() instanceof CutPhotoListViewerScreen);
        // Refine and mirror both open CutPhotoListViewerScreen, told apart by the "title" and
        // "isMirror" extras.
        assertEquals(app.getString(R.string.title_cut_photo_refine), driver.top().getIntent().getStringExtra("title"));
        driver.back();
        driver.tap("btn_replicate_mirror");
        assertTrue(driver.top() instanceof CutPhotoListViewerScreen);
        assertTrue(driver.top().getIntent().getBooleanExtra("isMirror", false));
    }

    @Test
    public void theCutShortcutOpensThePickerAtOnce() {
        // The shortcut action skips the home buttons; the picker opens at once, with
        // "isCutSelected" set to true.
        driver.start(new Intent(app, MainActivity.class).setAction("com.cutphotoeditor.cutpaste.util.QUICKSTARTCUT"));
        assertTrue(driver.top() instanceof GalleryTabsPagerActivity);
        assertTrue(driver.top().getIntent().getBooleanExtra("isCutSelected", false));
    }

    @Test
    public void goProAndEveryThirdLaunchOpenThePurchaseScreenAndBuyingThereLeavesItUnpaid() {
        home();
        driver.tap("fab_enable_go_pro");
        assertTrue(driver.top() instanceof InAppPurchasesActivity);
        // After Buy the app is back on home, the purchased flag is still false and the Go Pro
        // button still shows.
        driver.tap("text:Buy");
        assertTrue(driver.top() instanceof MainActivity);
        assertFalse(PurchaseStore.isPurchased(app));
        assertTrue(driver.find("fab_enable_go_pro").isShown());

        // Counting launches in this test: 168 is the first, 177 the second (home stays on top),
        // 180 the third (the purchase screen is on top).
        driver.back();
        home();
        assertTrue(driver.top() instanceof MainActivity);
        driver.back();
        home();
        assertTrue(driver.top() instanceof InAppPurchasesActivity);
    }

    @Test
    public void paidHomeHidesGoProUntilBillingFindsNoSubscriptionAfterThreeSeconds() {
        PurchaseStore.setPurchased(app, true);
        home();
        // With the flag set before start, the Go Pro button is GONE at once.
        assertEquals(View.GONE, driver.top().findViewById(R.id.fab_enable_go_pro).getVisibility());

        // Advancing the main looper by three seconds lets the delayed billing check run; settle()
        // then finishes the follow-up work, after which the flag is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        driver.settle();
        assertFalse(PurchaseStore.isPurchased(app));
    }
}
