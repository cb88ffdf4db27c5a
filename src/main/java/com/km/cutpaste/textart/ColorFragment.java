/*
 * Shows a grid of color swatches and reports the chosen color to the hosting activity, which must
 * implement ColorSelectListener. onAttach stores the activity and listener. onCreateView inflates
 * the layout and calls setupGrid, which binds a ColorAdapter over the colors array and adds a
 * click handler. Cell 0 is drawn as a picker icon and opens showColorPicker; every other cell
 * parses its hex string and passes the int color to the listener.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;

public class ColorFragment extends Fragment {
	
	private View rootView;
	private ColorSelectListener listener;
	/**
	 * Hex strings parsed by Color.parseColor, where the array index is the grid position. Entry 0
	 * is never parsed, because its cell shows the picker icon instead.
	 */
	private String[] colors = {"#ffffff","#e91d62","#9b27b0","#3e50b4","#2095f2","#019587","#4baf4f","#fdc006","#FC0828"};
	private Activity activity;
	private GridView gridView;
	
	private class ColorAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return colors.length;
		}

		@Override
		public Object getItem(int index) {
			return colors[index];
		}

		@Override
		public long getItemId(int index) {
			// Every item reports id 0, so the click handler works from position only.
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// getDimension returns pixels as a float, and the cast truncates it. The same value is
			// used for width and height, so each cell is square.
			int size = (int) getResources().getDimension(R.dimen.texture_size);
			ImageView imgView = new ImageView(activity);
			imgView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setPadding(5, 5, 5, 5);
			if(index==0)
			{
				Log.e("p", index+"");
				imgView.setImageResource(R.drawable.color_icon);
			}
			else
				imgView.setBackgroundColor(Color.parseColor(colors[index]));
			return imgView;
		}
		
	}
	
	private void setupGrid(){
		ColorAdapter adapter = new ColorAdapter();
        gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first cell opens the custom color picker
				if(position==0)
				{
					showColorPicker();
				}
				else
				{
					int color = Color.parseColor(colors[position]);
					// The parsed int, for example 0xFFE91D62 for position 1, goes straight to the
					// host and is not stored here.
					listener.onColorSelected(color);
				}
				
			}
			
		});
	}
	
	public void showColorPicker() {
		PreferenceManager.getDefaultSharedPreferences(activity);
		// The picker opens at the stored color, and a confirmed pick is stored as that color.
		final afzkl.development.colorpickerview.dialog.ColorPickerDialog colorDialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(activity, AppPreferences.getColor(activity));
		colorDialog.setTitle(getString(R.string.msg_pickcolor));
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int color = colorDialog.getColor();
				AppPreferences.setColor(activity, colorDialog.getColor());
				listener.onColorSelected(color);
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
		rootView = inflater.inflate(R.layout.fragment_color, container, false);
		gridView = (GridView) rootView.findViewById(R.id.gridview_color);
		setupGrid();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity!=null)
			this.activity = activity;
		// Throws ClassCastException if the host does not implement ColorSelectListener, so every
		// host activity must implement it.
		listener = (ColorSelectListener) activity;
		super.onAttach(activity);
	}

	public interface ColorSelectListener{
		public void onColorSelected(int color);
	}
}
