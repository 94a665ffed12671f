/*
 * Keeps one URL list of one device as a string set in the "internetperms" preferences file, under
 * the key "<target>.<list>"; for example, "abc.1" holds the black list of device abc. The set is
 * read once in the constructor and changed only in memory until save writes it back.
 */
package com.pelrelio.parent.internetperms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The local copy of one of a device's URL lists: list 0 is the white list, 1 the black list.
 */
public class InternetPermsStore
{
    private final SharedPreferences prefs;
    private final String name;
    private final int list;
    private final Set<String> urls;

    public InternetPermsStore(Context context, String target, int list)
    {
        this.prefs = context.getSharedPreferences("internetperms", Context.MODE_PRIVATE);
        this.name = target + "." + list;
        this.list = list;
        // A copy is taken because the set that getStringSet returns must not be modified by the
        // caller.
        this.urls = new HashSet<>(prefs.getStringSet(name, new HashSet<String>()));
    }

    public int getList()
    {
        return list;
    }

    public boolean contains(String url)
    {
        return urls.contains(url);
    }

    public void add(String url)
    {
        urls.add(url);
    }

    public void save()
    {
        // Writes the whole set, replacing the one stored under the same name.
        prefs.edit().putStringSet(name, urls).apply();
    }
}
