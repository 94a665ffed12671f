/*
 * Only one instance exists per application context, made by getInstance. It registers with
 * SyncManager as a listener and registers a receiver for connectivity broadcasts. followParent
 * attaches devicesListener to parents/<key>/devices. Each snapshot there replaces the device list,
 * keeps SyncTarget.SELECTED among the listed devices, and passes the list to SyncManager.watchAll.
 * SyncManager's onRefresh and onFailure, and each connectivity broadcast, are passed on to every
 * SyncListener2. The listener list is copied before each pass, so a listener may add or remove
 * listeners during its call.
 */
package com.pelrelio.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * What the screens hear: it has SyncManager watch the devices listed under the parent's account
 * (parents/&lt;userKey&gt;/devices) and turns SyncManager's refreshes and failures, and network
 * changes, into SyncListener2 calls. Jobs posted on it run on the main looper.
 */
public class SyncManager2 implements SyncListener
{
    /**
     * Replaced by getInstance whenever a different application context asks for it.
     */
    private static SyncManager2 instance = null;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Vector so that adds and removes from other threads don't corrupt the list while a copy is
     * being taken.
     */
    private final Vector<SyncListener2> listeners = new Vector<>();
    /**
     * The pids listed under the parent, in snapshot order; the same list object is kept and
     * refilled.
     */
    private final ArrayList<String> devices = new ArrayList<>();
    private DatabaseReference parentDevices = null;
    /**
     * Starts empty, so a held key that is also empty makes followParent return without attaching
     * anything.
     */
    private String userKey = "";

    private final ValueEventListener devicesListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(DataSnapshot snapshot)
        {
            // Each snapshot holds the full list, so the old entries are dropped rather than
            // merged.
            devices.clear();
            for (DataSnapshot device : snapshot.getChildren())
            {
                devices.add(device.getKey());
            }
            // A device that is no longer listed can't stay selected.
            if (!devices.contains(SyncTarget.SELECTED))
            {
                // Children come ordered by key, so with nothing selected and devices p1 and p2
                // listed, p1 becomes selected. An empty list leaves no selection.
                SyncTarget.SELECTED = devices.isEmpty() ? "" : devices.get(0);
            }
            // The whole list is sent each time, so SyncManager can follow devices that were added
            // and drop those that were removed.
            SyncManager.watchAll(context, devices);
        }

        @Override
        public void onCancelled(DatabaseError error)
        {
            // A refused read of the device list is reported to the screens as a sync problem.
            onFailure();
        }
    };

    private SyncManager2(Context context)
    {
        this.context = context;
        // The instance must be registered before SyncManager can deliver onRefresh and onFailure
        // to it.
        SyncManager.register(context, this);
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                // The state is read again on each broadcast rather than taken from the intent, so
                // listeners get the network state as it is now.
                boolean connected = ConnectivityUtils.isConnected(c);
                for (SyncListener2 listener : new ArrayList<>(listeners))
                {
                    listener.onConnectionChanged(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Follows the account that AccountManager holds now, so a new sign-in is picked up. An
     * instance of another application context stops following first.
     */
    public static synchronized SyncManager2 getInstance(Context context)
    {
        // The stored context is always an application context, so passing an activity still
        // matches it.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            if (instance != null)
            {
                // The old instance is detached from SyncManager and from its device node first;
                // otherwise both instances would keep receiving refreshes and device snapshots.
                SyncManager.unregister(instance);
                if (instance.parentDevices != null) instance.parentDevices.removeEventListener(instance.devicesListener);
            }
            instance = new SyncManager2(context.getApplicationContext());
        }
        // Runs on every call, so a sign-in since the last call moves the device listener to the
        // new key.
        instance.followParent();
        return instance;
    }

    private void followParent()
    {
        String key = AccountManager.getInstance(context).getUserKey();
        // The same key returns early, so repeated getInstance calls never attach devicesListener
        // twice.
        if (key.equals(userKey)) return;
        // Detaching from the old node before moving keeps one account's devices from overwriting
        // the list of the next.
        if (parentDevices != null) parentDevices.removeEventListener(devicesListener);
        userKey = key;
        parentDevices = FirebaseDatabase.getInstance().getReference("parents/" + key + "/devices");
        parentDevices.addValueEventListener(devicesListener);
    }

    /** The pids of the devices that the parent follows, for DeviceDialog. */
    public ArrayList<String> getDevices()
    {
        // This is the live list, so callers see it change with each snapshot.
        return devices;
    }

    public void post(Runnable job)
    {
        // Jobs run later on the main looper, in posting order.
        handler.post(job);
    }

    public void cancel(Runnable job)
    {
        // Removes pending runs of this same Runnable object only; a job that has already started
        // is not stopped.
        handler.removeCallbacks(job);
    }

    public void addListener(SyncListener2 listener)
    {
        // A listener added twice is held once, so it hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(SyncListener2 listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onRefresh()
    {
        for (SyncListener2 listener : new ArrayList<>(listeners))
        {
            listener.onDataChanged();
        }
    }

    @Override
    public void onFailure()
    {
        for (SyncListener2 listener : new ArrayList<>(listeners))
        {
            listener.onSyncProblem();
        }
    }

    /** SyncManager sends neither of these two. */
    @Override
    public void onReset() { }

    @Override
    public void onStop() { }
}
