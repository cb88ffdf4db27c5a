/*
 * Shows photos in a RecyclerView grid, where each image address is a folder path joined to the
 * photo's file name. Images load only while ConnectivityUtils reports a connection, but the click
 * handler is set in either case. Each request is sized to the screen width divided by the column
 * count. The click handler reads both the adapter position and the listener field at tap time, so
 * a listener set later still applies to cells bound earlier.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.bean.Photo;
import com.km.cutpaste.gallerywithflicker.listener.PathPhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.ConnectivityUtils;

import java.util.List;

public class PathPhotoAdapter extends RecyclerView.Adapter {
    private final List<Photo> photos;
    /**
     * Prefix joined to each fileName by plain string concatenation, so it must end with its own
     * separator: "dir/" + "a.jpg" gives "dir/a.jpg", while "dir" gives "dira.jpg".
     */
    private final String folderPath;
    private LayoutInflater inflater;
    private AppRequestManager imageLoader;
    private PathPhotoClickListener clickListener = null;

    private int spanCount=3;
    private int columnWidth;

    /**
     * Measures for the default three columns; the five-argument constructor then measures again
     * with its own count.
     */
    public PathPhotoAdapter(Context context,AppRequestManager imageLoader,String folderPath,List<Photo> photos) {
        this.folderPath = folderPath;
        this.photos = photos;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        setColumnWidth(context,spanCount);
    }

    public PathPhotoAdapter(Context context, AppRequestManager imageLoader, String folderPath, List<Photo> photos, int spanCount) {
        this(context, imageLoader, folderPath, photos);
        setColumnWidth(context,spanCount);
    }


    private void setColumnWidth(Context context,int spanCount){
        this.spanCount = spanCount;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        columnWidth=screenWidth / spanCount;
    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPhoto((PhotoViewHolder) viewHolder, position);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recyclePhotoHolder((PhotoViewHolder) holder);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindPhoto(final PhotoViewHolder holder, final int position) {
        // When offline, no request is made for this cell, and nothing loads it later unless the
        // cell is bound again.
        if(ConnectivityUtils.isConnected(holder.photoView.getContext())){
            imageLoader.load(folderPath + photos.get(position).fileName)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail( 0.5f )
                    .size(columnWidth, columnWidth)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(holder.photoView);
        }
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at tap time, so inserts or removals made since binding
                    // still map to the photo now shown.
                    final int selectedIndex = holder.getAdapterPosition();
                    clickListener.onPhotoClicked(photos.get(selectedIndex));
                }
            }
        });
    }

    public void recyclePhotoHolder(PhotoViewHolder holder){
        // Cancels this view's request before reuse, so a slow load cannot fill a cell that is now
        // bound to another photo.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }


    public void setClickListener(PathPhotoClickListener listener) {
        clickListener = listener;
    }


    /**
     * ===================================== ViewHolder ======================================
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }

    }
}
