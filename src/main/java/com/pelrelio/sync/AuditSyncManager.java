/*
 * Mirrors the timed history entries stored under a user's event-family node in Firebase into a
 * local HistoryLoader. A snapshot, from the one-shot read in fetchAuditHistory or from
 * valueListener, goes through processHistory. That method rebuilds the loader from the entries
 * still inside the HistoryLoader limits, deletes stale or malformed entries from the server in one
 * multi-path update, then saves the loader. Registered SyncListener objects hear outcomes through
 * the notify methods; removeHistoryEntry drops a picked entry locally and on the server, and
 * clearRemoteHistory removes the whole node. All state is static and shared, and processHistory
 * passes appContext to the loader, which only fetchAuditHistory sets.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.HistoryLoader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AuditSyncManager
{
    /**
     * Listeners told of refresh, reset, stop and failure; every notify method walks this Vector
     * while holding its lock.
     */
    private static final Vector<SyncListener> listeners = new Vector<>();
    /**
     * Set by the first fetchAuditHistory call to the application context; later calls keep the
     * stored one.
     */
    private static Context appContext = null;
    private static com.google.firebase.database.Query reference = null;
    private static String currentUser = "";
    /**
     * Shared change handler: each snapshot is processed and saved, and listeners get onRefresh
     * whether processing succeeded or threw; a cancelled read becomes onFailure.
     */
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
        {
            try
            {
                notifyFailure();
            }
            catch (Exception ignored) { }
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            try
            {
                processHistory(dataSnapshot);
                refreshAll();
            }
            catch (Exception ignored)
            {
                refreshAll();
            }
        }
    };

    static void refreshAll()
    {
        notifyRefresh();
    }

    static void resetAll()
    {
        notifyReset();
    }

    /**
     * Each key, a bare day or a day/entry path relative to the user's event-family path, is mapped
     * to null, which updateChildren treats as a delete, so all removals go in one write. The
     * outcome of the write is not observed.
     */
    private static void deleteEntries(String uid, ArrayList<String> keys)
    {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys)
        {
            values.put(FirebasePaths.buildEventFamilyPath(uid)  + key, null);
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().updateChildren(values);
    }

    /**
     * All four notify methods share this shape: the loop runs under the Vector's lock, and an
     * exception from any listener ends the loop inside the try, so listeners after it are not
     * called for that event.
     */
    private static void notifyStopped()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> en = listeners.elements();
                while (en.hasMoreElements())
                {
                    SyncListener listener = en.nextElement();
                    listener.onStop();
                }
            }
        }
        catch (Exception ignored) { }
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
        catch (Exception ignored) { }
    }

    private static void notifyReset()
    {
        try
        {
            synchronized (listeners)
            {
                Enumeration<SyncListener> en = listeners.elements();
                while (en.hasMoreElements())
                {
                    SyncListener listener = en.nextElement();
                    listener.onReset();
                }
            }
        }
        catch (Exception ignored) { }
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
        catch (Exception ex) { }
    }

    /**
     * One-shot read of the user's event-family node: on data the snapshot is processed and saved,
     * then callback.onSuccess runs; an exception during processing becomes onFailure, as does a
     * cancelled read. Registered listeners are not notified on this path.
     */
    public static void fetchAuditHistory(Context context, String uid, final SyncCallback callback)
    {
        if (appContext == null)
        {
            // The application context is stored instead of the caller's context, and only when
            // none is stored yet.
            appContext = context.getApplicationContext();
        }

        FirebasePaths.eventFamilyRef(uid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
        {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
            {
                callback.onFailure();
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
            {
                try
                {
                    processHistory(dataSnapshot);
                    callback.onSuccess();
                }
                catch (Exception ignored)
                {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Works in three steps: rebuild the loader from the snapshot, delete queued keys on the
     * server, save the loader. Keys take two forms: a bare day for a whole day before the day
     * limit, and day/key for a single entry, the same day/entry layout removeHistoryEntry deletes
     * from.
     */
    private static void processHistory(com.google.firebase.database.DataSnapshot snapshot)
    {
        ArrayList<String> deleteKeys = new ArrayList();
        // The snapshot's own key serves as the uid for the loader, the delete paths and the save.
        String uid = snapshot.getKey();

        HistoryLoader loader = new HistoryLoader(appContext, uid, 1);

        // Clearing happens before the existence check, so the save at the end also runs on a
        // cleared loader when the node is missing.
        loader.clear();
        if (snapshot.exists() == true)
        {
            Iterable<com.google.firebase.database.DataSnapshot> dates = snapshot.getChildren();

            // Both limits are strings compared with compareTo, so day keys and ti values must sort
            // as text in the same order as time for the cut-offs to hold.
            String validDate = HistoryLoader.timeLimit(7);
            String validDay = HistoryLoader.dateLimit(7);

            for (com.google.firebase.database.DataSnapshot date : dates)
            {
                String fecha = date.getKey();

                // A day key that sorts before validDay is dropped whole: its entries are not read,
                // and the day itself is queued for deletion.
                if (fecha.compareTo(validDay) < 0)
                {
                    deleteKeys.add(fecha);
                    continue;
                }

                Iterable<com.google.firebase.database.DataSnapshot> items = snapshot.child(fecha).getChildren();
                for (com.google.firebase.database.DataSnapshot item : items)
                {
                    String key = item.getKey();
                    String path = fecha + "/" + key;
                    String tiempo = SyncUtils.getChildString(item, "ti", "");

                    // An entry whose ti sorts before validDate is queued for deletion and skipped.
                    if (tiempo.compareTo(validDate) < 0)
                    {
                        deleteKeys.add(path);
                        continue;
                    }

                    String texto = SyncUtils.getChildString(item, "te", "");
                    String url = SyncUtils.getChildString(item, "url", "");
                    String valor = SyncUtils.getChildString(item, "va", "");
                    // -1 is the default passed for a missing k, and it sends the entry to the
                    // older value format below.
                    int kind = SyncUtils.getChildInt(item, "k", -1);
                    if (kind == -1)
                    {
                        if (valor.equals("") == false)
                        {
                            // Old entries store the kind as a "kind:value" prefix
                            String finalValor = valor;
                            int finalKind = -1;
                            try
                            {
                                // Worked cases: "3:abc" gives kind 3 and value "abc"; "3:a:b"
                                // keeps only "a"; "3: " trims to empty and is deleted; "3:" splits
                                // into one part, so split[1] throws and the entry is deleted;
                                // "x:abc" fails parseInt and is deleted.
                                if (valor.indexOf(":") >= 0)
                                {
                                    String[] split = valor.split(":");
                                    finalKind = Integer.parseInt(split[0]);
                                    finalValor = split[1].trim();
                                    if (finalValor.equals("") == true)
                                    {
                                        deleteKeys.add(path);
                                        // This continue leaves the try and moves on to the next
                                        // item of the inner loop.
                                        continue;
                                    }
                                }
                                else
                                {
                                    // A value with no colon is read as kind 4 and kept as it is.
                                    finalKind = 4;
                                }
                            }
                            catch (Exception ignored)
                            {
                                deleteKeys.add(path);
                                continue;
                            }

                            valor = finalValor;
                            kind = finalKind;
                        }
                        else
                        {
                            // An entry with neither a k nor a va is deleted.
                            deleteKeys.add(path);
                            continue;
                        }
                    }
                    // Kinds 1 to 4 and videos (11) are loaded. Items of other kinds are neither
                    // loaded nor deleted.
                    if ((kind == 1) || (kind == 2) || (kind == 3) || (kind == 4) || (kind == 11))
                    {
                        // An accepted kind with an empty value, which can happen when k was
                        // stored, is deleted instead of loaded.
                        if (valor.equals("") == false)
                        {
                            loader.add(new DataFilterHistory(key, kind, url, valor, tiempo, texto, "", 0, 0,  2));
                        }
                        else
                        {
                            deleteKeys.add(path);
                        }
                    }
                }
            }
        }

        // The server delete is sent before the save, and its result is not waited for.
        if (deleteKeys.size() > 0)
        {
            deleteEntries(uid, deleteKeys);
        }

        loader.save(appContext, uid);
    }

    /**
     * Without a callback, listeners get onStop at once and onReset when the removal succeeds or
     * fails. With a callback, only the callback hears the outcome. If the item is not among the
     * given types, nothing is removed: listeners get onReset at once, and a callback hears nothing.
     */
    public static void removeHistoryEntry(Context context, String uid, HistoryLoader loader, final DataFilterHistory historyItem, int[] types, final ConfirmCallback callback)
    {
        try
        {
            if (callback == null)
            {
                // Listeners are told to stop before any work, so each later path must end in
                // onReset for them; every path without a callback does.
                notifyStopped();
            }

            // Only entries of the given types are candidates, so an item outside them is never
            // matched.
            ArrayList<DataFilterHistory> filteredArray = loader.filterByTypes(types);
            DataFilterHistory exclude = null;
            // Entries may share a URL: the picked one is found by its key and day.
            for (DataFilterHistory item : filteredArray)
            {
                // The loop does not stop at a match: every entry with the same key on the same day
                // is removed from the loader, and exclude ends as the last one. substring(0, 8)
                // throws on a start value shorter than eight characters, which lands in the outer
                // catch.
                if (item.getKey().equals(historyItem.getKey()) && item.getFechaInicio().startsWith(historyItem.getFechaInicio().substring(0, 8)))
                {
                    exclude = item;
                    // The loader changes in memory only; this method never calls save.
                    loader.remove(item);
                }
            }

            if (exclude != null)
            {
                // The remote path is day/key under the event-family node, the same layout
                // processHistory reads.
                FirebasePaths.eventFamilyRef(uid).child(exclude.getFechaInicio().substring(0, 8)).child(exclude.getKey()).removeValue()
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void result)
                    {
                        if (callback == null)
                        {
                            resetAll();
                        }
                        else
                        {
                            callback.onConfirm();
                        }
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception exception)
                    {
                        if (callback == null)
                        {
                            resetAll();
                        }
                        else
                        {
                            callback.onCancel();
                        }
                    }
                });
            }
            else if (callback == null)
            {
                resetAll();
            }
        }
        catch (Exception ex)
        {
            if (callback == null)
            {
                notifyReset();
            }
            else
            {
                callback.onCancel();
            }
        }
    }

    /**
     * Deletes the whole event-family node; only on success is an event with code 9 and the current
     * stamp sent for uid, and a failure goes unreported.
     */
    public static void clearRemoteHistory(final String uid)
    {
        FirebasePaths.eventFamilyRef(uid).removeValue()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                SyncEvents.send(uid, 9, SyncState.getStamp(), "");
            }
        });
    }
}
