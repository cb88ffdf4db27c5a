/*
 * Writes PNG creations, named with a fourteen-digit stamp and given modification times, into the
 * Creations folder under AppDriver.storage(). Tests then open YourCreationListScreen. They check
 * newest-first order and a label built from the name's stamp. They check that sharing sends a send
 * intent whose stream opens to the picked picture, and that deleting through the share screen
 * shrinks the list until it closes. They also check that a name without a stamp is shown whole,
 * and that turning the screen while storage is slow leaves a single list fragment.
 */
package com.km.cutpaste.yourcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;
import com.km.cutpaste.Rotation;
import com.km.cutpaste.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YourCreationListScreenTest {
    private static File creation(String stamp, int color, long modified) throws IOException {
        File file = new File(AppDriver.storage(), "sampleapps/PhotoCutPaste/Creations/Photo_" + stamp + ".png");
        // The modification time is set apart from the stamp in the name, so order and label can be
        // checked separately.
        AppDriver.savePng(file, AppDriver.plain(40, 30, color)).setLastModified(modified);
        return file;
    }

    @Test
    public void listsNewestFirstSharesAndDeletesUntilTheListCloses() throws IOException {
        File old = creation("20240102103000", Color.GREEN, 1000000000000L);
        // The later modification time puts this red file first in the grid.
        File recent = creation("20240305184500", Color.RED, 1700000000000L);
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), YourCreationListScreen.class));
        GridView grid = driver.top().findViewById(R.id.gridview_your_creation_list);
        assertEquals(2, grid.getCount());
        // The first item's label is the stamp's month, day, hour and minute in 12-hour form:
        // 184500 gives 06:45 PM.
        assertEquals("Mar 05 06:45 PM", ((TextView) driver.find("textview_your_creation_list")).getText().toString());

        driver.tap("imageview_your_creation_item");
        assertTrue(driver.top() instanceof ShareActivity);
        driver.tap("share");
        // The last intent sent outside the app is the chooser, which wraps the send intent in
        // EXTRA_INTENT.
        Intent chooser = driver.outside.get(driver.outside.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            // Reading the shared stream back as red shows that the tapped first item, the recent
            // file, was shared.
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(5, 5));
        }

        driver.tap("delete");
        assertFalse(recent.exists());
        // After a delete the list is shown again with the one remaining file.
        assertEquals(1, ((GridView) driver.top().findViewById(R.id.gridview_your_creation_list)).getCount());
        driver.tap("imageview_your_creation_item");
        driver.tap("delete");
        assertFalse(old.exists());
        // Deleting the last creation closes the list as well, leaving no activity open.
        assertTrue(driver.isEmpty());
    }

    @Test
    public void aNameWithoutAStampIsListedWhole() throws IOException {
        creation("20240305184500", Color.RED, 1700000000000L);
        File other = new File(AppDriver.storage(), "sampleapps/PhotoCutPaste/Creations/a.png");
        // Its later modification time makes this the first item, and its label is the name without
        // ".png".
        AppDriver.savePng(other, AppDriver.plain(40, 30, Color.BLUE)).setLastModified(1800000000000L);
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), YourCreationListScreen.class));

        assertEquals(2, ((GridView) driver.top().findViewById(R.id.gridview_your_creation_list)).getCount());
        assertEquals("a", ((TextView) driver.find("textview_your_creation_list")).getText().toString());
    }

    @Test
    public void aTurnedListShowsOneGrid() throws IOException {
        creation("20240305184500", Color.RED, 1700000000000L);
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), YourCreationListScreen.class));

        // The helper returns the throwables raised while turning; an empty list means none were
        // raised.
        assertEquals(new ArrayList<Throwable>(), Rotation.turnAndTurnBackWhileStorageIsSlow(driver));
        int lists = 0;
        for (Fragment fragment : ((YourCreationListScreen) driver.top()).getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof CreationListFragment ? 1 : 0;
        }
        // Recreating the screen must reuse the list fragment rather than add a second one.
        assertEquals(1, lists);
        assertEquals(1, ((GridView) driver.find("gridview_your_creation_list")).getCount());
    }
}
