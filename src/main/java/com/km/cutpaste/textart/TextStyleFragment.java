/*
 * Presents a list of named text styles and a row of color swatches, and reports the user's picks
 * to the host activity through StyleListener. onAttach stores the activity and casts it to the
 * listener. onCreateView then inflates the layout, fills the style list and builds the palette, so
 * both builders rely on activity, rootView and styleListView already being set. Tapping a style
 * label records it as the selected row and redraws the list. Tapping a swatch sends its color,
 * while the first swatch opens a color picker whose confirmed color is also saved as the shadow
 * color preference.
 */
package com.km.cutpaste.textart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;

public class TextStyleFragment extends Fragment {

    /**
     * Fixed palette colors. Swatch view id n (1 to 8) maps to colorHexes[n - 1], because id 0 is
     * reserved for the picker icon.
     */
    private String[] colorHexes = {
            "#f44236", "#e91d62", "#9b27b0", "#3e50b4",
            "#2095f2", "#019587", "#4baf4f", "#fdc006"
    };
    private Activity activity;

    private String[] styleNames;
    private int[] styleIds;
    private StyleListener styleListener;

    /**
     * styleIds and styleNames are parallel arrays: the row at position p is drawn with style
     * styleIds[p] and labelled styleNames[p], so both must keep the same length and order.
     * getCount looks only at styleIds.
     */
    private void setupStyles() {

        styleIds = new int[]{
                R.style.soft_shadow,
                R.style.soft_shadow_below,
                R.style.glowing_text1,
                R.style.glowing_text2,
                R.style.spooky_text1,
                R.style.spooky_text2,
                R.style.outer_shadow
        };

        styleNames = new String[]{
                "Soft Shadow", "Soft Shadow Below",
                "Glowing Text 1", "Glowing Text 2",
                "Spooky Text 1", "Spooky Text 2",
                "Outer Shadow"
        };

        // row clicks are handled by the labels inside each row
        StyleAdapter adapter = new StyleAdapter(activity);
        styleListView.setAdapter(adapter);
        styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    /**
     * Implemented by the host activity. onStyleSelected receives the row position of the tapped
     * style, not the style resource id.
     */
    public static interface StyleListener {
        public void onStyleSelected(int style);

        public void onColorSelected(int color);
    }

    static class StyleViewHolder {
        TextView label;
        CheckBox checkBox;
    }

    /**
     * selectedIndex starts at 0, so the first style row shows a checked box until another label is
     * tapped.
     */
    public class StyleAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private int selectedIndex;
        StyleViewHolder holder;

        public StyleAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // number of text styles
            return styleIds.length;
        }

        @Override
        public Object getItem(int position) {
            return styleIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row already carries its holder in its tag, so findViewById runs only when a
         * row is first inflated.
         */
        public View getStyleView(final int position, View convertView,
                                 ViewGroup parent) {
            holder = new StyleViewHolder();
            View rowView = convertView;
            if (convertView == null) {
                // create a view holder for the row
                rowView = inflater.inflate(R.layout.spinner_row, null);
                holder.label = (TextView) rowView.findViewById(R.id.textViewFont);
                holder.checkBox = (CheckBox) rowView.findViewById(R.id.fontcheckbox);
                rowView.setTag(holder);
            } else {
                holder = (StyleViewHolder) rowView.getTag();
            }
            holder.label.setTag(position);

            // Only the selected row shows a checked box and every other row hides and unchecks it,
            // which also clears state left on a recycled view.
            if (position == selectedIndex) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
            // The click listener is replaced on every bind so it captures this row's position.
            // After it updates selectedIndex and notifies the listener, notifyDataSetChanged
            // rebinds the visible rows so the check mark moves to the tapped row.
            holder.label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedIndex = position;
                    styleListener.onStyleSelected(selectedIndex);
                    notifyDataSetChanged();
                }
            });

            // Applies the style's text attributes to the label, so each row previews its own style
            // on its name.
            holder.label.setTextAppearance(activity, styleIds[position]);
            holder.label.setText(styleNames[position]);

            return rowView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getStyleView(position, convertView, parent);
        }
    }

    private ListView styleListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_style, container, false);
        styleListView = (ListView) rootView.findViewById(R.id.listView_style);
        setupStyles();
        setupColorPalette();
        return rootView;
    }

    private View rootView;

    private void setupColorPalette() {
        final int colorSize = (int) getResources().getDimension(
                R.dimen.color_view_size);
        LinearLayout colorPalette = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_color);

        if(colorPalette != null) colorPalette.removeAllViewsInLayout();
        // Runs colorHexes.length + 1 times: index 0 adds the picker icon and indexes 1 to 8 add
        // solid swatches. For example, i = 3 shows colorHexes[2].
        for (int i = 0; i < colorHexes.length + 1; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
            lp.setMargins(5, 5, 5, 5);
            ImageView colorImg = new ImageView(activity);
            colorImg.setLayoutParams(lp);
            if (i == 0)
                colorImg.setImageResource(R.drawable.color_icon);
            else
                colorImg.setBackgroundColor(Color.parseColor(colorHexes[i - 1]));
            // The view id carries the swatch index, so the click handler can find its color from
            // view.getId() alone.
            colorImg.setId(i);
            colorImg.setOnClickListener(new View.OnClickListener() {
                private int color;

                @Override
                public void onClick(View view) {
                    int selected = view.getId();
                    if (selected == 0) {
                        showColorPicker();
                    } else {
                        color = Color.parseColor(colorHexes[selected - 1]);
                        styleListener.onColorSelected(color);
                    }
                }
            });
            colorPalette.addView(colorImg);
        }
    }

    /**
     * Opens the color picker seeded with the stored shadow color. OK saves the chosen color as the
     * new shadow color and forwards it to the listener, while Cancel closes the dialog without any
     * change.
     */
    public void showColorPicker() {
        PreferenceManager.getDefaultSharedPreferences(activity);

        final afzkl.development.colorpickerview.dialog.ColorPickerDialog dialog =
                new afzkl.development.colorpickerview.dialog.ColorPickerDialog(activity, AppPreferences.getShadowColor(activity));
        dialog.setTitle(getString(R.string.msg_pickcolor));
        dialog.setButton( DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                int newColor = dialog.getColor();
                AppPreferences.setShadowColor(activity, dialog.getColor());
                styleListener.onColorSelected(newColor);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        // when fragment is attached to parent activity
        // this acts as an initializer
        if (activity != null)
            this.activity = activity;

        // The host activity must implement StyleListener, otherwise this cast throws
        // ClassCastException. Both the style callback and the color callback go through this
        // listener.
        styleListener = (StyleListener) activity;

        super.onAttach(activity);
    }
}
