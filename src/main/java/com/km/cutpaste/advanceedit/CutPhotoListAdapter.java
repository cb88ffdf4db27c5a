/*
 * Grid adapter that shows one image file per cell, taken from a list of path strings, and reports
 * the path of a tapped cell. Each cell is a square whose side, itemSize, is the screen width
 * divided by the column count. The Glide request decodes each image at that size. Binding starts a
 * load into the cell's ImageView and recycling clears it through the same request manager. A
 * listener set with setItemClickListener receives taps; while none is set, taps are ignored.
 */
package com.km.cutpaste.advanceedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;

import java.io.File;
import java.util.List;

public class CutPhotoListAdapter
        extends RecyclerView.Adapter<CutPhotoListAdapter.CutPhotoViewHolder> {
    private AppRequestManager requestManager;
    private final List<String> imagePaths;
    private LayoutInflater inflater;
    private ItemClickListener clickListener=null;
    /**
     * Cell side in pixels, set by computeItemSize from the display width.
     */
    private int itemSize;
    /**
     * Column count used when the three-argument constructor runs alone.
     */
    private int spanCount = 3;

    public CutPhotoListAdapter(Context context, AppRequestManager requestManager,
                                    List<String> imagePaths) {
        this.imagePaths = imagePaths;
        this.requestManager = requestManager;
        inflater = LayoutInflater.from(context);
        computeItemSize(context,spanCount);
    }
    /**
     * Runs computeItemSize twice: first with the default of 3 through this(...), then with the
     * given count, which wins. With a 1080 pixel wide screen and spanCount 2, itemSize ends at
     * 540.
     */
    public CutPhotoListAdapter(Context context, AppRequestManager requestManager,
                               List<String> imagePaths,int spanCount) {
        this(context,requestManager,imagePaths);
        computeItemSize(context,spanCount);

    }

    private void computeItemSize(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division drops the remainder: a 1000 pixel width over 3 columns gives 333. A
        // spanCount of 0 throws ArithmeticException.
        itemSize = metrics.widthPixels / spanCount;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public CutPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public CutPhotoListAdapter.CutPhotoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cut_list_item, parent, false);

        return new CutPhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CutPhotoListAdapter.CutPhotoViewHolder holder, final int position) {
        bindImage(holder, position);
    }

    @Override
    public void onViewRecycled(CutPhotoViewHolder holder) {
        clearImage(holder);
    }

    public void clearImage(CutPhotoViewHolder holder) {
        // Cancels the pending load for this view, so a reused holder does not later receive the
        // image of its earlier position.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    /**
     * Called on every bind, so the click listener is replaced each time the holder shows a new
     * position.
     */
    public void bindImage(final CutPhotoViewHolder holder, int position) {

            // Memory cache skipped, cell-sized, center-cropped and unanimated; thumbnail(0.5f) is applied
            // before loading into the view.
            requestManager.load(new File(imagePaths.get(position)))
                    .centerCrop().dontAnimate().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .size(itemSize, itemSize)
                    .placeholder(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.imageView);

        holder.imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The position is read at tap time rather than captured at bind,
                            // because the holder may have been rebound to another item since then.
                            final int position = holder.getAdapterPosition();
                            clickListener.onItemClick(imagePaths.get(position));
                        }
                    }
                });
    }

    public static class CutPhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public CutPhotoViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
