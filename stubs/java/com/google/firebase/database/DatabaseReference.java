// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query
{
    DatabaseReference(String path)
    {
        super(path);
    }

    public String getKey()
    {
        String[] parts = Tree.split(path);
        return parts.length == 0 ? null : parts[parts.length - 1];
    }

    public DatabaseReference child(String childPath)
    {
        return new DatabaseReference(path + "/" + childPath);
    }

    public Task<Void> setValue(Object value)
    {
        // Firebase turns a custom object into a map of its fields; this stub stores such an object
        // unchanged as one leaf.
        return Tree.update("", Collections.singletonMap(path, value));
    }

    public Task<Void> removeValue()
    {
        return setValue(null);
    }

    /** Each key is a path below this one; a null value deletes that path. */
    public Task<Void> updateChildren(Map<String, Object> values)
    {
        return Tree.update(path, values);
    }
}
