/*
 * Two of these build methods only make strings, and the reference methods wrap the same strings in
 * references to the default database. Because the family paths end in a slash, a caller can join
 * them with a day and a key into one path of an update map.
 */
package com.pelrelio.sync;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Paths of the shared database: devices/&lt;pid&gt;, events/&lt;uid&gt;/&lt;yyyyMMdd&gt;/&lt;key&gt; and
 * positions/&lt;uid&gt;/&lt;yyyyMMdd&gt;/&lt;HHmmss&gt;. The build methods end with a slash, so a relative
 * key can be appended for a multi-path update.
 */
public class FirebasePaths
{
    public static String buildEventFamilyPath(String uid)
    {
        // For uid u1 this gives "events/u1/", and appending a day and "/a" then names one event.
        return "events/" + uid + "/";
    }

    public static DatabaseReference eventFamilyRef(String uid)
    {
        return FirebaseDatabase.getInstance().getReference(buildEventFamilyPath(uid));
    }

    public static String buildPositionFamilyPath(String uid)
    {
        return "positions/" + uid + "/";
    }

    public static DatabaseReference positionFamilyRef(String uid)
    {
        return FirebaseDatabase.getInstance().getReference(buildPositionFamilyPath(uid));
    }

    public static DatabaseReference devicesRef(String pid)
    {
        // No trailing slash here: the reference names the device node itself.
        return FirebaseDatabase.getInstance().getReference("devices/" + pid);
    }
}
