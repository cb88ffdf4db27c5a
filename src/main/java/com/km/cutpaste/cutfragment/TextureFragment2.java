/*
 * Presents a horizontal strip of texture tiles built from StickerConstants.textureResIds, with OK,
 * Cancel and page-scroll buttons, and reports choices to the host activity through
 * TextureListener. A tile tap stores its resource id and previews it through
 * onTextureCategorySelected. OK then confirms the stored id, and Cancel reports cancellation.
 * onAttach must supply both the listener and the context before onCreateView, since building the
 * tiles uses the context and every button uses the listener.
 */
package com.km.cutpaste.cutfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.RoundedImageView;
import com.km.cutpaste.stickerview.StickerConstants;

public class TextureFragment2 extends Fragment {
    private View rootView;
    private Context context;
    private TextureListener listener;
    private LinearLayout textureContainer;
    /**
     * Resource id of the last tapped tile. It stays 0 until a tile is tapped, so pressing OK
     * before any tap confirms 0.
     */
    private int selectedResId = 0;
    private TextView okButton, cancelButton;
    private HorizontalScrollView colorScrollView;
    private ImageView previousButton, nextButton;

    private void initViews() {
        colorScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_color);
        textureContainer = (LinearLayout) rootView.findViewById(R.id.containerTextures);
        okButton = (TextView) rootView.findViewById(R.id.textViewOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextureConfirmed(selectedResId);
            }
        });
        cancelButton = (TextView) rootView.findViewById(R.id.textViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextureCancelled();
            }
        });
        previousButton = (ImageView) rootView.findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous and next scroll the strip by one page to the left or right.
                colorScrollView.pageScroll(View.FOCUS_LEFT);
            }
        });
        nextButton = (ImageView) rootView.findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorScrollView.pageScroll(View.FOCUS_RIGHT);
            }
        });
        populateTextureCategories();
    }

    private void populateTextureCategories() {
        RelativeLayout layout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < StickerConstants.textureResIds.length; i++) {
            // Inflates one tile per texture, in array order, so the strip grows with the array
            // length.
            layout = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
            // the view id minus 1000 is the index into the texture list
            layout.setId(1000 + i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recovers the index from the view id: the third tile has id 1002 and maps to
                    // index 2.
                    selectedResId = StickerConstants.textureResIds[view.getId() - 1000];
                    listener.onTextureCategorySelected(selectedResId);
                }
            });
            ((RoundedImageView) layout.findViewById(R.id.circularImageView)).setImageResource(StickerConstants.textureResIds[i]);
            textureContainer.addView(layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_texture, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing TextureListener sets the listener and context; otherwise both
        // stay null.
        if (activity instanceof TextureListener) {
            this.listener = (TextureListener) activity;
            this.context = activity.getBaseContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface TextureListener {
        void onTextureCategorySelected(int resId);

        void onTextureConfirmed(int resId);

        void onTextureCancelled();
    }
}
