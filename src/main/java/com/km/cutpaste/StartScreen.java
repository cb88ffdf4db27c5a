package com.km.cutpaste;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;

/**
 * Shown when a tool needs a saved cut and there is none: says to cut a photo first, and its
 * control opens the gallery picker, then the cut screen on the picked photo.
 */
public class StartScreen extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_screen);
	}

	public void onClickCutPhoto(View v) {
		Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
		intent.putExtra("isCutSelected", true);
		intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
		// Request code 200 is matched in onActivityResult.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one with no data leaves this screen open.
		if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, CutPhotoScreen.class);
			// The picker's "path" goes to the cut screen as "url"; "licence" passes through under
			// the same name.
			intent.putExtra("url", data.getStringExtra("path"));
			intent.putExtra("licence", data.getStringExtra("licence"));
			startActivity(intent);
			// Finished, so back from the cut screen does not return here.
			finish();
		}
	}
}
