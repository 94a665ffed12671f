/*
 * Shows the parent's devices, as listed by SyncManager2, in a dialog by display name. Picking one
 * sets the shared SyncTarget.SELECTED and asks SyncManager2 to refresh, so the screens reload for
 * that device. The device list is copied when the dialog object is made, so canShow and show both
 * work on that snapshot.
 */
package com.pelrelio.parent.devices;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.sync.SyncManager2;
import com.pelrelio.sync.SyncTarget;

import java.util.ArrayList;

/**
 * Lists the parent's devices by name; the one picked becomes SyncTarget.SELECTED, and the screens
 * hear it as a data change.
 */
public class DeviceDialog
{
    private final Activity activity;
    private final ArrayList<String> devices;

    public DeviceDialog(Activity activity)
    {
        this.activity = activity;
        this.devices = new ArrayList<>(SyncManager2.getInstance(activity).getDevices());
    }

    public boolean canShow()
    {
        // Callers check this before show, because an empty dialog would offer nothing to pick.
        return !devices.isEmpty();
    }

    public void show()
    {
        AccountManager accountManager = AccountManager.getInstance(activity);
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++)
        {
            // A device with no stored name shows as an empty row; names and devices share their
            // indexes, so which in the click handler maps back to the same pid.
            names[i] = accountManager.getDisplayName(devices.get(i));
        }
        new AlertDialog.Builder(activity).setTitle(R.string.devices_title).setItems(names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SyncTarget.SELECTED = devices.get(which);
                // onRefresh runs only after SELECTED has been set, so whatever it reloads is for
                // the newly picked device.
                SyncManager2.getInstance(activity).onRefresh();
            }
        }).show();
    }
}
