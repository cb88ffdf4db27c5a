/*
 * Composes the photo at the "path" intent extra into a mirror scene and lets the user pick one of
 * three mirror effects and one of four backgrounds. In onStart an init task binds views and
 * listeners on the main thread, parses the "mirror.txt" configs in the background, then starts the
 * first render. Each effect or background click stores the choice in selectedEffectId or
 * backgroundRes and starts a MirrorRenderTask, which writes mirrorBitmap for display and saving.
 * Saving checks the storage permission, runs ImageSaveTask and opens ShareActivity from onSaved.
 * Back closes an open panel first, otherwise it goes to the host's OnBackListener.
 */
package com.km.cutpaste.replicatemirror;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.cutpaste.ShareActivity;

import java.io.File;
import java.util.ArrayList;

public class CrazyMirrorFragment extends Fragment implements View.OnClickListener,
        ImageSaveTask.OnSavedListener
{
    private Animation animation;
    private ImageView imageView;
    private String imagePath;
    private OnBackListener listener;
    private LinearLayout effectLayout;
    private LinearLayout backgroundLayout;
    /**
     * Only the most recent render task is kept here, so onDestroy can cancel at most that one.
     */
    private MirrorRenderTask renderTask;
    /**
     * Written on the render task's background thread and read on the main thread for display and
     * saving; it keeps the last successful render when a later render finds no matching config.
     */
    private Bitmap mirrorBitmap;
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * Filled by the init task's background step; each render searches it for the config that
     * matches the current effect and background.
     */
    private ArrayList<MirrorConfig> mirrorList;
    private FloatingActionButton backButton;
    private FloatingActionButton saveButton;
    private FloatingActionButton backgroundsButton;
    private FloatingActionButton mirrorsButton;
    private FloatingActionButton effect1Button;
    private FloatingActionButton effect2Button;
    private FloatingActionButton effect3Button;
    /**
     * Starts at the bg1 background and the effect1 mirror, the same pair that the first render
     * after onStart uses.
     */
    private int backgroundRes = R.drawable.background_1_landscape;
    private int selectedEffectId = R.id.effect1;

    //initialise all views
   private void initViews() {
        // getView() is non-null here because initViews runs from the init task's onPreExecute,
        // which execute() calls on the main thread after onCreateView has inflated the layout.
        effectLayout = (LinearLayout) getView().findViewById(R.id.layout_mirror_effect);
        backgroundLayout = (LinearLayout) getView().findViewById(R.id.layout_mirror_backgrounds);
        imageView = (ImageView) getView().findViewById(R.id.imageview_crazymirror);
        saveButton = (FloatingActionButton) getView().findViewById(R.id.save_fab_btn);
        backgroundsButton = (FloatingActionButton) getView().findViewById(R.id.bgs_fab_btn);
        backgroundsButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),R.color.selectable_fab_colorlist));
        mirrorsButton = (FloatingActionButton) getView().findViewById(R.id.mirrors_fab_btn);
        mirrorsButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),R.color.selectable_fab_colorlist));
        backButton = (FloatingActionButton) getView().findViewById(R.id.back_fab_btn);
        effect1Button = (FloatingActionButton) getView().findViewById(R.id.effect1);
        effect2Button = (FloatingActionButton) getView().findViewById(R.id.effect2);
        effect3Button = (FloatingActionButton) getView().findViewById(R.id.effect3);

        // The active effect button is the one left unselected, with the other two set selected;
        // onClick applies the same pattern when the effect changes.
        mirrorsButton.setSelected(false);
        backgroundsButton.setSelected(false);
        effect1Button.setSelected(false);
        effect2Button.setSelected(true);
        effect3Button.setSelected(true);


    }

    //register all clicks
    private void setClickListeners()
    {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backgroundsButton.setOnClickListener(this);
        mirrorsButton.setOnClickListener(this);
        // Every child of both panels gets this listener, so onClick dispatches on their ids
        // (effect1 to effect3, bg1 to bg4); a child with any other id falls through the switch and
        // does nothing.
        for (int i = 0; i < effectLayout.getChildCount(); i++)
        {
            View v = effectLayout.getChildAt(i);
            v.setOnClickListener(this);
        }
        for (int i = 0; i < backgroundLayout.getChildCount(); i++)
        {
            View v = backgroundLayout.getChildAt(i);
            v.setOnClickListener(this);
        }
    }


    //render with current effect config
    private void startRender() {
        // The background panel is closed before every render; each call makes a new task and
        // replaces the renderTask reference.
        backgroundLayout.setVisibility(View.GONE);
        renderTask = new MirrorRenderTask();
        renderTask.execute();
    }


    /**
     * Converts a config's background name into a resource id so it can be compared with
     * backgroundRes; getIdentifier returns 0 when no drawable has that name, and 0 never equals a
     * real resource id.
     */
    private int getDrawableId(String name) {
        // this is to get the drawable from name of file
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }


    // Background panel
    public void toggleBackgroundPanel() {
        // isShown also needs every ancestor to be visible, so the mirror panel is closed first to
        // keep only one panel open at a time.
        if (!backgroundLayout.isShown()) {
            if(effectLayout.isShown()){
                setEffectPanelVisible(false);
            }
            setBackgroundPanelVisible(true);
        } else {
            setBackgroundPanelVisible(false);
        }
        // Whether the panel opened or closed, the mirrors button returns to its inactive icon and
        // state.
        mirrorsButton.setImageResource(R.drawable.mirrors_selected);
        saveButton.setSelected(true);
        mirrorsButton.setSelected(false);
    }

    //Mirrors panel
    public void toggleMirrorPanel() {
        // Mirrors the background toggle; here the mirrors button icon and selected state follow
        // the effect panel's new visibility.
        if (!effectLayout.isShown()) {
            if(backgroundLayout.isShown()){
                setBackgroundPanelVisible(false);
            }
            setEffectPanelVisible(true);
            mirrorsButton.setImageResource(R.drawable.mirrors);
            mirrorsButton.setSelected(true);
        } else {
            setEffectPanelVisible(false);
            mirrorsButton.setImageResource(R.drawable.mirrors_selected);
            mirrorsButton.setSelected(false);
        }
        backgroundsButton.setImageResource(R.drawable.texture_background_selected);
        saveButton.setSelected(true);
        backgroundsButton.setSelected(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_crazy_mirror, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant runs the same save as the already-granted branch of checkPermissionAndSave. An
        // empty result array, as on a cancelled request, is treated like a denial and shows a
        // snackbar whose action opens the app settings.
        switch (requestCode) {
            case REQUEST_PERMISSION_SAVE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ImageSaveTask(getContext(), mirrorBitmap, true, this).execute();

                } else {
                    Snackbar.make(getView(), R.string.write_permissions_not_granted,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppSettingsOpener.openAppSettings(getActivity());
                                }
                            })
                            .show();

                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onAttach(Context context)
    {
        try {
            // The host activity must implement OnBackListener, and the failed cast is rethrown
            // with a message naming the activity.
            listener = (OnBackListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnBackListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onSaved(File savedImage) {
        // Called back by ImageSaveTask with the written file; its path goes to ShareActivity under
        // the "imageUrl" extra.
        Intent shareActivity = new Intent(getContext(), ShareActivity.class);
        shareActivity.putExtra("imageUrl", savedImage.getPath());
        startActivity(shareActivity);
    }

    /**
     * Shared by checkPermissionAndSave and onRequestPermissionsResult so that a granted result can
     * be matched to the save action.
     */
    private static final int REQUEST_PERMISSION_SAVE = 125;

    public void saveMirror()
    {
        // Saves whatever mirrorBitmap the last successful render left; the button states are reset
        // without waiting for the save to finish.
        checkPermissionAndSave(REQUEST_PERMISSION_SAVE);
        backgroundsButton.setImageResource(R.drawable.texture_background_selected);
        mirrorsButton.setImageResource(R.drawable.mirrors_selected);
        saveButton.setSelected(false);
        mirrorsButton.setSelected(false);
        backgroundsButton.setSelected(false);
    }

    private void checkPermissionAndSave(final int requestCode) {
        // There are three paths. If the permission is already granted, the save runs at once. If
        // Android asks for a rationale, a snackbar is shown and its action makes the request.
        // Otherwise the request is made directly. A request's answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(getView(), R.string.permission_rationale_write, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        })
                        .show();
            } else {
                // You can directly ask for the permission.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // With the permission granted, only REQUEST_PERMISSION_SAVE leads to an action; any
            // other code does nothing.
            switch (requestCode)
            {

                case REQUEST_PERMISSION_SAVE:
                {
                    new ImageSaveTask(getContext(), mirrorBitmap, true, this).execute();
                    break;
                }
            }


        }

    }
    public void handleBack()
    {
        // The first back press only closes whichever panel is open; the host is asked to leave
        // only when both panels are hidden.
        if (backgroundLayout.getVisibility() == View.VISIBLE || effectLayout.getVisibility() == View.VISIBLE)
        {
            if(effectLayout.isShown()){
                setEffectPanelVisible(false);
            }
            if(backgroundLayout.isShown()){
                setBackgroundPanelVisible(false);
            }
        }
        else
        {
            listener.onBackRequested();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * When showing, the layout is made visible before the slide-up starts; when hiding, the
     * slide-down starts and the layout is set GONE at once.
     */
    public void setEffectPanelVisible(boolean visible){
        if(visible){
            effectLayout.setVisibility(View.VISIBLE);
            animation=AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
            effectLayout.startAnimation(animation);
        }
        else{
            animation=AnimationUtils.loadAnimation(getActivity(),R.anim.slide_down);
            effectLayout.startAnimation(animation);
            effectLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Besides the panel, this keeps the backgrounds button's icon and selected state in step,
     * including when a bg click closes the panel.
     */
    public void setBackgroundPanelVisible(boolean visible){
        if(visible){
            backgroundLayout.setVisibility(View.VISIBLE);
            animation=AnimationUtils.loadAnimation(getActivity(),R.anim.pull_in_right);
            backgroundLayout.startAnimation(animation);
            backgroundsButton.setImageResource(R.drawable.texture_background);
            backgroundsButton.setSelected(true);
        }
        else{
            animation=AnimationUtils.loadAnimation(getActivity(),R.anim.push_out_right);
            backgroundLayout.startAnimation(animation);
            backgroundLayout.setVisibility(View.GONE);
            backgroundsButton.setImageResource(R.drawable.texture_background_selected);
            backgroundsButton.setSelected(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Work is split across the task's phases: views are looked up and given their listeners
        // on the main thread, the intent extra and the "mirror.txt" configs are read in the
        // background, then the first render starts.
        initTask = new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected void onPreExecute() {
                initViews();
                setClickListeners();
                super.onPreExecute();
            }


            @Override
            protected Void doInBackground(Void... params) {
                // The image is read by path here and decoded from that path again on every render.
                imagePath = getActivity().getIntent().getStringExtra("path");
                mirrorList = MirrorConfigParser.parseMirrorsFromAsset(getContext(), "mirror.txt");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The first render starts only once the configs have been parsed.
                startRender();
            }
        };
        initTask.execute();

    }

    @Override
    public void onClick(View v) {
        // For example, tapping effect2 marks effect1 and effect3 selected with their "_selected"
        // icons, leaves effect2 unselected with its plain icon, and re-renders with type
        // "mirror2". A bg click stores its drawable, closes the panel and re-renders.
        switch (v.getId()) {
            case R.id.effect1: {
                effect1Button.setSelected(false);
                effect2Button.setSelected(true);
                effect3Button.setSelected(true);
                effect1Button.setImageResource(R.drawable.mirrortype1);
                effect2Button.setImageResource(R.drawable.mirrortype2_selected);
                effect3Button.setImageResource(R.drawable.mirrortype3_selected);
                selectedEffectId = R.id.effect1;
                startRender();
            }
            break;
            case R.id.effect2: {
                effect1Button.setSelected(true);
                effect2Button.setSelected(false);
                effect3Button.setSelected(true);
                effect1Button.setImageResource(R.drawable.mirrortype1_selected);
                effect2Button.setImageResource(R.drawable.mirrortype2);
                effect3Button.setImageResource(R.drawable.mirrortype3_selected);
                selectedEffectId = R.id.effect2;
                startRender();
            }
            break;
            case R.id.effect3: {
                effect1Button.setSelected(true);
                effect2Button.setSelected(true);
                effect3Button.setSelected(false);
                effect1Button.setImageResource(R.drawable.mirrortype1_selected);
                effect2Button.setImageResource(R.drawable.mirrortype2_selected);
                effect3Button.setImageResource(R.drawable.mirrortype3);
                selectedEffectId = R.id.effect3;
                startRender();
            }
            break;
            case R.id.bg1: {
                backgroundRes = R.drawable.background_1_landscape;
                setBackgroundPanelVisible(false);
                startRender();
                break;
            }
            case R.id.bg2: {
                backgroundRes = R.drawable.background_2_landscape;
                setBackgroundPanelVisible(false);
                startRender();
                break;
            }
            case R.id.bg3: {
                backgroundRes = R.drawable.background_3_landscape;
                setBackgroundPanelVisible(false);
                startRender();
                break;
            }
            case R.id.bg4: {
                backgroundRes = R.drawable.background_4_landscape;
                setBackgroundPanelVisible(false);
                startRender();
                break;
            }
            case R.id.back_fab_btn: {
                listener.onBackRequested();
                break;
            }
            case R.id.save_fab_btn: {

                saveMirror();
                break;
            }
            case R.id.bgs_fab_btn: {
                toggleBackgroundPanel();
                break;
            }
            case R.id.mirrors_fab_btn: {
                toggleMirrorPanel();
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Only tasks in the RUNNING state are cancelled, with interruption allowed; a task still
        // pending or already finished is left as it is.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            renderTask.cancel(true);
            renderTask = null;
        }
        if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
            initTask.cancel(true);
            initTask = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host activity and checked in onAttach; the back button and handleBack
     * call it when the fragment wants to leave.
     */
    interface OnBackListener
    {
        void onBackRequested();
    }

    private class MirrorRenderTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Created before each render and dismissed once the render finishes.
         */
        ProgressDialog2 loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog2(getActivity());
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String selectedType = "";
            // Maps the chosen effect button id to the config type name it renders.
            switch (selectedEffectId) {
                case R.id.effect1:
                    selectedType = "mirror1";
                    break;
                case R.id.effect2:
                    selectedType = "mirror2";
                    break;
                case R.id.effect3:
                    selectedType = "mirror3";
                    break;

            }
            // Only the first config whose type and background both match is used. For example,
            // effect2 with bg3 needs type "mirror2" and a background name that resolves to
            // background_3_landscape. If nothing matches, no bitmap is decoded and mirrorBitmap
            // stays as it was.
            for (MirrorConfig c : mirrorList) {
                if (c.type.equals(selectedType) && getDrawableId(c.background) == backgroundRes) {
                    mirrorBitmap = MirrorRenderer.composeMirror(c, BitmapFactory.decodeResource(getResources(), backgroundRes),
                            BitmapFactory.decodeFile(imagePath));
                    break;
                }
            }
            // The result is passed through the mirrorBitmap field rather than the return value, so
            // onPostExecute reads the field.
            return null;

        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            // If no render has produced a bitmap yet, the image view is left unchanged.
            if (mirrorBitmap != null) {
                imageView.setImageBitmap(mirrorBitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

}
