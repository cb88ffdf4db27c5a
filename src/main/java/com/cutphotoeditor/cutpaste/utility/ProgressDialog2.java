package com.cutphotoeditor.cutpaste.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's modal spinner: it shows itself when it is made, and may be dismissed from any thread.
 */
public class ProgressDialog2 extends ProgressDialog {
    public ProgressDialog2(Context context) {
        super(context);
        // Back does not close it; only dismiss() does.
        setCancelable(false);
        setIndeterminate(true);
        // Shown from the constructor, so it must be built on the UI thread with a context that has
        // a window.
        show();
    }
}
