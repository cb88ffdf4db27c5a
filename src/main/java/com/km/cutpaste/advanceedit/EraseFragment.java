/*
 * Fragment of erase tool controls: a brush button that shows or hides the brush size bar, undo and
 * redo buttons, a brush size seek bar and an auto tolerance seek bar. It sends user choices to the
 * hosting activity through EraseListener. onAttach sets that listener only when the activity
 * implements the interface. The brush size is sent once the user releases the bar; the tolerance
 * is sent on every progress change. The host can change the brush icon and several views'
 * visibility through public setters, which need onCreateView to have run first.
 */
package com.km.cutpaste.advanceedit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cutphotoeditor.cutpaste.util.R;

public class EraseFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private FloatingActionButton brushButton, undoButton, redoButton;
    private SeekBar brushSizeSeekBar;
    /**
     * Stays 10 until the bar first changes; after that it is never below 5.
     */
    private int brushSize = 10;
    private EraseListener listener;

    private LinearLayout brushSeekBarLayout;
    private View rootView, cleanupToolLayout;
    private Context context;
    private SeekBar toleranceSeekBar;

    /**
     * Callbacks the host activity implements to receive brush size, tolerance and undo or redo
     * requests.
     */
    public interface EraseListener {

        void onBrushSizeSelected(int size);
        void onToleranceChanged(int tolerance);
        void onUndo();
        void onRedo();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement EraseListener, listener stays null. The tolerance
        // handler checks for null, but the button and brush size handlers call it directly, so
        // they need a host that implements the interface.
        if(activity instanceof EraseListener) {
            listener = (EraseListener) activity;
            context = activity.getBaseContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_erase, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        brushButton = (FloatingActionButton) rootView.findViewById(R.id.imageViewBrush);
        undoButton = (FloatingActionButton) rootView.findViewById(R.id.imageViewUndo);
        redoButton = (FloatingActionButton) rootView.findViewById(R.id.imageViewRedo);
        brushSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_brushsize);

        brushButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Set before the listener is attached, so this call does not reach onProgressChanged and
        // brushSize stays 10 until the bar is moved.
        brushSizeSeekBar.setProgress(50);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSeekBarLayout = (LinearLayout) rootView.findViewById(R.id.seekbar_layout);

        cleanupToolLayout = rootView.findViewById(R.id.linearlayout_cleanup_tool);

        toleranceSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_AutoTolerance);
        // The maximum is set before the progress so 25 lies within 0 to 60. Both are set before
        // the listener, so the starting 25 is not sent to the host.
        toleranceSeekBar.setMax(60);
        toleranceSeekBar.setProgress(25);
        toleranceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress set from code is sent too.
                if(listener != null)
                    listener.onToleranceChanged(progress);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Needs onCreateView to have run, since brushButton is found there.
     */
    public void setBrushIcon (int iconID) {

        brushButton.setImageResource(iconID);
    }

    public void setCleanupToolVisibility (int visibility) {

        cleanupToolLayout.setVisibility(visibility);
    }

    public void setToleranceVisibility (int visibility) {

        toleranceSeekBar.setVisibility(visibility);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the three buttons register this fragment as their click listener, so other ids do
        // not arrive here.
        switch (view.getId()) {
            case R.id.imageViewBrush:
                toggleBrushSeekBar();
                break;
            case R.id.imageViewUndo:
                listener.onUndo();
                break;
            case R.id.imageViewRedo:
                listener.onRedo();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // For example, progress 3 gives 5, while 6 and 50 pass through unchanged.
        brushSize = (progress < 6)? 5 : progress; //Values below 6 become 5
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent once per drag, with the last value reached, rather than at every step.
        listener.onBrushSizeSelected(brushSize);
    }

    private void toggleBrushSeekBar() {

        // Any state other than VISIBLE, including GONE, becomes VISIBLE. INVISIBLE keeps the
        // layout's space while hidden.
        if(brushSeekBarLayout.getVisibility() == View.VISIBLE)
            brushSeekBarLayout.setVisibility(View.INVISIBLE);

        else brushSeekBarLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Acts on the seek bar itself, not on brushSeekBarLayout, which the brush button toggles.
     */
    public void setBrushSeekBarVisibility(int visibility) {
        brushSizeSeekBar.setVisibility(visibility);


    }
}
