/*
 * Keeps the parent's account and each device's fields in the private "account" SharedPreferences
 * file, behind one instance per application context. Account setters write and apply at once.
 * Device setters only stage values in one shared Editor, pending, which saveDevice commits; until
 * then the getters still return the old values. Getters fall back to their defaults when nothing
 * is stored. getDeviceFields gets a device's fields back by stripping the "<pid>." prefix from
 * every matching key.
 */
package com.pelrelio.parent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parent's account and the fields of each followed device, kept in SharedPreferences so they
 * outlive the process. Device fields are named as in the database, under "&lt;pid&gt;.&lt;field&gt;";
 * they are written by saveDevice, account fields at once.
 */
public class AccountManager
{
    /**
     * The single instance, replaced when a different application context is passed.
     */
    private static AccountManager instance = null;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One Editor kept for the instance's whole life: every device setter stages into it, so fields
     * staged for several devices all wait for the same next commit.
     */
    private final SharedPreferences.Editor pending;

    private AccountManager(Context context)
    {
        this.context = context;
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        pending = prefs.edit();
    }

    public static synchronized AccountManager getInstance(Context context)
    {
        // The check compares against the application context, never the caller's own, so one
        // instance is shared across activities; building a new instance drops anything still
        // staged in the old pending Editor.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getEmail() { return prefs.getString("email", ""); }
    public void setEmail(String email) { prefs.edit().putString("email", email).apply(); }
    public String getUserKey() { return prefs.getString("userkey", ""); }
    public void setUserKey(String userKey) { prefs.edit().putString("userkey", userKey).apply(); }
    /**
     * Writes the account's "pending" flag at once; this key has nothing to do with the pending
     * Editor field.
     */
    public void setPending(boolean pending) { prefs.edit().putBoolean("pending", pending).apply(); }

    public void setGivenName(String pid, String value) { pending.putString(pid + ".givenname", value); }
    public void setUserId(String pid, String value) { pending.putString(pid + ".uid", value); }
    public void setHomeEmail(String pid, String value) { pending.putString(pid + ".homeemail", value); }
    public void setHomeEmail2(String pid, String value) { pending.putString(pid + ".homeemail2", value); }
    public void setHomeActive(String pid, String value) { pending.putString(pid + ".homeactive", value); }
    public void setHomeActive2(String pid, String value) { pending.putString(pid + ".homeactive2", value); }
    public void setHomeMode(String pid, int value) { pending.putInt(pid + ".homemode", value); }
    public void setKindHome(String pid, int value) { pending.putInt(pid + ".kindhome", value); }
    public void setSection(String pid, String value) { pending.putString(pid + ".section", value); }
    public void setSchedule(String pid, String value) { pending.putString(pid + ".schedule", value); }
    public void setFilterPerms(String pid, long value) { pending.putLong(pid + ".filterperms", value); }
    public void setFilterPermsChanged(String pid, boolean value) { pending.putBoolean(pid + ".filterpermschanged", value); }

    /** The device key that a user id belongs to. */
    public void setDeviceForUser(String userId, String pid) { pending.putString("user." + userId, pid); }

    /**
     * Commits every field staged in pending, whichever device it was staged for, and blocks until
     * the values are written.
     */
    public void saveDevice(String pid)
    {
        pending.commit();
    }

    /** -1 while nothing is stored for the device. */
    public long getFilterPerms(String pid) { return prefs.getLong(pid + ".filterperms", -1L); }

    public String getUserId(String pid) { return prefs.getString(pid + ".uid", ""); }

    public String getDisplayName(String pid) { return prefs.getString(pid + ".givenname", ""); }

    /** The device's home mode; 0 is the mode without white and black lists. */
    public int getFilterMode(String pid) { return prefs.getInt(pid + ".homemode", 0); }

    /** Every stored field of a device, by field name. */
    public Map<String, Object> getDeviceFields(String pid)
    {
        // A TreeMap returns the fields sorted by name, which is the order DeviceSettingsActivity
        // lists them in.
        Map<String, Object> fields = new TreeMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            // Example: for pid "a", the key "a.uid" gives the field "uid"; the trailing dot keeps
            // pid "a" from matching the keys of a device "ab". Values keep their stored type
            // (String, Integer, Long or Boolean).
            if (entry.getKey().startsWith(pid + ".")) fields.put(entry.getKey().substring(pid.length() + 1), entry.getValue());
        }
        return fields;
    }
}
