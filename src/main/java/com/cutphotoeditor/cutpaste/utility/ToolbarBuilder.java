/*
 * Adds one tappable icon per resource id to the given row, each reporting its own id to the one
 * shared listener.
 */
package com.cutphotoeditor.cutpaste.utility;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.cutpaste.listeners.EffectSelectListener;

/**
 * Fills a row with one button per tool icon; a tap tells the listener the icon's resource id.
 */
public class ToolbarBuilder {

    public static void build(Context context, LinearLayout layout, final EffectSelectListener listener, int[] iconResIds) {
        // 4 density-independent pixels in screen pixels: on a density of 2.0 the margin is 8 px on
        // each side.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (final int iconResId : iconResIds) {
            ImageView tool = new ImageView(context);
            tool.setImageResource(iconResId);
            tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEffectSelected(iconResId);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            // Icons go after whatever the row already holds; nothing is removed, so building twice
            // shows each icon twice.
            layout.addView(tool, params);
        }
    }
}
