/*
 * Supplies square image tiles for a list of drawable resource ids, one tile per list entry. Tiles
 * are recycled: a new center-cropped ImageView sized from texture_size is made only when no old
 * view is passed in, and every bind just swaps its image resource.
 */
package com.km.cutpaste.textart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;

import java.util.ArrayList;

public class TextureAdapter extends BaseAdapter {

    private ArrayList<Integer> textures;
    private Context context;

    public TextureAdapter(Context context, ArrayList<Integer> textures) {
        this.context = context;
        this.textures=textures;
    }

    /**
     * Replaces the list reference only. Views already on screen show the new list once the caller
     * notifies the adapter that its data changed.
     */
    public void setTextures(ArrayList<Integer> textures) {
        this.textures = textures;
    }

    @Override
    public int getCount() {
        return textures.size();
    }

    @Override
    public Object getItem(int position) {
        return textures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            int size = (int) context.getResources().getDimension(R.dimen.texture_size);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(textures.get(position));
        return imageView;
    }
}
