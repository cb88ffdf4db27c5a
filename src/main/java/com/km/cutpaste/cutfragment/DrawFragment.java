/*
 * Supplies the drawing tool bar, with brush-size, color, undo and redo buttons plus a brush-size
 * slider, and passes each request to the host activity through DrawListener. onAttach captures the
 * listener, which onCreateView then needs, because initViews reports the starting size at once.
 * The slider value is clamped to at least 10 and sent only when the user releases the thumb.
 */
package com.km.cutpaste.cutfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cutphotoeditor.cutpaste.util.R;

public class DrawFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private Context context;
    private ImageView brushButton;
    private ImageView redoButton;
    private ImageView undoButton;
    private ImageView colorButton;
    /**
     * Current brush size; starts at 10, the same floor that onProgressChanged enforces.
     */
    private int brushSize = 10;
    private SeekBar brushSizeBar;
    private DrawListener listener;
    private LinearLayout brushSizeLayout;

    /**
     * Initialize views and listeners
     */
    private void initViews() {
        brushButton = (ImageView) rootView.findViewById(R.id.imageViewBrush);
        colorButton = (ImageView) rootView.findViewById(R.id.imageViewColor);
        undoButton = (ImageView) rootView.findViewById(R.id.imageViewUndo);
        redoButton = (ImageView) rootView.findViewById(R.id.imageViewRedo);
        brushSizeBar = (SeekBar) rootView.findViewById(R.id.seekbar_brushsize);
        brushSizeBar.setProgress(brushSize);
        brushSizeLayout = (LinearLayout) rootView.findViewById(R.id.seekbar_layout);


        brushButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        brushSizeBar.setOnSeekBarChangeListener(this);

        // Sends the starting size so the host's brush matches the slider before any change. This
        // needs a listener, which onAttach sets only when the activity implements DrawListener.
        listener.onBrushSizeChanged(brushSize);
    }

    /**
     * Switches between VISIBLE and INVISIBLE, so the slider panel keeps its layout space while
     * hidden.
     */
    private void toggleBrushSizeLayout() {
        if (brushSizeLayout.getVisibility() == View.VISIBLE)
            brushSizeLayout.setVisibility(View.INVISIBLE);
        else
            brushSizeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_draw, container, false);
        initViews();
        return rootView;
    }

    /**
     * This event is fired on attaching this fragment with host activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity implementing DrawListener becomes the listener and context; any other
        // host leaves both null.
        if (activity instanceof DrawListener) {
            this.listener = (DrawListener) activity;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBrush:
                toggleBrushSizeLayout();
                break;
            case R.id.imageViewColor:
                // Color, undo and redo each close the size panel before asking the host to act.
                brushSizeLayout.setVisibility(View.INVISIBLE);
                listener.onColorRequested();
                break;
            case R.id.imageViewUndo:
                brushSizeLayout.setVisibility(View.INVISIBLE);
                listener.onUndoRequested();
                break;
            case R.id.imageViewRedo:
                brushSizeLayout.setVisibility(View.INVISIBLE);
                listener.onRedoRequested();
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values under 10 become 10, so progress 4 gives 10 and 25 stays 25; nothing is sent to
        // the listener yet.
        brushSize = (progress < 10) ? 10 : progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Notifies the listener that brush size has to be changed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sending only here gives one update per drag, carrying the clamped final value.
        listener.onBrushSizeChanged(brushSize);
    }

    public interface DrawListener {
        void onColorRequested();
        void onBrushSizeChanged(int size);
        void onUndoRequested();
        void onRedoRequested();
    }
}
