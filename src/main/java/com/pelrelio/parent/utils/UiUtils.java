/*
 * setupToolbar either builds a header in the action bar or reuses the one given, binds its title
 * and two buttons, and hands back the status line. Screens then write to that line through
 * setStatusText. onActivityResumed and onActivityDestroyed keep one static record of the front
 * screen, which canUpdate compares against, so screens must report both events for it to stay
 * right. The record is only replaced when another screen resumes, so a paused screen still counts
 * as in front until then.
 */
package com.pelrelio.parent.utils;

import android.app.Activity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.sync.SyncManager2;

/**
 * The screens' header in the action bar, and what the screens share about being in front.
 */
public class UiUtils
{
    /** The header's device selector and close buttons report here. */
    public interface DialogListener
    {
        void onClose();

        void onDeviceSelectorClicked();
    }

    /** The screen in front, as onActivityResumed last recorded it. */
    private static Activity resumedActivity = null;

    /**
     * Fills the header (a new one in the action bar when header is null) with the title, and
     * returns its status line. Close tells the listener, then asks the screen to close.
     */
    public static TextView setupToolbar(View header, final AppCompatActivity activity, String title, final DialogListener listener)
    {
        // With no header yet, one is inflated and installed as the action bar's custom view. With
        // an existing header, only its texts and click listeners are bound again.
        if (header == null)
        {
            header = LayoutInflater.from(activity).inflate(R.layout.toolbar_header, null);
            ActionBar actionBar = activity.getSupportActionBar();
            // The default title is hidden so the header's own title is the only one shown, and the
            // up arrow stays shown beside it.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom view fills the bar in both directions.
            actionBar.setCustomView(header, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        ((TextView) header.findViewById(R.id.txtTitle)).setText(title);
        // Setting the listeners again on a reused header replaces the old ones, so each click
        // reaches only the latest listener.
        header.findViewById(R.id.btnDevices).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDeviceSelectorClicked();
            }
        });
        header.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener hears of the close first. The screen is asked to close only when it
                // implements BackNavigationListener; otherwise closing is left to the listener.
                listener.onClose();
                if (activity instanceof BackNavigationListener) ((BackNavigationListener) activity).onCloseRequested();
            }
        });
        // Callers keep this view and pass it to setStatusText.
        return header.findViewById(R.id.txtStatus);
    }

    /** An alert status shows in red. */
    public static void setStatusText(Activity activity, TextView status, String text, boolean alert)
    {
        status.setText(text);
        status.setTextColor(ContextCompat.getColor(activity, alert ? R.color.red_600 : R.color.white));
    }

    public static void onActivityResumed(Activity activity)
    {
        resumedActivity = activity;
    }

    public static void onActivityDestroyed(Activity activity)
    {
        // The record is cleared only for the same screen, so a newer screen that has already
        // resumed is not wiped when an older one is destroyed.
        if (resumedActivity == activity) resumedActivity = null;
    }

    /** Only the screen in front updates itself on a data change. */
    public static boolean canUpdate(Activity activity)
    {
        // False for every screen once the front one has been destroyed, until another resumes.
        return resumedActivity == activity;
    }

    public static void handleSyncProblem(Activity activity, SyncManager2 syncManager)
    {
        Toast.makeText(activity, R.string.error_sync, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
