/*
 * Shows local image files, given as path strings, in a RecyclerView grid of square thumbnails. The
 * screen width divided by the column count sets the requested thumbnail size. RecyclerView creates
 * cells from the photo layout, binds each one to the path at its adapter position, and clears its
 * image request on recycle. A tap reports the cell's path string to the listener that was set when
 * the cell was bound.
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
import com.km.cutpaste.gallerywithflicker.listener.FileClickListener;

import java.io.File;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter {

    private final List<String> paths;
    private LayoutInflater inflater;
    private AppRequestManager imageLoader;
    private FileClickListener clickListener = null;

    /**
     * Default column count, replaced by the public constructor's value right after the first
     * measurement.
     */
    private int spanCount=3;
    private int columnWidth;

    /**
     * Private: the public constructor calls it and then measures again with the caller's column
     * count.
     */
    private FileAdapter(Context context,AppRequestManager imageLoader,List<String> paths){
        this.paths = paths;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        setColumnWidth(context,spanCount);
    }

    public FileAdapter(Context context, AppRequestManager imageLoader, List<String> paths, int spanCount) {
        this(context, imageLoader, paths);
        setColumnWidth(context,spanCount);
    }


    private void setColumnWidth(Context context,int spanCount){
        this.spanCount = spanCount;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Integer division drops the remainder, e.g. 1080 / 7 = 154 with 2 pixels left over; a
        // spanCount of 0 throws ArithmeticException.
        columnWidth=screenWidth / spanCount;
    }


    @Override
    public int getItemCount() {
        return paths.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindFile((FileViewHolder)viewHolder,position);

    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleFileHolder((FileViewHolder)holder);
    }

    public FileViewHolder createFileHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.__gallery_item_photo, parent, false);
        return new FileViewHolder(view);
    }

    public void bindFile(FileViewHolder holder,int position){
        // Reads the path through getAdapterPosition instead of the position argument, and passes
        // the listener current at bind time.
        holder.bind(imageLoader,columnWidth,paths.get(holder.getAdapterPosition()),clickListener);
    }

    public void recycleFileHolder(FileViewHolder holder){
        // Clears the loader's request on this view before reuse, so an old image cannot appear in
        // a recycled cell.
        imageLoader.clear(holder.photoView);
        super.onViewRecycled(holder);
    }


    public void setClickListener(FileClickListener listener) {
        // Applies to cells bound after this call; cells already bound keep the listener they
        // captured.
        clickListener = listener;
    }

    /**
     * ===================================== ViewHolder ======================================
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {

        private  ImageView photoView;

        FileViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }

        /**
         * Loads the file, a local one that needs no network; the click listener is replaced on
         * every bind so it reports the current path.
         */
        void bind(AppRequestManager loader, int size, final String path, final FileClickListener listener) {
                loader.load(new File(path))
                        .centerCrop()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .size(size, size)
                        .placeholder(R.drawable.ic_loader_01)
                        .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if (listener != null){
                        listener.onFileClicked(path);
                    }
                }
            });
        }
    }
}
