/*
 * Keeps a stack of Robolectric activity controllers, with the top screen as the last entry. Every
 * public step ends in settle, which runs the main looper until the app is calm. While it runs,
 * follow opens the activities the top screen asked for, grants its permission requests and closes
 * finished screens; close records each result, hands it to the screen below and opens whatever
 * that screen then asked for. The helpers around the stack copy files into storage, make and save
 * bitmaps, and draw the window for snapshots. Views are looked up by id name or by text, first in
 * an open dialog and then in the top screen.
 */
package com.km.cutpaste;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.km.cutpaste.common.CutPhotoConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * Drives the app in Robolectric as a person would: starts a screen, taps, types, drags, presses
 * back, follows every activity that the app starts and hands each finished activity's result back
 * to the one that asked for it. Used by StartApp and by the tests.
 */
public class AppDriver {
    /** A finished screen with the result it gave. */
    public static class Finished {
        public final Activity activity;
        /**
         * Read from the activity's shadow when it is closed; data is null when the screen set no
         * result intent.
         */
        public final int resultCode;
        public final Intent data;

        Finished(Activity activity, int resultCode, Intent data) {
            this.activity = activity;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * One stacked activity; requestCode is -1 for a screen opened by start, and close hands a
     * result back only when it is 0 or more.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /**
     * In the order the screens closed, so finishedOf walks it from the end to find the newest.
     */
    public final List<Finished> finished = new ArrayList<>();
    /** Intents for other apps (a chooser, a browser, a store), which are not followed. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Null until saveScreens is called, and snap does nothing while it is null.
     */
    private File screens;
    /**
     * Compared by identity in follow, so each request is answered once and not again on every
     * settle round.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Numbers the snapshots; 3 gives a file name starting "03-".
     */
    private int shot;
    /**
     * Lets settle log a toast only when its text differs from the one logged last.
     */
    private String lastToast;

    /** Saves a PNG of the top window after the start and after each step into this folder. */
    public AppDriver saveScreens(File folder) {
        screens = folder;
        folder.mkdirs();
        return this;
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Copies the files under the folder into the app's external storage. */
    public static void copyIntoStorage(File folder) throws IOException {
        copyTree(folder.toPath(), storage().toPath());
    }

    public static void copyTree(Path from, Path to) throws IOException {
        // Files.walk lists the root first and each folder before its contents, so every folder
        // exists before files are copied into it. The root relativizes to an empty path, which
        // maps to the storage folder itself.
        try (Stream<Path> paths = Files.walk(from)) {
            // Iterating the stream in a plain loop lets an IOException from Files.copy leave the
            // method, which a forEach lambda could not throw.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Going through a string lets the target path resolve the name even when the two
                // paths come from different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /** Whether this process holds the file open (the files it has open are listed in /proc). */
    public static boolean isOpen(File file) throws IOException {
        // Canonical, because the links in /proc/self/fd point to absolute, resolved paths.
        Path target = file.getCanonicalFile().toPath();
        try (Stream<Path> handles = Files.list(new File("/proc/self/fd").toPath())) {
            return handles.anyMatch(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            });
        }
    }

    /** Writes the bitmap to the file as a PNG, making its folders first. */
    public static File savePng(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A bitmap of that size filled with one colour. */
    public static Bitmap plain(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Deletes the saved cuts: the cut folder outlives a test. */
    public static void emptyCutFolder() {
        // listFiles gives null when the folder does not exist, and then the loop runs zero times.
        File[] cuts = new File(CutPhotoConstants.cutFolderPath).listFiles();
        for (int i = 0; cuts != null && i < cuts.length; i++) {
            cuts[i].delete();
        }
    }

    public Activity start(Intent intent) {
        // A request code of -1 means no one waits for this screen's result.
        open(intent, -1);
        settle();
        // May be a different screen from the one started, if it opened another or finished while
        // settling, or null if the stack emptied.
        return top();
    }

    public Activity top() {
        // Null on an empty stack; find, menu and back would then fail.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** The last finished screen of that class, or null. */
    public Finished finishedOf(Class<? extends Activity> cls) {
        for (int i = finished.size() - 1; i >= 0; i--) {
            if (cls.isInstance(finished.get(i).activity)) {
                return finished.get(i);
            }
        }
        return null;
    }

    /** Does one step in StartApp's notation; see README.md. */
    public void step(String step) {
        // The prefixes are tested before the "=" check, and text: names are excluded from it, so a
        // text containing "=" is still tapped. Examples: "drag:canvas:10,20;100,20" drags across
        // the view with id canvas from (10,20) to (100,20), and "title=Hello%20there" types "Hello
        // there" into title.
        if (step.equals("back")) {
            back();
        } else if (step.startsWith("menu:")) {
            menu(step.substring(5));
        } else if (step.startsWith("dialog:")) {
            dialogButton(step.substring(7));
        } else if (step.startsWith("drag:")) {
            String rest = step.substring(5);
            // The target is everything before the first colon after "drag:", so it is an id name,
            // with an optional #n.
            int colon = rest.indexOf(':');
            String[] pairs = rest.substring(colon + 1).split(";");
            float[][] points = new float[pairs.length][];
            for (int i = 0; i < pairs.length; i++) {
                String[] xy = pairs[i].split(",");
                points[i] = new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
            }
            drag(find(rest.substring(0, colon)), points);
        } else if (step.contains("=") && !step.startsWith("text:")) {
            int eq = step.indexOf('=');
            type(step.substring(0, eq), decode(step.substring(eq + 1)));
        } else {
            tap(step);
        }
    }

    private static String decode(String text) {
        try {
            // A "+" decodes to a space as well. The exception only arises for an unknown charset,
            // which UTF-8 never is, so the raw text is the fallback.
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return text;
        }
    }

    public void tap(String idName) {
        tap(find(idName));
    }

    public void tap(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        // Stops at the nearest AdapterView, or at the top of the view tree, where the parent is no
        // longer a View; child is then the list's own row that holds the view.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        // A row inside a list goes through the list's item click with the row's position, unless
        // the view handles its own clicks.
        if (parent instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else {
            View target = view;
            // Otherwise the click goes to the nearest view, from the view upwards, that is
            // clickable or has a listener.
            while (target != null && !target.isClickable() && !target.hasOnClickListeners()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                target.performClick();
            } else {
                // As a finger on its centre: the touch goes to whatever is on top there (a tile's
                // photo under its label, say).
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // Window coordinates are used because the root view receives the event; a 50x40
                // view at (100,200) is touched at (125,220).
                drag(view.getRootView(), new float[][] {{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f}});
            }
        }
        settle();
    }

    /** Types into the field as a person would, who taps it first (so it has the focus). */
    public void type(String idName, String text) {
        View field = find(idName);
        // setText fires the field's text watchers the way typing does; the view must be a
        // TextView.
        field.requestFocus();
        ((TextView) field).setText(text);
        settle();
    }

    /** Moves one finger along the points (view pixels): down at the first, up at the last. */
    public void drag(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        // One finger, pointer 0. A single point gives a down and an up at the same place with no
        // move, which the sticker handler takes as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                points[0][0], points[0][1], 0));
        long time = down;
        for (int i = 1; i < points.length; i++) {
            float[] from = points[i - 1];
            float[] to = points[i];
            // A move event for about every 10 px, each 10 ms after the one before. For (0,0) to
            // (35,0), 35/10 gives 3 parts: moves at x 11.67, 23.33 and 35 at +10, +20 and +30 ms,
            // then the up at +40 ms.
            int parts = Math.max(1, (int) (Math.hypot(to[0] - from[0], to[1] - from[1]) / 10));
            for (int p = 1; p <= parts; p++) {
                time += 10;
                float x = from[0] + (to[0] - from[0]) * p / parts;
                float y = from[1] + (to[1] - from[1]) * p / parts;
                view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP,
                last[0], last[1], 0));
        settle();
    }

    public void menu(String idName) {
        // Robolectric's shadow hands the item to the activity as if it were chosen from the
        // options menu.
        shadowOf(top()).clickMenuItem(id(idName));
        settle();
    }

    public void back() {
        Dialog dialog = shownDialog();
        // An open dialog takes the back press before the screen, as on a device.
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    public void dialogButton(String which) {
        // Any word other than "positive" or "negative" picks the neutral button.
        int button = which.equals("positive") ? Dialog.BUTTON_POSITIVE
                : which.equals("negative") ? Dialog.BUTTON_NEGATIVE : Dialog.BUTTON_NEUTRAL;
        Dialog dialog = shownDialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        try {
            // Looked up by name, so it works on any dialog class with a getButton(int) method; a
            // dialog without one falls to the catch below.
            View view = (View) dialog.getClass().getMethod("getButton", int.class).invoke(dialog, button);
            view.performClick();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the open dialog has no buttons: " + dialog, e);
        }
        settle();
    }

    public Dialog shownDialog() {
        // The shadow keeps every dialog ever shown, dismissed ones too, so the newest one that is
        // still showing is picked.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public int id(String idName) {
        // getIdentifier gives 0 when the app has no id of that name.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        return id;
    }

    /**
     * The view with that id name, or with that text (`text:words`, URL-encoded, case aside as
     * all-caps controls show it); `name#n`: its n-th match; in an open dialog or the top screen.
     */
    public View find(String name) {
        // For "text:Save%20photo#1" the index is 1 and the text is "Save photo", so this returns
        // the second shown TextView with that text, ignoring case. Dialog views come first in the
        // list, so they also come first in the count.
        int hash = name.indexOf('#');
        int index = hash < 0 ? 0 : Integer.parseInt(name.substring(hash + 1));
        String key = hash < 0 ? name : name.substring(0, hash);
        String text = key.startsWith("text:") ? decode(key.substring(5)) : null;
        // With a text, the id is unused, because collect then matches by text alone.
        int id = text == null ? id(key) : View.NO_ID;
        List<View> matches = new ArrayList<>();
        Dialog dialog = shownDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), id, text, matches);
        }
        collect(top().getWindow().getDecorView(), id, text, matches);
        if (matches.size() <= index) {
            throw new IllegalArgumentException("no view " + name + " on " + describe(top()));
        }
        return matches.get(index);
    }

    private static void collect(View view, int id, String text, List<View> matches) {
        // Depth first, each parent before its children. Only shown views are added, but hidden
        // groups are still walked.
        boolean match = text == null ? view.getId() == id
                : view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString());
        if (match && view.isShown()) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, matches);
            }
        }
    }

    /** Runs the main looper, with time going on, until the app and its background work are calm. */
    public void settle() {
        // Ends after 8 calm rounds in a row, or after 30 s of real time. Each round is at least 50
        // ms of looper time, so a quiet app settles in about 400 ms of looper time.
        long end = System.currentTimeMillis() + 30000;
        int calm = 0;
        while (System.currentTimeMillis() < end && calm < 8) {
            // Sampled before the looper runs, so a round counts as calm only if nothing was
            // pending when it began.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && backgroundIdle();
            // Moves Robolectric's clock on by 50 ms and runs the posts that fall due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Opening, closing or answering anything starts the count of calm rounds again.
            if (follow()) {
                calm = 0;
            } else {
                calm = idle ? calm + 1 : 0;
            }
            // Even when calm, real time goes on: a task just handed to the background pool
            // counts as busy only once its thread has started it.
            sleep(idle ? 10 : 20);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            log("toast: " + toast);
        }
        if (!stack.isEmpty()) {
            // Robolectric's activity reports only a focus set on it; a device's reports its window's.
            shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
        }
    }

    private static boolean backgroundIdle() {
        // Running tasks in AsyncTask's pool, the serial executor's current task and Glide's loads
        // must all be done.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && serialIdle()
                && glideIdle();
    }

    /** Glide's image loads, once Glide has started: its three executors hold no work. */
    private static boolean glideIdle() {
        try {
            // Glide's static instance, read through its private field; it stays null until the app
            // first uses Glide, and then there is nothing to wait for.
            Object glide = field(com.bumptech.glide.Glide.class, null, "glide");
            if (glide == null) {
                return true;
            }
            Object engine = field(com.bumptech.glide.Glide.class, glide, "engine");
            Object jobs = field(engine.getClass(), engine, "engineJobFactory");
            for (String name : new String[] {"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor"}) {
                ThreadPoolExecutor executor = (ThreadPoolExecutor) field(jobs.getClass(), jobs, name);
                // Busy while a thread is working or a job is still queued.
                if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pass a null owner for a static field.
     */
    private static Object field(Class<?> cls, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** execute() tasks: the serial executor holds one from its hand-off until it has posted its result. */
    private static boolean serialIdle() {
        // Holds the executor's own lock, which its synchronized methods take while changing
        // mActive.
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            try {
                java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
                active.setAccessible(true);
                return active.get(AsyncTask.SERIAL_EXECUTOR) == null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, so code further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activities that the app asked for and closes the finished ones; true if any. */
    private boolean follow() {
        boolean changed = false;
        if (!stack.isEmpty()) {
            // Only the top screen can start activities or ask for permissions between steps.
            changed = openStartedBy(top());
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                allow(top(), request.requestCode, request.requestedPermissions);
                changed = true;
            }
        }
        // Walks downwards, so removing entry i does not shift the entries still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    /** Opens the activities that this one asked for, in the order asked; true if any. */
    private boolean openStartedBy(Activity activity) {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Each one is put at the front, which reverses the order the shadow hands them out in, so
        // they open in the order asked and the last one ends on top.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult intent : started) {
            open(intent.intent, intent.requestCode);
        }
        return !started.isEmpty();
    }

    private void open(Intent intent, int requestCode) {
        // Intents that do not resolve to an activity of this app are only recorded in outside.
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            outside.add(intent);
            log("started outside the app: " + intent);
            return;
        }
        Activity previous = top();
        if (previous != null) {
            // The screen below is paused before the new one is set up and stopped after it, in the
            // order a device uses.
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Screen(controller, requestCode));
        log("start " + cls.getName() + (requestCode >= 0 ? " for result " + requestCode : "")
                + " " + intent.getExtras());
        controller.setup();
        // A screen that finished meanwhile is left for close, which pauses, stops and destroys it.
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent counts only if it resolves into this app's package. The component
            // is then written into the intent, so the started activity sees an explicit intent.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null
                    || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        try {
            Class<?> cls = Class.forName(component.getClassName());
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void close(int index) {
        Screen screen = stack.remove(index);
        Activity activity = screen.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // The result is read before the lifecycle calls below run.
        Finished result = new Finished(activity, shadow.getResultCode(), shadow.getResultIntent());
        finished.add(result);
        log("finished " + activity.getClass().getName() + " result " + result.resultCode
                + (result.data != null ? " " + result.data.getDataString() + " " + result.data.getExtras() : ""));
        if (!activity.isDestroyed()) {
            screen.controller.pause();
        }
        if (index > 0) {
            Screen below = stack.get(index - 1);
            Activity previous = below.controller.get();
            // Computed after the removal, so it is true when the closed screen was the last entry.
            boolean wasTop = index == stack.size();
            // A screen below that is itself finishing gets no result; the loop in follow closes it
            // next.
            if (!previous.isFinishing()) {
                if (wasTop) {
                    // It is restarted before the result arrives and resumed after it, so
                    // onActivityResult runs before onResume, as on a device.
                    below.controller.restart();
                }
                if (screen.requestCode >= 0) {
                    deliverResult(previous, screen.requestCode, result.resultCode, result.data);
                }
                if (wasTop) {
                    below.controller.resume();
                    below.controller.postResume();
                }
            }
        }
        if (!activity.isDestroyed()) {
            screen.controller.stop();
            screen.controller.destroy();
        }
        // What the screen below started on the result it was handed opens on top, even if it finished.
        openStartedBy(activity);
    }

    /** Answers a permission request as a person tapping "Allow" would. */
    private static void allow(Activity activity, int requestCode, String[] permissions) {
        // Granted in the shadow application, so later permission checks pass. The array of zeros
        // means granted for each permission, since PERMISSION_GRANTED is 0.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected, hence the reflection; invoke still runs the
            // activity's own override. An exception from the app's handler is rethrown with its
            // own cause.
            java.lang.reflect.Method method = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the top window (the top screen with any open dialog on it). */
    public Bitmap draw() {
        View decor = top().getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero size, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screen under the dialog with black at alpha 0x99 of 0xFF.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog; a 1080x1920 window with an 800x600 dialog draws it at (140,
            // 660).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f,
                    (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Draws the view alone. */
    public static Bitmap draw(View view) {
        // The view must already have a size; unlike draw(), there is no 1x1 floor here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves target/screens/NN-Activity.png, if screens are saved. */
    public void snap() {
        if (screens == null || stack.isEmpty()) {
            return;
        }
        // The counter goes up once the name is made; shot 0 on AddTextScreen gives
        // "00-AddTextScreen.png".
        File file = new File(screens, String.format("%02d-%s.png", shot++, top().getClass().getSimpleName()));
        try {
            savePng(file, draw());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        log("saved " + file);
    }

    public static String describe(Activity activity) {
        // Used in find's error message to name the screen that was searched.
        return activity == null ? "no screen" : activity.getClass().getName();
    }

    public void log(String line) {
        // The prefix marks the driver's lines in test output.
        System.out.println("[app] " + line);
    }
}
