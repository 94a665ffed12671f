/*
 * Holds a user's history entries in memory; they are loaded once, from the "history" preferences
 * file, as a JSON array stored under the user id. Callers rebuild the list with clear and add,
 * then save writes the whole list back under the uid they pass. filterByTypes selects entries by
 * kind, where 0 means every entry that is not a video. dateLimit and timeLimit give UTC cut-offs
 * in the same digit forms that the entries use.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.parent.AccountManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * The local store of a user's history, kept as JSON in SharedPreferences under the user id. The
 * store is read when the loader is made.
 */
public class HistoryLoader
{
    private final SharedPreferences prefs;
    private final ArrayList<DataFilterHistory> items = new ArrayList<>();

    /** id is a user id (byUser 1) or a device's pid (byUser 0), whose user id is then looked up. */
    public HistoryLoader(Context context, String id, int byUser)
    {
        prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        // With byUser 0 the pid is turned into its user id through AccountManager, so the device's
        // uid field must already be saved for its history to be found.
        String uid = byUser == 0 ? AccountManager.getInstance(context).getUserId(id) : id;
        // A corrupt stored value stops loading at the entry that fails; entries read before it
        // stay in the list, and construction still completes.
        try
        {
            JSONArray stored = new JSONArray(prefs.getString(uid, "[]"));
            for (int i = 0; i < stored.length(); i++)
            {
                items.add(DataFilterHistory.fromJson(stored.getJSONObject(i)));
            }
        }
        catch (JSONException ignored) { }
    }

    /** The day of days ago as yyyyMMdd in UTC, the form of the day keys. */
    public static String dateLimit(int days)
    {
        // The first eight characters of yyyyMMddHHmmss are the yyyyMMdd day.
        return timeLimit(days).substring(0, 8);
    }

    /** The time of days ago as yyyyMMddHHmmss in UTC, the form of the entry times. */
    public static String timeLimit(int days)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long constant keeps days * 86400000 in long arithmetic, so large day counts don't
        // overflow int. Example: days 7 gives the instant exactly seven 24-hour periods before
        // now, in UTC.
        return sdf.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    public void clear()
    {
        items.clear();
    }

    public void add(DataFilterHistory item)
    {
        items.add(item);
    }

    public void save(Context context, String uid)
    {
        JSONArray stored = new JSONArray();
        try
        {
            for (DataFilterHistory item : items) stored.put(item.toJson());
        }
        catch (JSONException ignored) { }
        // Replaces the whole stored list under uid with what is in memory, and apply writes it in
        // the background. If toJson fails on an entry, the loop stops there and the entries after
        // it are not written.
        prefs.edit().putString(uid, stored.toString()).apply();
    }

    public ArrayList<DataFilterHistory> load(int[] types)
    {
        return filterByTypes(types);
    }

    /** Group 0 is the browsing history: every entry that is not a video (11). */
    public ArrayList<DataFilterHistory> filterByTypes(int[] types)
    {
        ArrayList<DataFilterHistory> result = new ArrayList<>();
        for (DataFilterHistory item : items)
        {
            // Example: types {0} picks every entry whose kind isn't 11, {11} picks only videos,
            // and {1,2,3} picks those three block kinds. Only types[0] is tested for 0, so a 0
            // further on adds nothing, and types must hold at least one element.
            boolean match = types[0] == 0 && item.getTipoFiltro() != 11;
            for (int type : types) match |= type != 0 && item.getTipoFiltro() == type;
            if (match) result.add(item);
        }
        return result;
    }

    public void remove(DataFilterHistory item)
    {
        // DataFilterHistory defines no equals of its own, so this removes the very object passed
        // in.
        items.remove(item);
    }
}
