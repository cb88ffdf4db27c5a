/*
 * Lists the fonts available for text art, previews each one in its own typeface, and sends the
 * tapped font's Typeface to the host through FontSelectListener. populateFonts reuses the static
 * fontNames and fontPaths if they are already filled. Otherwise loadFonts builds them on a
 * background AsyncTask and calls populateFonts again from onPostExecute. Because both fields are
 * static, the list built by one instance is reused by later instances. The selected array holds
 * one flag per listed font and decides which row shows its check box.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class FontFragment extends Fragment {
	private View rootView;
	private FontSelectListener listener;
	private ListView fontList;
	/**
	 * Shared by all instances: sorted display names, each of which has a non-empty path in
	 * fontPaths.
	 */
	private static ArrayList<String> fontNames;
	private static HashMap<String, String> fontPaths;
	private Activity activity;
	private AsyncTask loadTask;
	private String[] englishNames, englishPaths;
	/**
	 * One flag per entry in fontNames. populateFonts sets only index 0, and a row click sets only
	 * its own index.
	 */
	private boolean[] selected;
	
	private void loadFonts(){
		loadTask = new AsyncTask(){
			@Override
			protected Object doInBackground(Object... params) {
                // Both collections are built here and handed to the static fields only once
                // complete, so the UI thread never reads them while they are being filled.
                ArrayList<String> fontNames = new ArrayList<String>();
                HashMap<String, String> fontPaths=FontUtils.getSystemFontPaths();
                String language= Locale.getDefault().getLanguage();
                // Only an English locale adds the bundled fonts; other locales list just what
                // getSystemFontPaths returns.
                if (language.equals("en")) {
                	englishNames=getResources().getStringArray(R.array.font_names);
                	englishPaths=getResources().getStringArray(R.array.font_path);                	
                	// font_names and font_path pair up by index, so name i maps to path i. A
                	// bundled name that matches an existing key replaces that key's path.
                	for (int i = 0; i < englishNames.length; i++) {
                		fontPaths.put(englishNames[i],englishPaths[i]);
					}
                }
                for (String key : fontPaths.keySet()){
            		// TextUtils.isEmpty covers both a null and an empty path, so such keys never
            		// reach the list.
            		if (!TextUtils.isEmpty(fontPaths.get(key)))
            			fontNames.add(key);
                }
                // Uses natural String order, which is case-sensitive: a name starting with an
                // upper-case letter sorts before any name starting with a lower-case one.
                Collections.sort(fontNames);
                selected = new boolean[fontNames.size()];
                FontFragment.fontNames = fontNames;
                FontFragment.fontPaths = fontPaths;
                return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread. If the loaded list is still empty, populateFonts starts
				// another load.
				populateFonts();
				super.onPostExecute(result);
			}
			
		};
		loadTask.execute();
	}
	
	private void populateFonts(){
		if (fontNames != null && fontNames.size()>0){
			selected = new boolean[fontNames.size()];
			int defaultIndex = 0;
			// The first font in sorted order starts out marked, although no onFontSelected call is
			// made for it here.
			selected[defaultIndex] = true;
			FontAdapter adapter = new FontAdapter(activity, R.layout.spinner_row, fontNames, true, fontPaths);
			fontList.setAdapter(adapter);
			fontList.setSelection(0);
		}else {
			loadFonts();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_font, container, false);
		fontList = (ListView) rootView.findViewById(R.id.lstFonts);
		populateFonts();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity!=null)
			this.activity = activity;
		listener = (FontSelectListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		// A task that is still PENDING or already FINISHED is left alone. cancel(true) allows the
		// thread running doInBackground to be interrupted.
		if(loadTask!= null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	public interface FontSelectListener{
		public void onFontSelected(Typeface tf);
	}
	
	public class FontAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        private Activity activity;
        boolean showPreview;
        private ArrayList<String> fonts;
        FontViewHolder holder;

        public FontAdapter(Context activity, int resource, ArrayList<String> fonts, boolean showPreview, HashMap<String, String> fontPaths) {
            super(activity, resource, fonts);
            this.activity = (Activity)activity;
            inflater = (LayoutInflater)this.activity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fonts = fonts;
            this.showPreview = showPreview;
        }

        public View getRowView(final int position, View convertView, ViewGroup parent) {
            // The holder field is reassigned for every row. For a recycled row, the new holder is
            // replaced by the one stored in the view's tag.
            holder = new FontViewHolder();
            View rowView = convertView;
            final String fontName = fonts.get(position);

            // Reuse views
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.spinner_row, null);

                // Cache views
                holder.textView = (TextView) rowView.findViewById(R.id.textViewFont);
                holder.checkBox = (CheckBox) rowView.findViewById(R.id.fontcheckbox);
                rowView.setTag(holder);
            } else {
                holder = (FontViewHolder) rowView.getTag();
            }
            holder.textView.setTag(position);
            holder.checkBox.setTag(position);

            // Only the selected row shows its check box. GONE takes the box out of the row's
            // layout instead of leaving an empty gap.
            if (selected[position]){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(selected[position]);
            
            holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("TextArtActivity", "onClick");
					// Names without a path fall back to the entry keyed "2Dumb". If that key is
					// also absent, path is null when passed to loadTypeface.
					String path = fontPaths.get(fontName);
					if (path == null)
						path = fontPaths.get("2Dumb");
					Typeface tf = FontUtils.loadTypeface(FontFragment.this.activity, path);
					// A null typeface is not reported, but the row still becomes the selected one
					// below.
					if (tf != null) {
						listener.onFontSelected(tf);
					}
					for (int i = 0; i < selected.length; i++) {
						if (i == position)
							selected[i] = true;
						else
							selected[i] = false;
					}
					// Rebinds the visible rows so the check box moves to the tapped row.
					notifyDataSetChanged();
				}
			});
            
            if (showPreview){
                String previewPath = fontPaths.get(fontName);
                Typeface previewTypeface = null;
                try {
                    // Preview paths are read as asset paths. If creation throws, previewTypeface
                    // stays null and the TextView is given a null typeface.
                    previewTypeface = Typeface.createFromAsset(FontFragment.this.activity.getAssets(), previewPath);
                } catch (RuntimeException e) {
                    // createFromAsset() fails for some fonts; ignore it so the app does not crash
                }
                holder.textView.setTypeface(previewTypeface);
                holder.textView.setText(fontName.trim());
            }

            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown and the normal view share getRowView, so both render the same row.
            return getRowView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }
    }

    static class FontViewHolder {
        TextView textView;
        CheckBox checkBox;
    }
}
