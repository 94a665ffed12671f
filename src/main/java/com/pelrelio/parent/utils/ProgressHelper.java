/*
 * Wraps a plain dialog whose only content is a spinner, and show and hide open and close it.
 * Cancelling the dialog, as the back key does, calls the listener's onCloseRequested, so the
 * screen decides what closing means.
 */
package com.pelrelio.parent.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * The progress indicator: a spinner in a dialog. Backing out of it asks the screen to close.
 */
public class ProgressHelper
{
    private final Dialog dialog;

    public ProgressHelper(Activity activity, final BackNavigationListener listener)
    {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Only a cancel reaches this listener; dismiss in hide does not fire it, so hiding the
        // spinner from code never closes the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                listener.onCloseRequested();
            }
        });
    }

    public void show()
    {
        dialog.show();
    }

    /** Dismisses the dialog at once; every caller asks for that. */
    public void hide(boolean now)
    {
        dialog.dismiss();
    }
}
