/*
 * Shows a horizontally scrolling row of texture thumbnails built from StickerConstants.iconResIds
 * and reports choices to the host through TextureListener. Tapping a thumbnail records its
 * resource id and sends it for preview. OK sends the last recorded id as confirmed, and Cancel
 * reports a cancel. Previous and next page through the row. Thumbnails are built in bindViews,
 * which needs the context saved in onAttach, so attachment must come before view creation, as the
 * fragment lifecycle guarantees.
 */
package com.km.cutpaste.cutfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.RoundedImageView;
import com.km.cutpaste.stickerview.StickerConstants;

public class TextureFragment extends Fragment {

	
	public TextureFragment() {
		
	}
	public interface TextureListener{
		public void onTextureSelected(int resId);
		public void onTextureConfirmed(int resId);
		public void onCancel();
	}
	
	private View rootView;
	private TextureListener listener;
	private HorizontalScrollView colorScroll;
	private LinearLayout textureContainer;
	private ImageView previousButton, nextButton;
	private TextView cancelButton, okButton;
	/**
	 * The host's base context, used only to obtain a layout inflater for the thumbnails.
	 */
	private Context context;
	private void bindViews(){
		 colorScroll = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_color);
		 textureContainer = (LinearLayout) rootView.findViewById(R.id.containerTextures);
		 okButton = (TextView) rootView.findViewById(R.id.textViewOk);
		 okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends 0 if no thumbnail has been tapped yet.
				listener.onTextureConfirmed(selectedResId);
			}
		});
		 
		 cancelButton = (TextView) rootView.findViewById(R.id.textViewCancel);
		 cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
		 
		previousButton = (ImageView) rootView.findViewById(R.id.imageViewPrevious);
		previousButton .setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// pageScroll moves the row by one visible width of the scroll view.
					colorScroll.pageScroll(View.FOCUS_LEFT);
				}
			});
		 
		 nextButton = (ImageView) rootView.findViewById(R.id.imageViewNext);
		 nextButton .setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					colorScroll.pageScroll(View.FOCUS_RIGHT);
				}
			});
		 
		 addTextureCategories();
		
	}
	/**
	 * A value of 0 means no texture has been picked yet.
	 */
	private int selectedResId = 0;
	private void addTextureCategories(){
		
		
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService
				  (Context.LAYOUT_INFLATER_SERVICE);
		  RelativeLayout category = null;
		  RoundedImageView circularImageView;
		 // One category view is inflated per resource id and added to the container in array
		 // order.
		 for(int index = 0; index < StickerConstants.iconResIds.length; index++){
						
					 category = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
					
					 	// The view id carries the array index offset by 1000, so the shared click
					 	// handler can recover it: index 2 gets id 1002, which maps back to
					 	// iconResIds[2].
					 	category.setId(1000+index);
						category.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectedResId =  StickerConstants.iconResIds[v.getId()-1000];
								listener.onTextureSelected(selectedResId);
							}
						});
						

						circularImageView = (RoundedImageView) category.findViewById(R.id.circularImageView);
						 
						
						circularImageView.setImageResource(StickerConstants.iconResIds[index]);
						
							textureContainer.addView(category);
			}
		
	}

	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  rootView = inflater.inflate(R.layout.fragment_texture, container, false);
		  bindViews();	
		  return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both listener and context stay null unless the host implements TextureListener.
		if(activity instanceof TextureListener){
			listener = (TextureListener) activity;
			context = activity.getBaseContext();
		}
		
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
	
	
}
