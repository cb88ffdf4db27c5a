/*
 * Provides the controls for text curve, letter spacing and drop shadow, and reports each change to
 * the host through FormatListener. onCreateView inflates the layout. setupSeekBars then maps each
 * seek bar's integer progress to its value, and setupColorRow builds a row of shadow color
 * swatches. Radius, the two offsets and shadowColor are kept as fields, so each shadow change
 * resends all four values together. The host must implement FormatListener, because onAttach casts
 * to it.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;

public class TextFormatFragment extends Fragment{
	
	private View rootView;
	private FormatListener listener;
	private String[] colors = {"#f44236","#e91d62","#9b27b0","#3e50b4","#2095f2","#019587","#4baf4f","#fdc006"};
	private Activity activity;
	/**
	 * Shadow color used until a swatch or the picker sets another one.
	 */
	private int shadowColor = Color.BLACK;
	private float offsetY=0f;
	private float offsetX=0f;
	private float radius=0f;
	/**
	 * Letter spacing in the listener's units: progress divided by 10, so 0.0 to 1.5 with the
	 * current bounds.
	 */
	private float spacing=0f;
	final int spacingStep=1;
	int maxSpacing=15;
	final int minSpacing=0;
	private int curveOffset=0;
	final int curveStep=1;
	final int maxCurve=360;
	final int minCurve=-360;
	private SeekBar curveBar,spacingBar,radiusBar,offsetXBar,offsetYBar;
	
	private void setupSeekBars(){
		curveBar=(SeekBar)rootView.findViewById(R.id.seekbar_curve);
		// (360 + 360) / 1 = 720 steps, covering -360 to 360.
		curveBar.setMax((maxCurve + Math.abs(minCurve)) / curveStep);
		// Progress 360 is curve 0, the middle of the bar. It is set before the listener is
		// attached, so no setCurve call fires during setup.
		curveBar.setProgress(360);
		curveBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress back to degrees: 0 gives -360, 360 gives 0, and 540 gives 180.
				curveOffset = progress * curveStep + minCurve;
				listener.setCurve(curveOffset);
			}
		});
		
		spacingBar= (SeekBar)rootView.findViewById(R.id.seekbar_spacing);
		
		// Below API 21 the spacing title and bar are hidden and no listener is attached, so
		// setSpacing is never called there.
		if (Build.VERSION.SDK_INT < 21) {
			rootView.findViewById(R.id.textView_spacing_title).setVisibility(View.GONE);
			rootView.findViewById(R.id.seekbar_spacing).setVisibility(View.GONE);
		} 
		else{
	    // (15 + 0) / 1 = 15 steps.
	    spacingBar.setMax((maxSpacing + Math.abs(minSpacing)) / spacingStep);
		spacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// spacing is stored divided by 10, so it is scaled back to the bar's steps and the
				// bar stays at the chosen spacing when a drag starts.
				spacingBar.setProgress(Math.round((spacing * 10 - minSpacing) / spacingStep));
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For example, progress 7 gives (7 * 1 + 0) / 10 = 0.7.
				spacing = (progress * spacingStep + minSpacing)/10.0f;
				listener.setSpacing(spacing);
			}
		});
		}
		
		radiusBar = (SeekBar) rootView.findViewById(R.id.seekbar_radius);
		// Radius and both offsets take progress directly as their float value, from 0 to 25, with
		// no offset or scaling.
		radiusBar.setMax(25);
		offsetXBar = (SeekBar) rootView.findViewById(R.id.seekbar_distance_x);
		offsetXBar.setMax(25);
		offsetYBar = (SeekBar) rootView.findViewById(R.id.seekbar_distance_y);
		offsetYBar.setMax(25);
		radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				radius = progress;
				// The other shadow values are sent as they stand, so changing one bar keeps the
				// other settings.
				listener.setShadow(radius, offsetX, offsetY, shadowColor);
			}
		});
		offsetXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				offsetX = progress;
				listener.setShadow(radius, offsetX, offsetY, shadowColor);
			}
		});
		offsetYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				offsetY = progress;
				listener.setShadow(radius, offsetX, offsetY, shadowColor);
			}
		});
	}
	
	private void setupColorRow(){
		int pixelDimens = (int) getResources().getDimension(R.dimen.color_view_size);
		LinearLayout colorRow = (LinearLayout)rootView.findViewById(R.id.linearLayout_color);
		
		// Clears any views already in the row so the swatches are not added twice.
		if (colorRow != null)
			colorRow.removeAllViewsInLayout();
		// The first view opens the color picker, the rest are preset colors
		for(int i=0;i<colors.length+1;i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelDimens, pixelDimens);
			params.setMargins(5, 5, 5, 5);
			ImageView colorView = new ImageView(activity);
			colorView.setLayoutParams(params);
			if(i==0)
				colorView.setImageResource(R.drawable.color_icon);
			else
				colorView.setBackgroundColor(Color.parseColor(colors[i-1]));
			// The view id carries the loop index so the shared click logic can recover it; for
			// example, id 3 selects colors[2].
			colorView.setId(i);
			colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					if(id==0)
					{
						showColorPicker();
					}
					else
					{
						shadowColor = Color.parseColor(colors[id-1]);
						listener.setShadow(radius, offsetX, offsetY, shadowColor);
					}
				}
			});
			colorRow.addView(colorView);
		}
	}
	
	public void showColorPicker() {
		// The picker opens at the stored shadow color, which can differ from shadowColor after a
		// preset swatch was tapped.
		final afzkl.development.colorpickerview.dialog.ColorPickerDialog colorDialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(activity, AppPreferences.getShadowColor(activity));
		colorDialog.setTitle(getString(R.string.msg_pickcolor));
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shadowColor =  colorDialog.getColor();
				// Stores the pick so the next picker opens at it. Preset swatches do not update
				// this stored value.
				AppPreferences.setShadowColor(activity, colorDialog.getColor());
				listener.setShadow(radius, offsetX, offsetY, shadowColor);
			}
		});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		colorDialog.show();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_format, container, false);
		setupSeekBars();
		setupColorRow();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity!=null)
			this.activity = activity;
		// Throws ClassCastException if the host does not implement FormatListener.
		listener = (FormatListener) activity;
		super.onAttach(activity);
	}

	public interface FormatListener{
		public void setSpacing(float spaceBetweenletters);
		public void setShadow(float radius, float dx, float dy, int color);
		public void setCurve(int curve);
	}
	
}
