package com.km.cutpaste.cut;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.km.cutpaste.cutfragment.CutPhotoFragment;

/**
 * The cut screen: hosts CutPhotoFragment for the photo in the intent's "url" (and its "licence"),
 * forwards the fragment's layout click handlers and its permission answer, and moves the cut
 * controls out of the way while a finger shapes the cut.
 */
public class CutPhotoScreen extends AppCompatActivity implements CutPhotoView.OnCutTouchListener {
	private CutPhotoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = (CutPhotoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = CutPhotoFragment.newInstance(getIntent().getStringExtra("url"),
					getIntent().getStringExtra("licence"));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's view, and with it the cut view, exists from here on.
		fragment.setCutTouchListener(this);
	}

	public void onClick(View v) {
		fragment.onClick(v);
	}

	public void onCutStyleClick(View v) {
		fragment.onCutStyleClick(v);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCutTouchStart() {
		fragment.hideCutControls();
	}

	@Override
	public void onCutTouchEnd() {
		fragment.showCutControls();
		fragment.resetOptionsMargin();
	}

	/**
	 * Leaving is held back while a cut is being saved.
	 */
	@Override
	public void onBackPressed() {
		if (CutPhotoFragment.saveEnabled) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
