/*
 * Copies per-device settings from Firebase device nodes into AccountManager. watch attaches one
 * shared valueListener to each device node, kept in watchers by pid, and watchAll brings that set
 * in line with a given list. On each change the handler copies the node's fields into
 * AccountManager, or blanks them when the node is gone, saves the device, writes the current state
 * back when the given name is empty and tells every registered SyncListener to refresh. Listener
 * registration and node watching are separate, so unregister leaves watched nodes attached.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.AccountManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SyncManager
{
    /**
     * Replaced with the application context on each register or watch; the handler needs it to
     * reach AccountManager.
     */
    private static Context appContext = null;
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Maps pid to its watched node; the single valueListener serves every entry, and the
     * snapshot's key tells which device changed.
     */
    private static final HashMap<String, com.google.firebase.database.Query> watchers = new HashMap<>();
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
        {
            try
            {
                handleCancelled();
            } catch (Exception ignored) { }
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            try
            {
                AccountManager accountManager = AccountManager.getInstance(appContext.getApplicationContext());
                String pid = dataSnapshot.getKey();
                // The stored value is read before any setter runs, so the change flag compares the
                // old stored value with the incoming one.
                long filterPerms = accountManager.getFilterPerms(pid);
                boolean refresh = false;
                if (dataSnapshot.getValue() != null)
                {
                    String homeEmail = SyncUtils.getChildString(dataSnapshot, "homeemail", "");
                    String homeEmail2 = SyncUtils.getChildString(dataSnapshot, "homeemail2", "");
                    String homeActive = SyncUtils.getChildString(dataSnapshot, "homeactive", "");
                    String homeActive2 = SyncUtils.getChildString(dataSnapshot, "homeactive2", "");
                    int homeMode = SyncUtils.getChildInt(dataSnapshot, "homemode", 0);
                    int kindHome = SyncUtils.getChildInt(dataSnapshot, "kindhome", 0);
                    String section = SyncUtils.getChildString(dataSnapshot, "section", "");
                    String schedule = SyncUtils.getChildString(dataSnapshot, "schedule", "");
                    String givenName = SyncUtils.getChildString(dataSnapshot, "givenname", "");
                    String userId = SyncUtils.getChildString(dataSnapshot, "uid", "");
                    long devFilterperms = SyncUtils.getChildLong(dataSnapshot, "filterperms", 0L);
                    // Worked case: stored 5 and incoming 7 flags a change and then stores 7; the
                    // next snapshot with 7 clears the flag. A negative stored value never flags.
                    if (filterPerms >= 0)
                    {
                        accountManager.setFilterPermsChanged(pid, devFilterperms != filterPerms);
                    }
                    else
                    {
                        accountManager.setFilterPermsChanged(pid, false);
                    }
                    accountManager.setGivenName(pid, givenName);
                    accountManager.setUserId(pid, userId);
                    accountManager.setDeviceForUser(userId, pid);
                    accountManager.setHomeEmail(pid, homeEmail);
                    accountManager.setHomeEmail2(pid, homeEmail2);
                    accountManager.setHomeActive(pid, homeActive);
                    accountManager.setHomeActive2(pid, homeActive2);
                    accountManager.setHomeMode(pid, homeMode);
                    accountManager.setKindHome(pid, kindHome);
                    accountManager.setSection(pid, section);
                    accountManager.setSchedule(pid, schedule);
                    accountManager.setFilterPerms(pid, devFilterperms);
                    // An empty given name makes the handler write the current state back to the
                    // device node.
                    if (givenName.equals("") == true) refresh = true;
                }
                else
                {
                    accountManager.setGivenName(pid, "");
                    accountManager.setUserId(pid, "");
                    accountManager.setHomeEmail(pid, "");
                    accountManager.setHomeEmail2(pid, "");
                    accountManager.setHomeActive(pid, "");
                    accountManager.setHomeActive2(pid, "");
                    accountManager.setHomeMode(pid, 0);
                    accountManager.setKindHome(pid, -1);
                    accountManager.setSection(pid, "");
                    accountManager.setSchedule(pid, "");
                    accountManager.setFilterPerms(pid, 0L);
                }
                // Saved in both branches, before listeners are told.
                accountManager.saveDevice(pid);

                if (refresh == true)
                {
                    updateRemoteState(pid, SyncState.getState());
                }

                notifyRefresh();
            }
            catch (Exception ignored)
            {
                notifyRefresh();
            }
        }
    };

    static void handleCancelled()
    {
        notifyFailure();
    }

    private static void notifyRefresh()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> en = listeners.elements();
                while (en.hasMoreElements())
                {
                    SyncListener listener = en.nextElement();
                    listener.onRefresh();
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * On a successful write an event with code 9 and the current stamp is sent for pid; failures
     * of the write or of its setup are dropped.
     */
    private static void updateRemoteState(final String pid, String state)
    {
        try
        {
            // The state goes to the device's own node, devices/<pid>/state.
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("devices/" + pid + "/state", state);
            if (childUpdates.size() > 0)
            {
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void result)
                    {
                        SyncEvents.send(pid, 9, SyncState.getStamp(), "");
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception exception) { }
                });
            }
        } catch (Exception ignored) { }
    }

    private static void notifyFailure()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> en = listeners.elements();
                while (en.hasMoreElements())
                {
                    SyncListener listener = en.nextElement();
                    listener.onFailure();
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * A listener already present is not added again but gets onRefresh at once; a new one waits
     * for the next change.
     */
    public static void register(Context context, SyncListener listener)
    {
        try
        {
            SyncUtils.initialize(context);

            appContext = context.getApplicationContext();

            synchronized (listeners)
            {
                if (listeners.contains(listener) == false)
                {
                    listeners.addElement(listener);
                }
                else
                {
                    listener.onRefresh();
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Attaches at most once per pid, so a repeated call for a watched pid does nothing. Firebase
     * fires the new listener with the current data, which runs the handler for that device.
     */
    public static void watch(Context context, String pid)
    {
        try
        {
            SyncUtils.initialize(context);

            appContext = context.getApplicationContext();

            if (watchers.containsKey(pid) == false)
            {
                com.google.firebase.database.DatabaseReference ref = FirebasePaths.devicesRef(pid);
                ref.addValueEventListener(valueListener);
                watchers.put(pid, ref);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Two passes: pids to drop are collected first and unwatched after, since removing from
     * watchers while walking its entry set would throw ConcurrentModificationException. Worked
     * case: watching a and b, watchAll with [b, c] unwatches a, watches c and leaves b attached.
     */
    public static void watchAll(Context context, ArrayList<String> pids)
    {
        ArrayList<String> deletePids = new ArrayList();
        Set<Map.Entry<String, com.google.firebase.database.Query>> references = watchers.entrySet();
        for (Map.Entry<String, com.google.firebase.database.Query> entry : references)
        {
            String pid = entry.getKey();
            if (pids.indexOf(pid) < 0)
            {
                deletePids.add(pid);
            }
        }
        for (String delPid : deletePids)
        {
            unwatch(delPid);
        }
        for (String pid : pids)
        {
            if (watchers.containsKey(pid) == false)
            {
                watch(context, pid);
            }
        }
    }

    /**
     * Only removes the listener; device nodes stay watched.
     */
    public static void unregister(SyncListener listener)
    {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(listener);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Detaches the shared listener from this pid's node and forgets the node; an unknown pid is
     * ignored.
     */
    public static void unwatch(String pid)
    {
        try
        {
            if (watchers.containsKey(pid) == true)
            {
                com.google.firebase.database.Query reference = watchers.get(pid);
                reference.removeEventListener(valueListener);
                watchers.remove(pid);
            }
        }
        catch (Exception ex) {}
    }
}
