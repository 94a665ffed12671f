/*
 * send writes one map of stamp and data under the device's id and the event's number.
 */
package com.pelrelio.sync;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Sync events for a device: syncevents/&lt;id&gt;/&lt;event&gt; holds the stamp and the data of the
 * latest event of each kind.
 */
public class SyncEvents
{
    public static void send(String id, int event, String stamp, String data)
    {
        Map<String, Object> value = new HashMap<>();
        value.put("stamp", stamp);
        value.put("data", data);
        // setValue replaces the whole node, so each send overwrites the last one of that kind; for
        // example, event 3 for id p1 lands at syncevents/p1/3.
        FirebaseDatabase.getInstance().getReference("syncevents/" + id).child(String.valueOf(event)).setValue(value);
    }
}
