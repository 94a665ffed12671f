/*
 * Adds an inflated offline cover as the top child of the activity's content view and removes it
 * again, with at most one cover at a time. Its close button forwards to the
 * BackNavigationListener, which leaves it to the screen how to close.
 */
package com.pelrelio.parent.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.midessparentalinteraction.R;

/**
 * The offline cover: it lies over the screen's content while there is no connection, and its close
 * button asks the screen to close.
 */
public class ConnectivityHelper
{
    private final Activity activity;
    private final BackNavigationListener listener;
    private View cover = null;

    public ConnectivityHelper(Activity activity, BackNavigationListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    public void show()
    {
        // Calling show again while the cover is up does nothing, so repeated offline events never
        // stack covers.
        if (cover != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content is passed as parent only for layout params, and the cover isn't attached
        // until addView, so the click listener is set first.
        cover = LayoutInflater.from(activity).inflate(R.layout.offline_cover, content, false);
        cover.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onCloseRequested();
            }
        });
        // Added last, the cover draws above the screen's own views.
        content.addView(cover);
    }

    /** Removes the cover at once; every caller asks for that. */
    public void hide(boolean now)
    {
        // With no cover shown there is nothing to do, so hide can be called any number of times.
        if (cover == null) return;
        ((ViewGroup) cover.getParent()).removeView(cover);
        // Cleared so the next show inflates a new cover.
        cover = null;
    }
}
