// Stand-in for the Firebase Realtime Database client: an immutable copy of one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot
{
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public boolean exists()
    {
        return value != null;
    }

    /** Leaves as String, Long, Double or Boolean; inner nodes as maps sorted by key. */
    public Object getValue()
    {
        // Firebase returns a List for a node whose keys are mostly array indices; this stub always
        // returns the map.
        return value;
    }

    public DataSnapshot child(String path)
    {
        Object node = value;
        String last = key;
        for (String part : Tree.split(path))
        {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, node);
    }

    public Iterable<DataSnapshot> getChildren()
    {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
