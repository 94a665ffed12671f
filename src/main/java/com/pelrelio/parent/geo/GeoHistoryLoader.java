/*
 * Builds a user's position list in memory as JSON from GeoItem objects and writes it whole to the
 * "geo" preferences file, under the uid passed to save. Unlike HistoryLoader, nothing is read
 * back, so each save replaces the stored list with only this run's items. dateLimit reuses
 * HistoryLoader's UTC day form.
 */
package com.pelrelio.parent.geo;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.parent.audit.HistoryLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The local store of a user's positions, kept as JSON in SharedPreferences under the user id.
 */
public class GeoHistoryLoader
{
    private final SharedPreferences prefs;
    private JSONArray items = new JSONArray();

    /**
     * saving tells whether this run will be saved. The store starts empty either way, because
     * every run rebuilds it from a whole snapshot.
     */
    public GeoHistoryLoader(Context context, String uid, boolean saving)
    {
        prefs = context.getSharedPreferences("geo", Context.MODE_PRIVATE);
    }

    /** The day of days ago as yyyyMMdd in UTC, the form of the day keys. */
    public static String dateLimit(int days)
    {
        return HistoryLoader.dateLimit(days);
    }

    public void clear()
    {
        // A fresh array, so the items added after clear start a new list.
        items = new JSONArray();
    }

    public void add(GeoItem item) throws JSONException
    {
        // toJson throws JSONException for a NaN or infinite coordinate, and then nothing is added.
        items.put(item.toJson());
    }

    public void save(Context context, String uid)
    {
        prefs.edit().putString(uid, items.toString()).apply();
    }
}
