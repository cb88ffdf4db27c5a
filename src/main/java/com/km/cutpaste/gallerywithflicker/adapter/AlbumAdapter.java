/*
 * Shows albums in a RecyclerView grid, each cell a square cover image with the album name over a
 * dark gradient. The constructors measure the screen once and divide its width by the column
 * count; that width becomes the pixel size for every cover request. RecyclerView drives the flow:
 * onCreateViewHolder inflates a cell, onBindViewHolder passes the holder the loader, size, album
 * and current listener, and onViewRecycled cancels the holder's image request before the cell is
 * reused. The album list is kept by reference, so its size must match what the RecyclerView was
 * last told.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.AlbumClickListener;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private final List<Album> albums;
    private LayoutInflater inflater;
    private AppRequestManager imageLoader;
    private AlbumClickListener clickListener = null;

    /**
     * Starting column count, used only by the private constructor before the public one replaces
     * it.
     */
    private int spanCount=3;
    /**
     * Side length in pixels for each cover request: screen width divided by spanCount, e.g. 1080 /
     * 3 = 360.
     */
    private int columnWidth;

    /**
     * Private, so it runs only through the four-argument constructor, which then measures again
     * with its own column count.
     */
    private AlbumAdapter(Context context,AppRequestManager imageLoader,List<Album> albums){
        this.albums = albums;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        setColumnWidth(context,spanCount);
    }

    public AlbumAdapter(Context context, AppRequestManager imageLoader, List<Album> albums, int spanCount) {
        this(context, imageLoader, albums);
        // Runs after the private constructor has already measured for three columns, so the
        // caller's spanCount wins; a spanCount of 0 throws ArithmeticException here.
        setColumnWidth(context,spanCount);
    }


    private void setColumnWidth(Context context,int spanCount){
        this.spanCount = spanCount;

        // Uses the full default display width, not the RecyclerView's own width, so padding and
        // item decorations are not subtracted.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        columnWidth=screenWidth / spanCount;
    }


    @Override
    public int getItemCount() {
        return albums.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindAlbum((AlbumViewHolder)viewHolder,position);

    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleAlbumHolder((AlbumViewHolder)holder);
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    public void bindAlbum(AlbumViewHolder holder,int position){
        // Takes the album from getAdapterPosition rather than the position argument. The listener
        // passed is whatever was set before this bind, so setClickListener must come before the
        // cells are bound for them to react.
        holder.bind(imageLoader, columnWidth,albums.get(holder.getAdapterPosition()), clickListener);
    }

    public void recycleAlbumHolder(AlbumViewHolder holder){
        // Cancels any pending or finished cover load for this view, so a late result cannot land
        // in a cell that now shows another album.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }


    public void setClickListener(AlbumClickListener listener) {
        // Only holders bound after this call see the new listener, because each bind captures the
        // value current at that moment.
        clickListener = listener;
    }

    /**
     * ===================================== ViewHolder ======================================
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView photoView,gradientView;
        /**
         * Fades from fully transparent at the top to opaque black at the bottom; one drawable per
         * holder, shared by every album that holder shows.
         */
        private Drawable gradient=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.TRANSPARENT,Color.BLACK});

        public AlbumViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            nameView = (TextView) itemView.findViewById(R.id.albumName);
            gradientView=(ImageView)itemView.findViewById(R.id.imageViewgradient);
        }

        /**
         * Loads the cover, a local file that needs no network, and updates the name and click
         * listener.
         */
        void bind(AppRequestManager loader, int size, final Album album, final AlbumClickListener clickListener) {
                loader.load(new File(album.getCoverPath()))
                        .centerCrop()
                        .dontAnimate()
                        .thumbnail( 0.5f )
                        .size(size, size)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(photoView);
            nameView.setText(album.getName());
            gradientView.setBackgroundDrawable(gradient);

            // A new handler is set on each bind, capturing this album; with a null listener a tap
            // does nothing.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onAlbumClick(album);
                    }
                }
            });
        }


    }
}
