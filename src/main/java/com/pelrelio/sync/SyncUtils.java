/*
 * The getChild readers take a snapshot and a child name and fall back to the caller's default when
 * the child is missing or can't be read as the type wanted. The int, long and double readers share
 * getChildNumber, so numbers stored as text are read too. runIfOnline gates an action on
 * ConnectivityUtils and shows the connection toast through showConnectionError when onCancel
 * returns false.
 */
package com.pelrelio.sync;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.utils.ConnectivityUtils;

import java.math.BigDecimal;

/**
 * Shared helpers of the sync layer: typed reads of snapshot children and the online check.
 */
public class SyncUtils
{
    public static void initialize(Context context)
    {
        // Getting the instance sets up the database client early.
        FirebaseDatabase.getInstance();
    }

    /** Any stored value is read as its text; a missing child gives the default. */
    public static String getChildString(DataSnapshot snapshot, String name, String defaultValue)
    {
        Object value = snapshot.child(name).getValue();
        // A stored number 5 comes back as "5", and a stored true as "true".
        return value == null ? defaultValue : value.toString();
    }

    public static int getChildInt(DataSnapshot snapshot, String name, int defaultValue)
    {
        Number value = getChildNumber(snapshot, name);
        // intValue truncates and wraps; for example, "2.7" gives 2.
        return value == null ? defaultValue : value.intValue();
    }

    public static long getChildLong(DataSnapshot snapshot, String name, long defaultValue)
    {
        Number value = getChildNumber(snapshot, name);
        return value == null ? defaultValue : value.longValue();
    }

    public static double getChildDouble(DataSnapshot snapshot, String name, double defaultValue)
    {
        Number value = getChildNumber(snapshot, name);
        return value == null ? defaultValue : value.doubleValue();
    }

    /** A stored number, or numeric text; null for anything else. */
    private static Number getChildNumber(DataSnapshot snapshot, String name)
    {
        Object value = snapshot.child(name).getValue();
        try
        {
            // Text is trimmed before parsing, so " 12 " gives 12. Text such as "abc" fails to
            // parse, and a missing child fails on toString; both are caught and give null.
            return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Confirms at once while online. Offline the callback is cancelled, and the connection error
     * shows unless onCancel reports that it has told the user itself.
     */
    public static void runIfOnline(Context context, ConfirmCallback callback)
    {
        if (ConnectivityUtils.isConnected(context))
        {
            callback.onConfirm();
        }
        else if (!callback.onCancel())
        {
            showConnectionError(context);
        }
    }

    public static void showConnectionError(Context context)
    {
        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_LONG).show();
    }
}
