/*
 * Changes several settings, closes the screens and opens settings again to check that each choice
 * was kept.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;

import com.cutphotoeditor.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreenTest {
    /**
     * Reads the colour shown by a view. The view's background must be a ColorDrawable, or the cast
     * fails.
     */
    private static int shown(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void choicesAreKeptWhenTheScreensOpenAgain() {
        AppDriver driver = new AppDriver();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingScreen.class);
        driver.start(settings);
        // The hints switch starts checked; this tap turns it off, as the check at 438 expects.
        driver.tap("switch_checkbox_screen_hints");
        driver.tap("imageButtonIcCircleCut");
        driver.tap("button_color_settings");
        // Picks the third preset line colour, which the later check expects to read back as
        // #9b27b0.
        driver.tap("iv_color3_line");
        driver.tap("iv_colorpicker_edit");
        // A drag from (150, 150) to (100, 400) on the picker chooses some colour. The test only
        // needs it to differ from white, and it reads back the exact value at 431.
        driver.drag(driver.find("color_picker_view"), new float[][] {{150, 150}, {100, 400}});
        driver.dialogButton("positive");
        int picked = shown(driver.top(), R.id.imageview_current_color_edit);
        assertNotEquals(Color.WHITE, picked);
        // Two backs close the colour screen and then settings, so the second start begins from the
        // saved preferences alone.
        driver.back();
        driver.back();
        assertTrue(driver.isEmpty());

        Activity again = driver.start(settings);
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_checkbox_screen_hints)).isChecked());
        // Magnify cut was never touched; it stays checked.
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_checkbox_mgnify_cut)).isChecked());
        assertTrue(again.findViewById(R.id.imageButtonIcCircleCut).isSelected());
        assertFalse(again.findViewById(R.id.imageButtonIcSmartCut).isSelected());
        driver.tap("button_color_settings");
        assertEquals(Color.parseColor("#9b27b0"), shown(driver.top(), R.id.imageview_current_color_line));
        assertEquals(picked, shown(driver.top(), R.id.imageview_current_color_edit));
    }
}
