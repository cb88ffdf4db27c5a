/*
 * Shows photos loaded from each item's URL in a RecyclerView grid of square thumbnails. Images are
 * requested only while ConnectivityUtils reports a connection. Each request is sized to the screen
 * width divided by the column count, computed in the constructors. The click handler looks up the
 * PhotoItem at the tapped position and reads the listener field at tap time. Recycling a cell
 * clears its image request.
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
import com.km.cutpaste.gallerywithflicker.bean.PhotoItem;
import com.km.cutpaste.gallerywithflicker.listener.OnPhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.ConnectivityUtils;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private final List<PhotoItem> photos;
    private LayoutInflater inflater;
    private AppRequestManager imageLoader;
    private OnPhotoClickListener clickListener = null;

    /**
     * Default column count; the four-argument constructor replaces it with the caller's value and
     * measures again.
     */
    private int spanCount=3;
    private int columnWidth;

    /**
     * Public, unlike the other adapters here, so a caller can take the three-column width without
     * giving a count.
     */
    public PhotoAdapter(Context context,AppRequestManager imageLoader,List<PhotoItem> photos){
        this.photos =photos;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        setColumnWidth(context,spanCount);
    }

    public PhotoAdapter(Context context, AppRequestManager imageLoader, List<PhotoItem> photos, int spanCount) {
        this(context, imageLoader, photos);
        setColumnWidth(context,spanCount);
    }


    private void setColumnWidth(Context context,int spanCount){
        this.spanCount = spanCount;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // For example, a 720-pixel screen with 3 columns requests 240x240 images; a count of 0
        // throws ArithmeticException.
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

        bindPhoto((PhotoViewHolder) viewHolder,position);

    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recyclePhotoHolder((PhotoViewHolder) holder);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindPhoto(final PhotoViewHolder holder,int position){
        // When offline, the cell gets no request and keeps no new image until it is bound again
        // after the connection returns.
        if(ConnectivityUtils.isConnected(holder.photoView.getContext())){
            // Uses the position argument here, which is valid during onBindViewHolder.
            imageLoader.load(photos.get(position).getUrl())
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
                    // Read at tap time rather than captured, so the PhotoItem reported follows any
                    // shifts in the list since binding.
                    final int selectedIndex = holder.getAdapterPosition();
                    clickListener.onPhotoClick(photos.get(selectedIndex));
                }
            }
        });
    }

    public void recyclePhotoHolder(PhotoViewHolder holder){
        // Cancels the request tied to this view, so a slow download cannot show up in the reused
        // cell.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }


    public void setClickListener(OnPhotoClickListener listener) {
        // Read when a cell is tapped, so a listener set at any time applies to every cell.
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
