// Stand-in for the Firebase Realtime Database server: the JSON-like tree that every reference of the
// process shares, and the value listeners on its paths. Listeners are called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree
{
    private static TreeMap<String, Object> root = new TreeMap<>();
    private static final List<Object[]> listeners = new ArrayList<>();
    private static boolean seeded = false;

    static String[] split(String path)
    {
        String trimmed = path.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }

    static synchronized void seed(String file)
    {
        if (seeded || file == null) return;
        seeded = true;
        try
        {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            root = (TreeMap<String, Object>) normalize(new JSONObject(json));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot seed the database from " + file, e);
        }
    }

    static synchronized Object get(String path)
    {
        Object node = root;
        for (String part : split(path))
        {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    static synchronized void listen(String path, ValueEventListener listener, boolean once)
    {
        Object value = get(path);
        if (!once) listeners.add(new Object[]{path, listener, copy(value)});
        deliver(path, listener, value);
    }

    static synchronized void unlisten(String path, ValueEventListener listener)
    {
        Iterator<Object[]> it = listeners.iterator();
        while (it.hasNext())
        {
            Object[] entry = it.next();
            if (entry[1] == listener && String.join("/", split((String) entry[0])).equals(String.join("/", split(path))))
            {
                it.remove();
                return;
            }
        }
    }

    static synchronized Task<Void> update(String base, Map<String, Object> values)
    {
        // Firebase refuses an update where one path is an ancestor of another; this stub applies
        // such paths in the map's iteration order, so a later path overwrites an earlier one.
        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            set(base + "/" + entry.getKey(), normalize(entry.getValue()));
        }
        for (Object[] entry : listeners)
        {
            Object value = get((String) entry[0]);
            boolean changed = value == null ? entry[2] != null : !value.equals(entry[2]);
            if (changed)
            {
                entry[2] = copy(value);
                deliver((String) entry[0], (ValueEventListener) entry[1], value);
            }
        }
        return Tasks.forResult(null);
    }

    private static void set(String path, Object value)
    {
        // Keys here may hold any character, while Firebase rejects keys containing '.', '#', '$',
        // '[' or ']'.
        String[] parts = split(path);
        if (parts.length == 0)
        {
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>();
            return;
        }
        ArrayList<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++)
        {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof TreeMap))
            {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (value == null)
        {
            node.remove(parts[parts.length - 1]);
            // Empty parents vanish, as they do on the server.
            for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--)
            {
                chain.get(i).remove(parts[i]);
                node = chain.get(i);
            }
        }
        else
        {
            node.put(parts[parts.length - 1], value);
        }
    }

    /** Copies a value into the tree's own form: sorted maps, Long, Double, String, Boolean. */
    private static Object normalize(Object value)
    {
        if (value == null || value == JSONObject.NULL) return null;
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
        }
        else if (value instanceof JSONObject)
        {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                Object child = normalize(json.opt(key));
                if (child != null) map.put(key, child);
            }
        }
        else if (value instanceof JSONArray)
        {
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); i++)
            {
                Object child = normalize(json.opt(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        }
        else if (value instanceof Integer || value instanceof Long || value instanceof Short)
        {
            return ((Number) value).longValue();
        }
        else if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        else
        {
            return value;
        }
        return map.isEmpty() ? null : map;
    }

    private static void deliver(String path, final ValueEventListener listener, Object value)
    {
        String[] parts = split(path);
        final DataSnapshot snapshot = new DataSnapshot(parts.length == 0 ? null : parts[parts.length - 1], copy(value));
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object copy(Object value)
    {
        if (!(value instanceof TreeMap)) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).entrySet())
        {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
