/*
 * Binds saved creations to grid cells, each showing a title and a thumbnail loaded from the file
 * path. Each cell's title and image views are found once and kept in a holder stored as the view
 * tag. The image loader obtained from RequestManagerFactory in the constructor loads every
 * thumbnail.
 */
package com.km.cutpaste.yourcreation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;

import java.util.ArrayList;

public class CreationAdapter extends ArrayAdapter<CreationItem> {

    private static class CreationViewHolder {
        TextView titleView;
        ImageView thumbnailView;
    }

    private Context context;
    private int layoutRes;
    private ArrayList<CreationItem> items = new ArrayList<>();
    private final AppRequestManager imageLoader;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater for new
     * rows.
     */
    public CreationAdapter(Context context, int layoutRes, ArrayList<CreationItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
        imageLoader = RequestManagerFactory.with(context);


    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CreationViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
            holder = new CreationViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.textview_your_creation_list);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.imageview_your_creation_item);

            convertView.setTag(holder);
        } else {
            holder = (CreationViewHolder) convertView.getTag();
        }

        CreationItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        try {
            imageLoader.load("file://" + item.getPath()).placeholder(R.drawable.ic_loader_01).into(holder.thumbnailView);
        } catch (Exception e) {

        }

        return convertView;
    }
}
