/*
 * Feeds a RecyclerView with one thumbnail per PasteItem, loading each image file from its path
 * through AppRequestManager. Views are inflated in onCreateViewHolder, filled in bindHolder and
 * have their image request cleared when recycled. A tap on a thumbnail reports the item's path to
 * the StickerSelectListener that was current when the holder was bound.
 */
package com.km.cutpaste.cutfragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.paste.PasteItem;

import java.io.File;
import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter {

	/** The items shown in the list */
	private final ArrayList<PasteItem> photos;
	/** Loads the item images into their views */
	private AppRequestManager imageLoader;
	/**
	 * A LayoutInflater instance; used to inflate Views when needed from
	 * XML layouts
	 */
	
	private LayoutInflater inflater;
    /**
     * Null until setClickListener is called. Bound holders keep the listener they received, so
     * setting it later affects only views bound afterwards.
     */
    private StickerFragment.StickerSelectListener clickListener=null;

	public PhotoListAdapter(Context context, AppRequestManager imageLoader,
			ArrayList<PasteItem> photos) {
		this.photos = photos;
		this.imageLoader = imageLoader;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return this.photos.size();
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createPhotoHolder(viewGroup, viewType);
	}
	public PhotoViewHolder createPhotoHolder(ViewGroup viewGroup, int viewType) {
		View view = inflater.inflate(R.layout.item_horizontallist_paste, viewGroup, false);
		return new PhotoViewHolder(view);
	}
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleHolder((PhotoViewHolder) holder);
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		bindHolder((PhotoViewHolder) viewHolder, index);
	}
    public void setClickListener(StickerFragment.StickerSelectListener listener){
        this.clickListener=listener;
    }

    public void recycleHolder(PhotoViewHolder holder) {
		// Clears the image request tied to this view before the holder goes back for reuse.
		imageLoader.clear(holder.photoView);
		super.onViewRecycled(holder);
	}
	public void bindHolder(PhotoViewHolder holder, int index) {
		// Reads the item by the holder's adapter position rather than by the index argument.
		holder.bind(imageLoader, photos.get(holder.getAdapterPosition()),clickListener);
	}
	/**
	 * Holds the image view of a single list item
	 */
	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		private ImageView photoView;
		PhotoViewHolder(View v) {
			super(v);
			this.photoView = (ImageView) v.findViewById(R.id.iv_photo);
		}

		void bind(AppRequestManager requestManager, final PasteItem item, final StickerFragment.StickerSelectListener listener) {
                // Loads the file at the item's path center-cropped and without animation. It also
                // requests a half-size thumbnail and shows a loader placeholder until the image
                // arrives.
                requestManager.load(new File(item.getPath()))
						.centerCrop()
                        .dontAnimate()
						.thumbnail(0.5f)
						.placeholder(R.drawable.ic_loader_01)
						.into(photoView);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener was supplied at bind time.
                    if(listener!=null)
                        listener.onStickerSelected(item.getPath());

                }
            });

		}
	}
}
