package com.km.cutpaste.replicatemirror;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cutphotoeditor.cutpaste.util.R;
import com.dexati.adclient.AdManager;

public class ReplicateMirrorScreen extends AppCompatActivity implements CrazyMirrorFragment.OnBackListener
{
    private CrazyMirrorFragment fragment;

    @Override
    public void onBackRequested()
    {

        // An ad is offered before leaving; onBackPressed offers none once handleBack has called
        // this method and the screen is finishing.
        if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }

        super.onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // The fragment decides between closing a panel and calling onBackRequested, which performs
        // the real back navigation.
        fragment.handleBack();

        if (!isFinishing() && AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
    }

    // The fragment asks through the activity, so the answer is handed on to it here.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replicatemirrorscreen);
        fragment = (CrazyMirrorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_replicate);
        if (AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }

    }
}
