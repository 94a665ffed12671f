/*
 * Mirrors a user's position entries, stored under the position-family node by day and time, into a
 * local GeoHistoryLoader, keeping one live Firebase listener on that node while any SyncListener
 * is registered. register attaches the listener for the current uid; each change posts a
 * GeoDataProcessor to SyncManager2, handing the still-pending one to cancel, so parsing runs as
 * posted work rather than inside the callback. The processor rebuilds the loader, works out how
 * long ago each position was taken, queues stale days for deletion, saves and tells listeners to
 * refresh. Removing the last listener detaches the node and cancels pending work, and skipNotify,
 * when set, forces a reattach and a load without deleting or saving.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.geo.GeoHistoryLoader;
import com.pelrelio.parent.geo.GeoItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class GeoSyncManager
{
    /**
     * The single node currently listened to, or null; whether it is null decides if register
     * attaches a listener.
     */
    private static com.google.firebase.database.DatabaseReference reference = null;
    /**
     * uid of the attached node; emptied when the last listener leaves so the next register
     * attaches again.
     */
    private static String currentUser = "";
    private static final Vector<SyncListener> listeners = new Vector<>();
    private static Context appContext = null;
    /**
     * When true, the next register reattaches even for the same uid, and the processor loads
     * without deleting or saving and records lastItem; register sets it back to false.
     */
    private static boolean skipNotify = false;

    /**
     * Last position added during a run with skipNotify set; reset to null at the start of each
     * run.
     */
    private static GeoItem lastItem = null;
    /**
     * Most recently posted processor, kept so that a newer snapshot or the last unregister can
     * cancel it.
     */
    private static GeoDataProcessor pendingProcessor = null;

    /**
     * A cancelled read reaches every listener as onFailure; data changes notify only through the
     * processor's refresh. If SyncManager2 yields no instance, or posting throws, the snapshot is
     * dropped silently.
     */
    private static final com.google.firebase.database.ValueEventListener valueListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
        {
            failListeners();
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
        {
            try
            {
                SyncManager2 syncManager = SyncManager2.getInstance(appContext);
                if (syncManager != null)
                {
                    if (pendingProcessor != null)
                    {
                        // Cancel before replacing, so an older snapshot still waiting is handed to
                        // cancel and only the newest processor is tracked.
                        syncManager.cancel(pendingProcessor);
                        pendingProcessor = null;
                    }
                    pendingProcessor = new GeoDataProcessor(dataSnapshot);
                    syncManager.post(pendingProcessor);
                }
            }
            catch (Exception ex) {}
        }
    };

    static void refreshListeners()
    {
        notifyRefresh();
    }

    static void failListeners()
    {
        notifyFailure();
    }

    /**
     * Maps each day key under the position-family path to null and sends one multi-path update; a
     * day queued several times collapses into a single map key. The outcome of the write is not
     * observed.
     */
    public static void deleteGeoEntries(String uid, ArrayList<String> keys)
    {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys)
        {
            values.put(FirebasePaths.buildPositionFamilyPath(uid)  + key, null);
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().updateChildren(values);
    }

    /**
     * As in the other managers, the loop holds the Vector's lock, and a throwing listener ends the
     * loop, skipping those after it.
     */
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
     * All listeners share one node: registering with a new uid switches every registered listener
     * to that uid's node, and those already in the Vector stay. A listener registered twice is
     * added once.
     */
    public static void register(Context context, String uid,  boolean refresh, SyncListener listener)
    {
        try
        {
            SyncUtils.initialize(context);

            appContext = context.getApplicationContext();

            synchronized (listeners)
            {
                // A uid change, or skipNotify being set, detaches the old node so that the block
                // below attaches again.
                if ((currentUser.equals(uid) == false) || skipNotify == true)
                {
                    if (reference != null)
                    {
                        reference.removeEventListener(valueListener);
                        reference = null;
                    }
                    currentUser = uid;
                }
                skipNotify = false;

                if (listeners.contains(listener) == false)
                {
                    listeners.addElement(listener);
                }

                // A fresh attach makes Firebase fire valueListener with the current data, so the
                // refresh comes through the processor; only an existing attach gives the new
                // listener an immediate onRefresh, and only when refresh is true.
                if (reference == null)
                {
                    reference = FirebasePaths.positionFamilyRef(currentUser);
                    reference.addValueEventListener(valueListener);
                    // keepSynced(true) keeps the local Firebase cache of this node current.
                    reference.keepSynced(true);
                }
                else
                {
                    if (refresh == true)
                    {
                        listener.onRefresh();
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Removes the whole position-family node for uid without observing the outcome; listeners hear
     * of it only through valueListener when that node is the attached one.
     */
    public static void clearLocation(String uid)
    {
        FirebasePaths.positionFamilyRef(uid).removeValue();
    }

    /**
     * Only removing the last listener tears down: the node is detached, currentUser emptied and
     * any pending processor cancelled. currentUser is emptied only when a node was attached.
     */
    public static void unregister(SyncListener listener)
    {
        try
        {
            synchronized (listeners)
            {
                listeners.remove(listener);
                if (listeners.size() == 0)
                {
                    if (reference != null)
                    {
                        reference.removeEventListener(valueListener);
                        reference = null;
                        currentUser = "";
                    }
                    if (pendingProcessor != null)
                    {
                        SyncManager2.getInstance(appContext).cancel(pendingProcessor);
                        pendingProcessor = null;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Holds one snapshot and turns it into loader entries when run; listeners get onRefresh at the
     * end whether the run finished or threw.
     */
    private static class GeoDataProcessor implements Runnable
    {
        private  final com.google.firebase.database.DataSnapshot snapshot;

        public GeoDataProcessor(com.google.firebase.database.DataSnapshot data)
        {
            this.snapshot = data;
        }

        @Override
        public void run()
        {
            try
            {
                // The snapshot's key is used as the uid for the loader, the deletes and the save.
                String uid = snapshot.getKey();

                lastItem = null;

                // The third argument is true only when skipNotify is false.
                GeoHistoryLoader geoDataSource = new GeoHistoryLoader(appContext, uid, skipNotify == false);
                ArrayList<String> deleteKeys = new ArrayList();

                geoDataSource.clear();
                if (snapshot.exists() == true)
                {
                    Iterable<com.google.firebase.database.DataSnapshot> dates = snapshot.getChildren();
                    // validDate comes from GeoHistoryLoader.dateLimit(7) and is compared as text
                    // against day and day plus time.
                    String validDate = GeoHistoryLoader.dateLimit(7);
                    for (com.google.firebase.database.DataSnapshot date : dates)
                    {
                        // Quote characters are stripped from day and time keys before they are
                        // used.
                        String day = date.getKey().replace("\"", "");
                        Iterable<com.google.firebase.database.DataSnapshot> items = snapshot.child(day).getChildren();
                        for (com.google.firebase.database.DataSnapshot item : items)
                        {
                            String time = item.getKey().replace("\"", "");
                            String fecha = day + time;
                            boolean isDeleted = false;

                            // Entries older than the limit are removed from the server
                            if (day.compareTo(validDate) < 0) isDeleted = true;
                            // A stale day is kept when day plus time still sorts at or after the
                            // limit. Traced with symbols: if the limit is a day D followed by a
                            // time T, then D sorts before it, and a position D+t is kept when t
                            // sorts at or after T.
                            if (isDeleted == true && fecha.equals("") == false)
                            {
                                if (fecha.compareTo(validDate) >= 0) isDeleted = false;
                            }
                            if (isDeleted == true)
                            {
                                // Deletion is by whole day, so the day key is queued once per
                                // stale entry in it.
                                deleteKeys.add(day);
                                continue;
                            }

                            GeoItem geoItem = new GeoItem(fecha, fecha);

                            SimpleDateFormat sdf;
                            Date parsedDate;
                            Date limitDate;
                            String fechafinal = "";
                            String horafinal = "";
                            String tiempoUsado = "";
                            try
                            {
                                // Keys are parsed as yyyyMMddHHmmss in UTC, while the date and
                                // time shown are formatted in the default time zone.
                                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                sdf.setTimeZone(tz);

                                Date currentDate = new Date();
                                // The duration runs from the position's time to now.
                                String limitFecha = sdf.format(currentDate);
                                // A fecha whose start cannot be parsed throws ParseException, and
                                // that entry is neither loaded nor deleted.
                                parsedDate = sdf.parse(fecha);
                                fechafinal = new SimpleDateFormat("dd-MM-yyyy").format(parsedDate);
                                horafinal = new SimpleDateFormat("HH:mm:ss").format(parsedDate);

                                geoItem.setLatitud(SyncUtils.getChildDouble(item, "lat", 0.0));
                                geoItem.setLongitud(SyncUtils.getChildDouble(item, "lon", 0.0));

                                limitDate = new Date();

                                try
                                {
                                    if (limitFecha.equals("") == false)
                                    {
                                        // Formatting now and parsing it back drops the
                                        // milliseconds, so both ends of the span are whole
                                        // seconds.
                                        limitDate = sdf.parse(limitFecha);
                                    }
                                }
                                catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }

                                long desde = parsedDate.getTime();
                                long hasta = limitDate.getTime();
                                long tiempoTotal = hasta - desde;

                                // Hours, minutes and seconds of the span itself, in no time zone.
                                long horas = tiempoTotal / 3600000;
                                long minutos = tiempoTotal / 60000 % 60;
                                long segundos = tiempoTotal / 1000 % 60;

                                // Worked spans: 42,000 ms gives "42 seg"; 65,000 ms gives "1 min 5
                                // seg"; 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and
                                // seconds 3725 % 60 = 5, so "1 h 2 min 5 seg".
                                if (horas == 0 && minutos != 0)
                                {
                                    tiempoUsado = String.format("%d min %d seg", minutos, segundos);
                                }
                                else if (horas == 0 && minutos == 0)
                                {
                                    tiempoUsado = String.format("%d seg", segundos);
                                }
                                else if (horas != 0)
                                {
                                    tiempoUsado = String.format("%d h %d min %d seg", horas, minutos, segundos);
                                }

                                geoItem.setDuration(tiempoUsado);
                                geoItem.setFecha(String.format("%s - %s", fechafinal, horafinal));
                                geoItem.setRadio(0.0);
                                geoItem.setImg(R.drawable.mainmenu_geo);

                                geoDataSource.add(geoItem);

                                // lastItem ends as the last position added in this run.
                                if (skipNotify == true)
                                {
                                    lastItem = geoItem;
                                }
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // With skipNotify set, nothing is deleted on the server or saved; the loaded items
                // stay only in the loader object.
                if ((deleteKeys.size() > 0) && (skipNotify == false))
                {
                    deleteGeoEntries(uid, deleteKeys);
                }

                if (skipNotify == false)
                {
                    geoDataSource.save(appContext, uid);
                }

                // Listeners refresh after the save, and also when anything above throws.
                refreshListeners();
            }
            catch (Exception ex)
            {
                refreshListeners();
            }
        }
    }

}
