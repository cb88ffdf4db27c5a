/*
 * Starts the licence screen with a page address in the "license" extra, checks that its WebView
 * loaded that address, and checks that the close control finishes the screen.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cutphotoeditor.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {
    @Test
    public void showsTheLicencePageAndClosesOnTheCloseControl() {
        AppDriver driver = new AppDriver();
        // Robolectric's WebView only records the URL it is given, so no server needs to answer at
        // this address.
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class)
                .putExtra("license", "http://127.0.0.1:9/licence"));
        WebView page = screen.findViewById(R.id.webview_license);
        assertEquals("http://127.0.0.1:9/licence", shadowOf(page).getLastLoadedUrl());
        driver.tap("close");
        // Close finishes the screen, and the driver then has no screen open.
        assertTrue(screen.isFinishing());
        assertTrue(driver.isEmpty());
    }
}
