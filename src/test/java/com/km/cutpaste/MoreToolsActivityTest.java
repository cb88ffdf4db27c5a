/*
 * Checks where the more-tools buttons lead, reached from home or by starting that screen directly.
 * It covers the purchase gate on the cover and meme creators, the picker before filters and smart
 * blend, and the rule that blend and mirror need a saved cut. setUp and tearDown give each test
 * the same storage, server and purchase state as the home screen tests.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;

import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.covercreation.CoverCreationScreen;
import com.km.cutpaste.filters.FilterActivity;
import com.km.cutpaste.memecreator.MemeCreatorActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreToolsActivityTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    private ContentServer server;

    /**
     * Storage holds one photo and no saved cuts (the cut folder outlives a test: it is emptied before
     * and after); the top backgrounds come from the content server, over an empty folder.
     */
    @Before
    public void setUp() throws IOException {
        AppDriver.emptyCutFolder();
        AppDriver.savePng(new File(AppDriver.storage(), "Pictures/Holiday/beach.png"), AppDriver.plain(60, 40, Color.BLUE));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new ContentServer(serverFolder.getRoot());
        AppPreferences.setServerBase(app, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.emptyCutFolder();
        PurchaseStore.setPurchased(app, false);
    }

    @Test
    public void fromHomeACoverCreatorOrTheMemeCreatorUnpaidOpensThePurchaseScreen() {
        // Starts at home and goes through the moretools button, so the gate is checked on the path
        // a user takes.
        driver.start(new Intent(app, MainActivity.class));
        driver.tap("moretools");
        driver.tap("button_facebook_cover");
        // Unpaid, both the cover creator and the meme creator open the purchase screen instead of
        // the tool.
        assertTrue(driver.top() instanceof InAppPurchasesActivity);

        driver.back();
        driver.tap("button_meme_creator");
        assertTrue(driver.top() instanceof InAppPurchasesActivity);
    }

    @Test
    public void paidTheCoverCreatorOpensAtItsSizeAndTheMemeCreatorOpens() {
        PurchaseStore.setPurchased(app, true);
        // Paid, MoreToolsActivity is started directly, without home.
        driver.start(new Intent(app, MoreToolsActivity.class));
        driver.tap("button_twitter_cover");
        assertTrue(driver.top() instanceof CoverCreationScreen);
        // The Twitter cover is sent as 1500 by 500 through the "width" and "height" extras; the
        // defaults of 0 make a missing extra fail.
        assertEquals(1500, driver.top().getIntent().getIntExtra("width", 0));
        assertEquals(500, driver.top().getIntent().getIntExtra("height", 0));

        driver.back();
        driver.tap("button_meme_creator");
        assertTrue(driver.top() instanceof MemeCreatorActivity);
    }

    @Test
    public void filtersOpenThePickerThenTheFilterScreenOnThePickedPhoto() {
        driver.start(new Intent(app, MoreToolsActivity.class));
        // Filters need no saved cut: two taps on the first picker item open the filter screen.
        driver.tap("button_photo_filters");
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof FilterActivity);
    }

    @Test
    public void blendMirrorAndSmartBlendNeedASavedCutFirst() throws IOException {
        driver.start(new Intent(app, MoreToolsActivity.class));
        driver.tap("button_blend");
        // With the cut folder empty, blend opens StartScreen instead of the blend tool.
        assertTrue(driver.top() instanceof StartScreen);
        driver.back();

        // The cut is saved while the more-tools screen stays open. The same button then reaches
        // the tool, so the check for cuts runs on each tap, not only when the screen starts.
        AppDriver.savePng(new File(CutPhotoConstants.cutFolderPath, "1_trimmed.png"), AppDriver.plain(60, 40, Color.BLUE));
        driver.tap("button_blend");
        assertTrue(driver.top().getIntent().getBooleanExtra("isBlend", false));
        driver.back();
        driver.tap("button_mirror");
        assertTrue(driver.top() instanceof CutPhotoListViewerScreen);
        assertTrue(driver.top().getIntent().getBooleanExtra("isMirror", false));
        driver.back();
        // Smart blend goes through the photo picker before its screen opens.
        driver.tap("button_smart_blend");
        driver.tap("iv_photo#0");
        driver.tap("iv_photo#0");
        assertTrue(driver.top() instanceof SmartBlendScreen);
    }
}
