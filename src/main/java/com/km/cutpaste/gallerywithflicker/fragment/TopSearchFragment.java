/*
 * Shows nine preset search buttons and, on a tap, sends that button's label text to the host
 * activity through the matching OnSearchTermListener method. The activity becomes the listener in
 * onAttach only if it implements the interface.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cutphotoeditor.cutpaste.util.R;

/**
 * Shows a set of preset search buttons and reports the tapped one to the host activity.
 */
public class TopSearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so bindButtons can look up the buttons after onCreateView inflates the layout.
     */
    private View rootView;
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null.
     */
    private TopSearchFragment.OnSearchTermListener listener;
    /**
     * Kept as fields so onClick can read the current label of the button that was tapped.
     */
    private Button bgButton1, bgButton2, bgButton3, bgButton4, bgButton5, bgButton6, bgButton7, bgButton8, bgButton9;

    public TopSearchFragment() {

    }

    /**
     * Must run after rootView is inflated. It registers this fragment as the click handler for all
     * nine buttons, btn_bg1 through btn_bg9.
     */
    private void bindButtons() {
        bgButton1 = (Button) rootView.findViewById(R.id.btn_bg1);
        bgButton1.setOnClickListener(this);

        bgButton2 = (Button) rootView.findViewById(R.id.btn_bg2);
        bgButton2.setOnClickListener(this);

        bgButton3 = (Button) rootView.findViewById(R.id.btn_bg3);
        bgButton3.setOnClickListener(this);

        bgButton4 = (Button) rootView.findViewById(R.id.btn_bg4);
        bgButton4.setOnClickListener(this);

        bgButton5 = (Button) rootView.findViewById(R.id.btn_bg5);
        bgButton5.setOnClickListener(this);

        bgButton6 = (Button) rootView.findViewById(R.id.btn_bg6);
        bgButton6.setOnClickListener(this);

        bgButton7 = (Button) rootView.findViewById(R.id.btn_bg7);
        bgButton7.setOnClickListener(this);

        bgButton8 = (Button) rootView.findViewById(R.id.btn_bg8);
        bgButton8.setOnClickListener(this);

        bgButton9 = (Button) rootView.findViewById(R.id.btn_bg9);
        bgButton9.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.__gallery_fragment_flicker_topsearch, container, false);
        // The buttons are bound before the view is returned, so clicks work as soon as it is
        // shown.
        bindButtons();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TopSearchFragment.OnSearchTermListener) {
            listener = (TopSearchFragment.OnSearchTermListener) activity;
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

    /**
     * Implemented by the host activity to receive the text of the tapped search button.
     */
    public interface OnSearchTermListener {
        void onBgButton1Selected(String msg);
        void onBgButton2Selected(String msg);
        void onBgButton3Selected(String msg);
        void onBgButton4Selected(String msg);
        void onBgButton5Selected(String msg);
        void onBgButton6Selected(String msg);
        void onBgButton7Selected(String msg);
        void onBgButton8Selected(String msg);
        void onBgButton9Selected(String msg);
    }

    @Override
    public void onClick(View view) {
        // Each of the nine ids maps to its own listener method and passes that button's text;
        // clicks on any other id are ignored.
        int id = view.getId();
        if (id == R.id.btn_bg1) {
            listener.onBgButton1Selected(bgButton1.getText().toString());
        } else if (id == R.id.btn_bg2) {
            listener.onBgButton2Selected(bgButton2.getText().toString());
        } else if (id == R.id.btn_bg3) {
            listener.onBgButton3Selected(bgButton3.getText().toString());
        } else if (id == R.id.btn_bg4) {
            listener.onBgButton4Selected(bgButton4.getText().toString());
        } else if (id == R.id.btn_bg5) {
            listener.onBgButton5Selected(bgButton5.getText().toString());
        } else if (id == R.id.btn_bg6) {
            listener.onBgButton6Selected(bgButton6.getText().toString());
        } else if (id == R.id.btn_bg7) {
            listener.onBgButton7Selected(bgButton7.getText().toString());
        } else if (id == R.id.btn_bg8) {
            listener.onBgButton8Selected(bgButton8.getText().toString());
        } else if (id == R.id.btn_bg9) {
            listener.onBgButton9Selected(bgButton9.getText().toString());
        }
    }
}
