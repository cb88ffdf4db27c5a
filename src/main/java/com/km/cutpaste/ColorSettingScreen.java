/*
 * An Android screen for choosing two background colors, "line" and "edit", which are persisted
 * through AppPreferences. onCreate inflates the layout, binds the swatch views and paints them
 * from the saved preferences and the preset table. Swatch taps arrive at onClickImageView, which
 * either applies a preset or opens a ColorPickerDialog seeded with the saved color. Both paths end
 * in setLineColor or setEditColor, which update the on-screen swatch and the stored preference
 * together. A stored value of 0 means "no color" and is shown with the bg_transparent drawable.
 */
package com.km.cutpaste;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.dexati.adclient.AdManager;

public class ColorSettingScreen extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
	private Toolbar toolbar;
	/**
	 * Large swatches that show the currently chosen line and edit colors; they are the only views
	 * repainted after the screen is first set up.
	 */
	private ImageView currentColorEdit, currentColorLine;
	private ImageView colorPickerEdit, colorPickerLine;
	private ImageView color1Edit, color2Edit, color3Edit, color4Edit, color5Edit, color6Edit, color7Edit, color8Edit;
	private ImageView colorLine1, colorLine2, colorLine3, colorLine4, colorLine5, colorLine6, colorLine7, colorLine8;

	/**
	 * Hex strings turned into ARGB ints by Color.parseColor; indices 1 to 8 feed swatches 1 to 8
	 * of each row, so reordering entries changes both the painted swatch and the color its tap
	 * applies.
	 */
	private String[] presetColors = {"#ffffff", "#fdc006", "#e91d62", "#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f",
			"#FC0828"};

	/**
	 * Keeps the edit swatch and the stored edit color in step; clearing to "no color" does not go
	 * through here but is handled in onClickImageView by setting the drawable and storing 0
	 * directly.
	 */
	private void setEditColor(int color)
	{
		currentColorEdit.setBackgroundColor(color);
		AppPreferences.setBgColorEdit(getApplicationContext(), color);
	}

	private void setLineColor(int color)
	{
		currentColorLine.setBackgroundColor(color);
		AppPreferences.setBgColorLine(getApplicationContext(), color);
	}

	/**
	 * Must run after setContentView, since findViewById only finds views in the inflated layout;
	 * otherwise these fields stay null and initColors fails.
	 */
	private void bindViews()
	{
		currentColorLine = (ImageView) this.findViewById(R.id.imageview_current_color_line);
		colorPickerLine = (ImageView) this.findViewById(R.id.iv_colorpicker_line);
		colorLine1 = (ImageView) this.findViewById(R.id.iv_color1_line);
		colorLine2 = (ImageView) this.findViewById(R.id.iv_color2_line);
		colorLine3 = (ImageView) this.findViewById(R.id.iv_color3_line);
		colorLine4 = (ImageView) this.findViewById(R.id.iv_color4_line);
		colorLine5 = (ImageView) this.findViewById(R.id.iv_color5_line);
		colorLine6 = (ImageView) this.findViewById(R.id.iv_color6_line);
		colorLine7 = (ImageView) this.findViewById(R.id.iv_color7_line);
		colorLine8 = (ImageView) this.findViewById(R.id.iv_color8_line);

		currentColorEdit = (ImageView) this.findViewById(R.id.imageview_current_color_edit);
		colorPickerEdit = (ImageView) this.findViewById(R.id.iv_colorpicker_edit);
		color1Edit = (ImageView) this.findViewById(R.id.iv_color1_edit);
		color2Edit = (ImageView) this.findViewById(R.id.iv_color2_edit);
		color3Edit = (ImageView) this.findViewById(R.id.iv_color3_edit);
		color4Edit = (ImageView) this.findViewById(R.id.iv_color4_edit);
		color5Edit = (ImageView) this.findViewById(R.id.iv_color5_edit);
		color6Edit = (ImageView) this.findViewById(R.id.iv_color6_edit);
		color7Edit = (ImageView) this.findViewById(R.id.iv_color7_edit);
		color8Edit = (ImageView) this.findViewById(R.id.iv_color8_edit);
	}

	/**
	 * Maps the stored 0 sentinel to the transparent drawable. Any parsed preset is opaque, for
	 * example "#fdc006" becomes 0xFFFDC006, whose alpha byte makes it nonzero, so a saved preset
	 * is never mistaken for "no color".
	 */
	private void initColors()
	{
		if(AppPreferences.getBgColorLine(getApplicationContext())==0)
		{
			currentColorLine.setBackgroundResource(R.drawable.bg_transparent);
		}else
		{
			setLineColor(AppPreferences.getBgColorLine(getApplicationContext()));
		}
		if(AppPreferences.getBgColorEdit(getApplicationContext())==0)
		{
			currentColorEdit.setBackgroundResource(R.drawable.bg_transparent);
		}else
		{
			setEditColor(AppPreferences.getBgColorEdit(getApplicationContext()));
		}
		colorPickerLine.setBackgroundResource(R.drawable.colorpicker_full);
		colorLine1.setBackgroundColor(Color.parseColor(presetColors[1]));
		colorLine2.setBackgroundColor(Color.parseColor(presetColors[2]));
		colorLine3.setBackgroundColor(Color.parseColor(presetColors[3]));
		colorLine4.setBackgroundColor(Color.parseColor(presetColors[4]));
		colorLine5.setBackgroundColor(Color.parseColor(presetColors[5]));
		colorLine6.setBackgroundColor(Color.parseColor(presetColors[6]));
		colorLine7.setBackgroundColor(Color.parseColor(presetColors[7]));
		colorLine8.setBackgroundColor(Color.parseColor(presetColors[8]));

		colorPickerEdit.setBackgroundResource(R.drawable.colorpicker_full);
		// The first edit swatch is the "no color" choice, so it shows the transparent drawable
		// rather than a preset color.
		color1Edit.setBackgroundResource(R.drawable.bg_transparent);
		color2Edit.setBackgroundColor(Color.parseColor(presetColors[2]));
		color3Edit.setBackgroundColor(Color.parseColor(presetColors[3]));
		color4Edit.setBackgroundColor(Color.parseColor(presetColors[4]));
		color5Edit.setBackgroundColor(Color.parseColor(presetColors[5]));
		color6Edit.setBackgroundColor(Color.parseColor(presetColors[6]));
		color7Edit.setBackgroundColor(Color.parseColor(presetColors[7]));
		color8Edit.setBackgroundColor(Color.parseColor(presetColors[8]));
	}

	/**
	 * The picker needs a real starting color, so the 0 sentinel is replaced with Color.WHITE; a
	 * saved 0xFF2095F2 opens the dialog at that blue.
	 */
	public void showLineColorPicker()
	{
		int color = AppPreferences.getBgColorLine(getBaseContext());
		if (color == 0)
		{
			color = Color.WHITE;
		}
		final ColorPickerDialog colorDialog = new ColorPickerDialog(this, color);
		colorDialog.setTitle(getString(R.string.msg_pickcolor));

		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				// The picked color is stored first and then read back, so the swatch shows exactly
				// the value that was saved.
				AppPreferences.setBgColorLine(ColorSettingScreen.this, colorDialog.getColor());
				setLineColor(AppPreferences.getBgColorLine(getApplicationContext()));
			}
		});

		// Cancel leaves both the preference and the swatch untouched.
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				// Do nothing.
			}
		});

		colorDialog.show();
	}

	/**
	 * Same flow as showLineColorPicker, but reading and writing the edit color.
	 */
	public void showEditColorPicker()
	{
		int color = AppPreferences.getBgColorEdit(getBaseContext());
		if (color == 0)
		{
			color = Color.WHITE;
		}
		final ColorPickerDialog colorDialog = new ColorPickerDialog(this, color);
		colorDialog.setTitle(getString(R.string.msg_pickcolor));

		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				AppPreferences.setBgColorEdit(ColorSettingScreen.this, colorDialog.getColor());
				setEditColor(AppPreferences.getBgColorEdit(getApplicationContext()));
			}
		});

		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				// Do nothing.
			}
		});

		colorDialog.show();
	}

	/**
	 * An ad is shown, if one is loaded, before super.onBackPressed closes the screen.
	 */
	@Override
	public void onBackPressed(){
		if(AdManager.isAdReady(getApplication())){
			AdManager.showAd();
		}

		super.onBackPressed();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Public with a single View parameter, the form a layout's onClick attribute calls; a view id
	 * not matched by any case falls through and does nothing.
	 */
	public void onClickImageView(View v)
	{
		switch (v.getId()) {
			
			case R.id.iv_colorpicker_line:
			{
				showLineColorPicker();
				break;
			}
			case R.id.iv_color1_line:
			{
				setLineColor(Color.parseColor(presetColors[1]));
				break;
			}
			case R.id.iv_color2_line:
			{
				setLineColor(Color.parseColor(presetColors[2]));
				break;
			}
			case R.id.iv_color3_line:
			{
				setLineColor(Color.parseColor(presetColors[3]));
				break;
			}
			case R.id.iv_color4_line:
			{
				setLineColor(Color.parseColor(presetColors[4]));
				break;
			}
			case R.id.iv_color5_line:
			{
				setLineColor(Color.parseColor(presetColors[5]));
				break;
			}
			case R.id.iv_color6_line:
			{
				setLineColor(Color.parseColor(presetColors[6]));
				break;
			}
			case R.id.iv_color7_line:
			{
				setLineColor(Color.parseColor(presetColors[7]));
				break;
			}
			case R.id.iv_color8_line:
			{
				setLineColor(Color.parseColor(presetColors[8]));
				break;
			}
			
			case R.id.iv_colorpicker_edit:
			{
				showEditColorPicker();
				break;
			}
			// Clearing the edit color sets the drawable and stores 0 rather than calling
			// setEditColor, so the swatch shows the transparent pattern and initColors shows the
			// same state on the next visit.
			case R.id.iv_color1_edit:
			{
				currentColorEdit.setBackgroundResource(R.drawable.bg_transparent);
				AppPreferences.setBgColorEdit(getApplicationContext(), 0);
				break;
			}
			case R.id.iv_color2_edit:
			{
				setEditColor(Color.parseColor(presetColors[2]));
				break;
			}
			case R.id.iv_color3_edit:
			{
				setEditColor(Color.parseColor(presetColors[3]));
				break;
			}
			case R.id.iv_color4_edit:
			{
				setEditColor(Color.parseColor(presetColors[4]));
				break;
			}
			case R.id.iv_color5_edit:
			{
				setEditColor(Color.parseColor(presetColors[5]));
				break;
			}
			case R.id.iv_color6_edit:
			{
				setEditColor(Color.parseColor(presetColors[6]));
				break;
			}
			case R.id.iv_color7_edit:
			{
				setEditColor(Color.parseColor(presetColors[7]));
				break;
			}
			case R.id.iv_color8_edit:
			{
				setEditColor(Color.parseColor(presetColors[8]));
				break;
			}

		}
	}

	/**
	 * Order matters: the layout must be set before the toolbar and swatches are looked up, and
	 * bindViews must precede initColors.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_settings);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar, so getSupportActionBar is non-null for the up-arrow
		// calls that follow.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		bindViews();
		initColors();

		// An ad is also offered on entry, but only when AdManager reports one ready.
		if(AdManager.isAdReady(getApplication())){
			AdManager.showAd();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home; it shows a ready ad and then
		// finishes the activity just like the back button. The call still falls through to super,
		// whose return value is passed back.
		if (item.getItemId() == android.R.id.home) {
			if(AdManager.isAdReady(getApplication())){
				AdManager.showAd();
			}

			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
