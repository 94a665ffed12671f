/*
 * execute hands the stored pid to SyncManager.watch with the calling screen as its context.
 */
package com.pelrelio.sync;

import android.app.Activity;
import android.content.Context;

/**
 * Brings a device up to date on this side: SyncManager watches it, so its changes reach the
 * screens even before the parent's device list names it.
 */
public class SyncAction
{
    private final String target;

    public SyncAction(Context context, String target)
    {
        this.target = target;
    }

    public void execute(Activity activity)
    {
        // An empty target, which is SyncTarget's value when no device is chosen, watches nothing.
        if (!target.isEmpty()) SyncManager.watch(activity, target);
    }
}
