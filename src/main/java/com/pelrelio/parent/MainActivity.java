/*
 * Home screen of the parent app: its three buttons share one click handler, which picks the screen
 * to open by view id and starts it with a slide animation.
 */
package com.pelrelio.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.audit.LastNavigationsActivity;
import com.pelrelio.parent.audit.LastVideosActivity;
import com.pelrelio.parent.settings.SettingsActivity;

/**
 * The main screen: it opens the browsing history, the last videos and the settings.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnHistory).setOnClickListener(this);
        findViewById(R.id.btnVideos).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Any id other than the history and videos buttons falls through to SettingsActivity, so a
        // new button wired to this listener opens settings unless a branch is added for it.
        Class<?> screen = v.getId() == R.id.btnHistory ? LastNavigationsActivity.class
                : v.getId() == R.id.btnVideos ? LastVideosActivity.class : SettingsActivity.class;
        startActivity(new Intent(this, screen));
        // Runs right after startActivity, so the new screen slides in from the right while this
        // one slides out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
