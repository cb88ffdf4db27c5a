/*
 * Shows a toolbar of image buttons for the cover screen and passes each tap to the host activity
 * through CoverOptionListener. Tapping the show-tool button switches the tool layout between
 * visible and invisible first, then tells the host, which can query the result with
 * isToolLayoutVisible. All views are bound in onCreateView, so the visibility methods must not be
 * called before the view exists.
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

public class CoverOptionFragment extends Fragment implements OnClickListener{

	
	private View rootView;
	private ImageView addTextButton, drawFreehandButton, cutPhotoButton, stickerButton,
	openImageButton, textureButton, showToolButton;
	
	private LinearLayout toolLayout;
	/**
	 * This is assigned in onAttach only if the host activity implements CoverOptionListener. Every
	 * click calls it directly, so a host that does not implement the interface gets no callbacks
	 * delivered.
	 */
	private CoverOptionListener listener;
	
	public interface CoverOptionListener{
		 void onAddText();
		 void onDrawFreehand();
		 void onCutPhoto();
		 void onStickerRequested();
		 void onOpenImage();
		 void onTexture();
		 void onToggleTool();
	 }
	
	/**
	 * This fragment is the single click handler for all seven buttons; onClick dispatches on the
	 * view id.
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
		
		// Hiding uses INVISIBLE, not GONE, so the tool row still occupies its space and the rest
		// of the layout stays in place.
		if(toolLayout.getVisibility() == View.VISIBLE)
			toolLayout.setVisibility(View.INVISIBLE);
		else
			toolLayout.setVisibility(View.VISIBLE);
		
	}
	public boolean isToolLayoutVisible(){
		return (toolLayout.getVisibility() == View.VISIBLE);
	}
	

	
	public CoverOptionFragment() {
		
	}

	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The layout is inflated with attachToRoot false; the fragment manager inserts the
		 // returned view into container.
		 rootView = inflater.inflate(R.layout.fragment_cover_option, container, false);
		 bindViews();
		
		return rootView;
	}
	
	

	/**
	 * Accepts VISIBLE, INVISIBLE or GONE, and is valid only once onCreateView has bound
	 * toolLayout.
	 */
	public void setToolLayoutVisibility(int visibility){
		toolLayout.setVisibility(visibility);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof CoverOptionListener)
			listener = (CoverOptionListener) activity;
		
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
			// The local toggle happens first so that the host's onToggleTool sees the new state.
			toggleToolLayout();
			listener.onToggleTool();
			break;
		}
		
	}

}
