/*
 * Runs one app screen in Robolectric for manual use, driven by system properties. It optionally
 * copies a folder into storage and serves a folder through ContentServer. It starts the screen,
 * then performs each space-separated step from -Dtaps, saving a screenshot after each step. The
 * storage tree is copied next to the screenshots. The intent is built from -Dactivity, -Daction,
 * -Dtype and -Dextras.
 */
package com.km.cutpaste;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.cutphotoeditor.cutpaste.utility.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The app's start (see README.md): runs one screen of the app in Robolectric, does the steps of
 * -Dtaps and saves a PNG of the screen after each one into target/screens. Not a test: surefire's
 * default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        File screens = new File("target/screens");
        // Screenshots from an earlier run are removed first, so the folder holds only this run's
        // shots.
        deleteTree(screens.toPath());
        Application app = RuntimeEnvironment.getApplication();
        String storage = System.getProperty("storage");
        if (storage != null && !storage.isEmpty()) {
            AppDriver.copyIntoStorage(new File(storage));
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentServer server = null;
        String serverFolder = System.getProperty("server");
        // Without -Dserver, no server is started and the app keeps its default server address.
        if (serverFolder != null && !serverFolder.isEmpty()) {
            server = new ContentServer(new File(serverFolder));
            AppPreferences.setServerBase(app, server.start());
        }

        AppDriver driver = new AppDriver().saveScreens(screens);
        driver.start(intent(app));
        driver.snap();
        // An unset -Dtaps splits to one empty string. That entry, like those from doubled spaces,
        // is skipped.
        for (String step : System.getProperty("taps", "").split(" ")) {
            if (step.isEmpty()) {
                continue;
            }
            // Once the last screen closes, later steps can't run; the first such step is logged
            // and the loop stops.
            if (driver.isEmpty()) {
                driver.log("no screen is open for: " + step);
                break;
            }
            driver.log("step " + step);
            driver.step(step);
            driver.snap();
        }
        driver.log("open: " + (driver.isEmpty() ? "none" : AppDriver.describe(driver.top())));
        // The app's storage is copied into target/screens/storage after the run, so files the app
        // wrote can be looked at.
        AppDriver.copyTree(AppDriver.storage().toPath(), new File(screens, "storage").toPath());
        if (server != null) {
            server.stop();
        }
    }

    private static Intent intent(Application app) {
        Intent intent = new Intent();
        String activity = System.getProperty("activity", "");
        // Without -Dactivity, the activity is the one the package manager resolves for
        // MAIN/LAUNCHER within this app's package.
        if (activity.isEmpty()) {
            ResolveInfo launcher = app.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(app.getPackageName()), 0);
            activity = launcher.activityInfo.name;
        }
        intent.setClassName(app, activity);
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String type = System.getProperty("type", "");
        if (!type.isEmpty()) {
            intent.setType(type);
        }
        // -Dextras is a comma list of key=value pairs. Entries with no '=' are skipped, including
        // the empty string from an unset property. Only the first '=' splits, so a value may
        // itself contain '='.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            // "{storage}" inside a value becomes the storage path, e.g. url={storage}/a.png gives
            // a full file path.
            String value = pair.substring(eq + 1).replace("{storage}", AppDriver.storage().getPath());
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            // Reverse order puts each file before the folder that holds it, so folders are empty
            // by the time they are deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
