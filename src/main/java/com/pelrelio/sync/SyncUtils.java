package com.pelrelio.sync;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.utils.ConnectivityUtils;

/**
 * Shared helpers of the sync layer: typed reads of snapshot children and the online check.
 */
public class SyncUtils
{
    public static void initialize(Context context)
    {
        FirebaseDatabase.getInstance();
    }

    /** Any stored value is read as its text; a missing child gives the default. */
    public static String getChildString(DataSnapshot snapshot, String name, String defaultValue)
    {
        Object value = snapshot.child(name).getValue();
        return value == null ? defaultValue : value.toString();
    }

    public static int getChildInt(DataSnapshot snapshot, String name, int defaultValue)
    {
        return (int) getChildDouble(snapshot, name, defaultValue);
    }

    public static long getChildLong(DataSnapshot snapshot, String name, long defaultValue)
    {
        Object value = snapshot.child(name).getValue();
        try
        {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /** Numbers and numeric text are read; anything else gives the default. */
    public static double getChildDouble(DataSnapshot snapshot, String name, double defaultValue)
    {
        Object value = snapshot.child(name).getValue();
        try
        {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        catch (Exception e)
        {
            return defaultValue;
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
