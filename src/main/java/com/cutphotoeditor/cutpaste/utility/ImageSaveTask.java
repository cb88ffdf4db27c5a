package com.cutphotoeditor.cutpaste.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.cutphotoeditor.cutpaste.util.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves a finished picture as a PNG into the creations folder, named as "your creations" reads it
 * (the image_path prefix, then yyyyMMddHHmmss), and hands the file to the listener on the UI thread.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, File> {
    public interface OnSavedListener {
        void onSaved(File file);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final OnSavedListener listener;

    /** Nothing the callers do shows what the boolean means, so it changes nothing. */
    public ImageSaveTask(Context context, Bitmap bitmap, boolean flag, OnSavedListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... params) {
        // Nothing to save: the listener is not called.
        if (bitmap == null) {
            return null;
        }
        String path = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.image_path);
        File file = new File(path + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
        // Creates the creations folder on the first save; if it still cannot be made, the open
        // below fails and the save returns null.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A failed compress also returns null, so the listener only ever receives a complete
            // file.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed whether or not the write worked.
            AppSettingsOpener.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the UI thread; a failed save calls nothing, so the caller hears nothing.
        if (file != null) {
            listener.onSaved(file);
        }
    }
}
