/*
 * Tests the sync layer against the database. SyncManager copies device records into AccountManager
 * and tells SyncListeners, and AuditSyncManager fetches, filters and removes history. SyncRequests
 * refuses a device with no uid, and GeoSyncManager caches positions per user. Recorder counts
 * listener calls and Outcome keeps the name of the last callback, so a test can check how many
 * refreshes fired and how an operation ended. Most tests write data, start a watch or fetch, and
 * call idle so listeners run. They then check AccountManager or SharedPreferences and the database
 * itself.
 */
package com.pelrelio.sync;

import android.content.SharedPreferences;

import com.pelrelio.AppTest;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.HistoryLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SyncLayerTest extends AppTest
{
    /** Counts what a sync manager tells its listeners. */
    static class Recorder implements SyncListener
    {
        int refreshes, failures, resets, stops;
        public void onFailure() { failures++; }
        public void onRefresh() { refreshes++; }
        public void onReset() { resets++; }
        public void onStop() { stops++; }
    }

    static class Outcome implements SyncCallback, ConfirmCallback
    {
        /**
         * The empty string means no callback has run yet; onCancel also returns false.
         */
        String result = "";
        public void onSuccess() { result = "success"; }
        public void onFailure() { result = "failure"; }
        public boolean onCancel() { result = "cancel"; return false; }
        public void onConfirm() { result = "confirm"; }
    }

    /**
     * Reduces loaded entries to their urls so order and membership can be compared as one list.
     */
    private static ArrayList<String> urls(ArrayList<DataFilterHistory> items)
    {
        ArrayList<String> urls = new ArrayList<>();
        for (DataFilterHistory item : items) urls.add(item.getUrl());
        return urls;
    }

    @Test
    public void syncManagerCopiesEachDeviceIntoAccountManager() throws Exception
    {
        // Watching p1 copies every field into AccountManager. kindhome comes back as an Integer
        // but filterperms as a long, and filterpermschanged starts false. The first load fires
        // exactly one refresh.
        put("devices/p1", "{givenname: 'Tablet', uid: 'u1', homeemail: 'a@b.c', homemode: 2, kindhome: 3, section: 's', schedule: '8-20', filterperms: 5}");
        Recorder recorder = new Recorder();
        SyncManager.register(context, recorder);
        SyncManager.watch(context, "p1");
        idle();

        AccountManager accountManager = AccountManager.getInstance(context);
        Map<String, Object> fields = accountManager.getDeviceFields("p1");
        assertEquals("Tablet", accountManager.getDisplayName("p1"));
        assertEquals("u1", accountManager.getUserId("p1"));
        assertEquals(2, accountManager.getFilterMode("p1"));
        assertEquals(5L, accountManager.getFilterPerms("p1"));
        assertEquals(3, fields.get("kindhome"));
        assertEquals("8-20", fields.get("schedule"));
        assertEquals(false, fields.get("filterpermschanged"));
        assertEquals(1, recorder.refreshes);

        // A new filterperms value is flagged as a change.
        database().child("devices/p1/filterperms").setValue(6);
        idle();
        assertEquals(true, accountManager.getDeviceFields("p1").get("filterpermschanged"));
        assertEquals(6L, accountManager.getFilterPerms("p1"));

        // A device that is gone is reset, its kind to -1, and that is saved too.
        database().child("devices/p1").removeValue();
        idle();
        assertEquals("", accountManager.getDisplayName("p1"));
        assertEquals(-1, accountManager.getDeviceFields("p1").get("kindhome"));
        assertEquals(0L, accountManager.getFilterPerms("p1"));

        // Unwatched, the device's changes reach nobody.
        int refreshes = recorder.refreshes;
        SyncManager.unwatch("p1");
        put("devices/p1", "{givenname: 'Again', uid: 'u1'}");
        assertEquals(refreshes, recorder.refreshes);
        assertEquals("", accountManager.getDisplayName("p1"));
        SyncManager.unregister(recorder);
    }

    @Test
    public void watchAllKeepsOnlyTheGivenDevices() throws Exception
    {
        put("devices", "{p1: {givenname: 'One', uid: 'u1'}, p2: {givenname: 'Two', uid: 'u2'}}");
        // The second watchAll lists only p2, so p1 stops being followed: p1 keeps "One" while p2
        // takes the rename.
        SyncManager.watchAll(context, new ArrayList<>(Arrays.asList("p1", "p2")));
        idle();
        SyncManager.watchAll(context, new ArrayList<>(Arrays.asList("p2")));
        database().child("devices/p1/givenname").setValue("Renamed");
        database().child("devices/p2/givenname").setValue("Renamed too");
        idle();
        AccountManager accountManager = AccountManager.getInstance(context);
        assertEquals("One", accountManager.getDisplayName("p1"));
        assertEquals("Renamed too", accountManager.getDisplayName("p2"));
    }

    @Test
    public void deviceWithoutNameIsSentTheStateAndEvent9() throws Exception
    {
        // p2 has no givenname; watching it writes SyncState.getState() to its state field and a
        // map under syncevents/p2/9.
        put("devices/p2", "{uid: 'u2'}");
        SyncManager.watch(context, "p2");
        idle();
        assertEquals(SyncState.getState(), read("devices/p2/state"));
        assertTrue(read("syncevents/p2/9") instanceof Map);
    }

    @Test
    public void fetchAuditHistoryKeepsTheLastSevenDaysAndDeletesTheRest() throws Exception
    {
        // timeLimit(8) gives a time eight days back, outside the seven days kept.
        String old = HistoryLoader.timeLimit(8);
        put("events/u1/" + TODAY, "{"
                + "a: {ti: '" + NOW + "', url: 'a.com', va: 'bad', k: 1},"
                + "b: {ti: '" + NOW + "', url: 'b.com', va: '2: word'},"
                + "c: {ti: '" + NOW + "', url: 'c.com', va: 'plain'},"
                + "d: {ti: '" + NOW + "', url: 'd.com', va: 'x: y'},"
                + "e: {ti: '" + NOW + "', url: 'e.com', va: ''},"
                + "f: {ti: '" + NOW + "', url: 'v.com', va: 'video', k: 11},"
                + "g: {ti: '" + old + "', url: 'g.com', va: 'late', k: 1},"
                + "h: {ti: '" + NOW + "', url: 'h.com', va: '2: '},"
                + "i: {ti: '" + NOW + "', url: 'i.com', va: 'other', k: 7}}");
        put("events/u1/" + OLD_DAY, "{z: {ti: '" + old + "', url: 'z.com', va: 'old', k: 1}}");
        Outcome outcome = new Outcome();
        AuditSyncManager.fetchAuditHistory(context, "u1", outcome);
        idle();

        assertEquals("success", outcome.result);
        HistoryLoader loader = new HistoryLoader(context, "u1", 1);
        // The loader reads what the fetch stored, and the int array picks which entries come back.
        // {0} returns a, b and c; {11} the video; {2} only b with the value after its "2: "
        // prefix; {4} only c.
        assertEquals(Arrays.asList("a.com", "b.com", "c.com"), urls(loader.load(new int[]{0})));
        assertEquals(Arrays.asList("v.com"), urls(loader.load(new int[]{11})));
        assertEquals(Arrays.asList("b.com"), urls(loader.load(new int[]{2})));
        assertEquals("word", loader.load(new int[]{2}).get(0).getValbloq());
        assertEquals(Arrays.asList("c.com"), urls(loader.load(new int[]{4})));
        // In the database only a, b, c, f and i remain. d, e and h are deleted along with g, which
        // is too old, and the whole older day.
        assertEquals("[a, b, c, f, i]", ((Map<?, ?>) read("events/u1/" + TODAY)).keySet().toString());
        assertNull(read("events/u1/" + OLD_DAY));
    }

    @Test
    public void removeHistoryEntryRemovesOnlyEntriesOfTheGivenTypes() throws Exception
    {
        put("events/u1/" + TODAY, "{a: {ti: '" + NOW + "', url: 'a.com', va: 'bad', k: 1}, v: {ti: '" + NOW + "', url: 'v.com', va: 'x', k: 11}}");
        AuditSyncManager.fetchAuditHistory(context, "u1", new Outcome());
        idle();
        HistoryLoader loader = new HistoryLoader(context, "u1", 1);

        Outcome video = new Outcome();
        // Removing the video entry with {0} does nothing: no callback fires and it stays in the
        // database. Removing a with the same array confirms, drops it from the loader and deletes
        // it from the database.
        AuditSyncManager.removeHistoryEntry(context, "u1", loader, loader.load(new int[]{11}).get(0), new int[]{0}, video);
        idle();
        assertEquals("", video.result);
        assertTrue(read("events/u1/" + TODAY + "/v") instanceof Map);

        Outcome outcome = new Outcome();
        AuditSyncManager.removeHistoryEntry(context, "u1", loader, loader.load(new int[]{1}).get(0), new int[]{0}, outcome);
        idle();
        assertEquals("confirm", outcome.result);
        assertTrue(loader.load(new int[]{1}).isEmpty());
        assertNull(read("events/u1/" + TODAY + "/a"));
    }

    @Test
    public void historyOfADeviceWithoutUidIsNotFetched() throws Exception
    {
        put("events/u1/" + TODAY, "{a: {ti: '" + NOW + "', url: 'a.com', va: 'bad', k: 1}}");
        Outcome outcome = new Outcome();
        // p9 was never watched, so it has no uid. fetchHistory reports failure and writes no
        // events key to the history preferences.
        SyncRequests.fetchHistory(context, "p9", outcome);
        idle();
        assertEquals("failure", outcome.result);
        assertFalse(context.getSharedPreferences("history", 0).contains("events"));
    }

    @Test
    public void clearRemoteHistoryRemovesAllAndSendsEvent9() throws Exception
    {
        put("events/u1/" + TODAY, "{a: {ti: '" + NOW + "', url: 'a.com', va: 'bad', k: 1}}");
        // Clearing deletes the user's whole events node and writes a map under syncevents/u1/9.
        AuditSyncManager.clearRemoteHistory("u1");
        idle();
        assertNull(read("events/u1"));
        assertTrue(read("syncevents/u1/9") instanceof Map);
    }

    @Test
    public void geoSyncManagerKeepsRecentPositionsAndFollowsOneUser() throws Exception
    {
        // The day of the limit stays whole: one position older and one newer than 7 days ago.
        String limitDay = HistoryLoader.dateLimit(7);
        // Today's point gives lon as a string; the cache still reads it back as the number 2.5.
        put("positions/u1", "{'" + TODAY + "': {'000001': {lat: 1.5, lon: '2.5'}}, '" + limitDay + "': {'000000': {lat: 5, lon: 6}, '235959': {lat: 7, lon: 8}}, '"
                + OLD_DAY + "': {'120000': {lat: 3, lon: 4}}}");
        Recorder recorder = new Recorder();
        // Registering for u1 caches the three points within the limit in the geo preferences, with
        // today's point last. It deletes the older day from the database, and that deletion fires
        // the second refresh.
        GeoSyncManager.register(context, "u1", false, recorder);
        idle();

        // Once for the positions, and again for the database without the old day.
        assertEquals(2, recorder.refreshes);
        SharedPreferences geo = context.getSharedPreferences("geo", 0);
        JSONArray items = new JSONArray(geo.getString("u1", "[]"));
        assertEquals(3, items.length());
        JSONObject item = items.getJSONObject(2);
        assertEquals(1.5, item.getDouble("lat"), 0);
        assertEquals(2.5, item.getDouble("lon"), 0);
        assertEquals(R.drawable.mainmenu_geo, item.getInt("img"));
        // The date is two digits, two digits, four digits, then the time; the ip field must not be
        // empty.
        assertTrue(item.getString("fecha"), item.getString("fecha").matches("\\d\\d-\\d\\d-\\d{4} - \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(item.getString("ip").isEmpty());
        assertNull(read("positions/u1/" + OLD_DAY));
        assertEquals(2, ((Map<?, ?>) read("positions/u1/" + limitDay)).size());

        // Deleting both remaining days empties the user's node and fires one more refresh.
        GeoSyncManager.deleteGeoEntries("u1", new ArrayList<>(Arrays.asList(TODAY, limitDay)));
        idle();
        assertNull(read("positions/u1"));
        assertEquals(3, recorder.refreshes);

        // A position's duration runs from its time to now.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Positions are keyed by UTC time, with yyyyMMdd as the day and HHmmss as the node. A
        // point 26 h 5 min back shows "26 h 5 min" and a one-digit number of seconds in its ip
        // field.
        String earlier = utc.format(new Date(System.currentTimeMillis() - (26 * 60 + 5) * 60000L));
        put("positions/u1/" + earlier.substring(0, 8), "{'" + earlier.substring(8) + "': {lat: 1, lon: 1}}");
        String duration = new JSONArray(geo.getString("u1", "[]")).getJSONObject(0).getString("ip");
        assertTrue(duration, duration.matches("26 h 5 min \\d seg"));
        int refreshes = recorder.refreshes;

        // Once the last listener leaves, positions are no longer followed.
        GeoSyncManager.unregister(recorder);
        put("positions/u1/" + TODAY, "{'000002': {lat: 1, lon: 1}}");
        assertEquals(refreshes, recorder.refreshes);
        // clearLocation removes the user's positions from the database even with no listener
        // registered.
        GeoSyncManager.clearLocation("u1");
        assertNull(read("positions/u1"));
    }
}
