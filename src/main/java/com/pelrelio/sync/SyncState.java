/*
 * getStamp formats the clock on each call, and getState returns one fixed value.
 */
package com.pelrelio.sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stamps and the state that this app reports to a device.
 */
public class SyncState
{
    /** Asks the device to send its data again, as a device without a given name must. */
    public static final String STATE_RESEND = "resend";

    /** The current time as yyyyMMddHHmmss in UTC, the form of the event times. */
    public static String getStamp()
    {
        // A new formatter each call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always fourteen digits; for example, 14:05:09 UTC ends the stamp with 140509.
        return sdf.format(new Date());
    }

    public static String getState()
    {
        // Always the resend state; no other state is returned.
        return STATE_RESEND;
    }
}
