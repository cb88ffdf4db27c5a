/*
 * Shows texture thumbnails grouped under three tabs and turns a tapped texture into a mirrored
 * BitmapShader for the host's ShaderListener. onCreateView inflates the layout and calls
 * setupTabs, which adds the tabs and then calls setupGrid. setupGrid obtains one TypedArray per
 * tab in tab order, so a tab's position indexes typedArrays. Selecting a tab rebuilds resourceIds
 * from its array and hands the list to the adapter. onDestroyView recycles all the arrays.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.listener.ShaderListener;

import java.util.ArrayList;

public class ShaderFragment extends Fragment {
	
	private View rootView;
	private ShaderListener shaderListener;
	private Activity activity;
	private GridView gridView;
	private ArrayList<Integer> resourceIds;
	private ArrayList<TypedArray> typedArrays;
	private TextureAdapter shaderAdapter;
	
	public ShaderFragment(){
		// Built in the constructor so setupGrid can add to it; the obtained arrays are recycled
		// and removed when the view is destroyed.
		typedArrays = new ArrayList<>();
	}
	
	private void setupTabs(){
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_shader);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_candy));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hotmetal));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_text));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		setupGrid();
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				resourceIds = new ArrayList<>();
				// A fresh list is assigned to the field, so the click handler, which reads
				// resourceIds, decodes from the current tab's list.
				for (int i=0; i<typedArrays.get(tab.getPosition()).length();i++){
					// An entry with no resource falls back to candy1.
					resourceIds.add(typedArrays.get(tab.getPosition()).getResourceId(i, R.drawable.candy1));
				}
				shaderAdapter.setTextures(resourceIds);
				shaderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
	}
	
	private void setupGrid(){
		gridView = (GridView) rootView.findViewById(R.id.gridview_color);
        // Throws ClassCastException if the host activity does not implement ShaderListener.
        shaderListener = (ShaderListener) getActivity();
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_candy));
		typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_hot_metal));
		typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_text));
		resourceIds = new ArrayList<>();
		for (int i=0; i<typedArrays.get(0).length();i++){
			resourceIds.add(typedArrays.get(0).getResourceId(i, R.drawable.candy1));
		}
        shaderAdapter = new TextureAdapter(getActivity(), resourceIds);
        gridView.setAdapter(shaderAdapter);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceIds.get(position));
				// MIRROR tiling repeats the bitmap in both directions and flips alternate copies,
				// so adjacent edges match.
				BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
				shaderListener.onShaderSelected(bitmapShader);
			}
        });
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shader, container, false);
		setupTabs();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		for (TypedArray typedArray : typedArrays) {
			typedArray.recycle();
		}
		// The next onCreateView adds three new arrays, and they must land at indices 0 to 2 for
		// the tab positions to find them. Without this clear, they would be added after the
		// recycled ones.
		typedArrays.clear();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity!=null)
			this.activity = activity;
		super.onAttach(activity);
	}
	
}
