package com.km.cutpaste;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Turning the device while the app works in the background. */
public class Rotation {
    /**
     * Turns the top screen and turns it back while storage is slow: the background tasks started
     * meanwhile wait until both turns are done. Returns what crashed on a background thread.
     */
    public static List<Throwable> turnAndTurnBackWhileStorageIsSlow(AppDriver driver) {
        // The blocking task holds the serial executor, so AsyncTasks started by either turn queue
        // behind it.
        CountDownLatch storage = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                storage.await();
            } catch (InterruptedException e) {
                // This keeps the interrupt flag set for whoever owns the thread.
                Thread.currentThread().interrupt();
            }
        });
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected here rather than going to the default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        driver.top().recreate();
        // Idling lets the new screen finish starting before the next turn.
        shadowOf(Looper.getMainLooper()).idle();
        driver.top().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tasks are released only after both turns, so they finish after their screens were
        // replaced.
        storage.countDown();
        driver.settle();
        // The previous handler is restored after settle so it again sees later crashes.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return crashes;
    }
}
