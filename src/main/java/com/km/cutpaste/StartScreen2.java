package com.km.cutpaste;

import android.os.Bundle;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;

/**
 * Shown by "your creations" while there are none: says how to make one, with the start screen's
 * way into cutting a photo.
 */
public class StartScreen2 extends StartScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate sets the layout first, so the message view exists here.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.textview_start_message)).setText(R.string.msg_make_first_creation);
	}
}
