/*
 * Shows a toolbar of image buttons for the collage screen and forwards each tap to the host
 * activity through CollageOptionListener. The show-tool button also flips the tool layout between
 * visible and invisible before notifying the host, so the host can read the new state with
 * isToolLayoutVisible. Views are looked up in onCreateView, so the tool-layout methods work only
 * after the view exists.
 */
package com.km.cutpaste.cutfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cutphotoeditor.cutpaste.util.R;

public class CollageOptionFragment extends Fragment implements OnClickListener{

	
	private View rootView;
	private ImageView addTextButton, drawFreehandButton, cutPhotoButton, stickerButton, 
	openImageButton, textureButton, showToolButton;
	private LinearLayout toolLayout;
	/**
	 * This is set in onAttach only when the host activity implements CollageOptionListener.
	 * onClick calls it without a check, so the host must implement the interface.
	 */
	private CollageOptionListener listener;
	
	public interface CollageOptionListener{
		 void onAddText();
		 void onDrawFreehand();
		 void onCutPhoto();
		 void onStickerRequested();
		 void onOpenImage();
		 void onTexture();
		 void onToggleTool();
	 }
	
	/**
	 * Every button shares this fragment as its click handler, and onClick tells them apart by view
	 * id.
	 */
	private void bindViews(){
		
		addTextButton = (ImageView) rootView.findViewById(R.id.imageViewAddText);
		drawFreehandButton = (ImageView) rootView.findViewById(R.id.imageViewDrawFreehand);
		cutPhotoButton = (ImageView) rootView.findViewById(R.id.imageViewCutPhoto);
		stickerButton = (ImageView) rootView.findViewById(R.id.imageViewSticker);
		openImageButton = (ImageView) rootView.findViewById(R.id.imageViewOpenImage);
		textureButton = (ImageView) rootView.findViewById(R.id.imageViewTexture);
		showToolButton = (ImageView) rootView.findViewById(R.id.imageViewShowTool);
		toolLayout = (LinearLayout) rootView.findViewById(R.id.layout_tool);
		addTextButton.setOnClickListener(this);
		drawFreehandButton.setOnClickListener(this);
		cutPhotoButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		openImageButton.setOnClickListener(this);
		textureButton.setOnClickListener(this);
		showToolButton.setOnClickListener(this);
		
		
	}
	
	public void toggleToolLayout(){
		
		// INVISIBLE is used instead of GONE so the layout keeps its space and hiding it does not
		// shift the surrounding views.
		if(toolLayout.getVisibility() == View.VISIBLE)
			toolLayout.setVisibility(View.INVISIBLE);
		else
			toolLayout.setVisibility(View.VISIBLE);
		
	}
	public boolean isToolLayoutVisible(){
		return (toolLayout.getVisibility() == View.VISIBLE);
	}
	

	
	public CollageOptionFragment() {
		
	}

	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The view is inflated without attaching it to the container, because the fragment
		 // manager adds the returned view itself.
		 rootView = inflater.inflate(R.layout.fragment_collage_option, container, false);
		 bindViews();
		
		return rootView;
	}
	
	

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE; it needs toolLayout,
	 * which is bound only in onCreateView.
	 */
	public void setToolLayoutVisibility(int visibility){
		toolLayout.setVisibility(visibility);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof CollageOptionListener)
			listener = (CollageOptionListener) activity;
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	@Override
	public void onStart() {
		super.onStart();
	}

	
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.imageViewAddText:
			listener.onAddText();
			break;
		case R.id.imageViewOpenImage:
			listener.onOpenImage();
			break;
		case R.id.imageViewCutPhoto:
			listener.onCutPhoto();
			break;
		case R.id.imageViewSticker:
			listener.onStickerRequested();
			break;
		case R.id.imageViewDrawFreehand:
			listener.onDrawFreehand();
			break;
		case R.id.imageViewTexture:
			listener.onTexture();
			break;
		case R.id.imageViewShowTool:
			// The toggle runs before the callback so the host sees the updated visibility.
			toggleToolLayout();
			listener.onToggleTool();
			break;
		}
		
	}

}
