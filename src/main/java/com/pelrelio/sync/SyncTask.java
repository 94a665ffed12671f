/*
 * addUrls gathers every removal and addition into one map of absolute paths and writes them with a
 * single updateChildren. The list is chosen by the store's getList value. The result reaches the
 * SyncCallback once.
 */
package com.pelrelio.sync;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.parent.internetperms.InternetPermsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes a device's white or black list on the server: devices/&lt;pid&gt;/whitelist or blacklist,
 * one child per URL, keyed by the URL with the characters that keys can't hold replaced.
 */
public class SyncTask
{
    public static void addUrls(String target, InternetPermsStore store, ArrayList<String> removed, ArrayList<String> added, final SyncCallback callback)
    {
        // A getList value of 0 picks the white list, and any other value picks the black list.
        String path = "devices/" + target + (store.getList() == 0 ? "/whitelist/" : "/blacklist/");
        Map<String, Object> values = new HashMap<>();
        if (removed != null)
        {
            // A null value in updateChildren deletes that child; removed may be null when only
            // additions are sent.
            for (String url : removed) values.put(path + urlKey(url), null);
        }
        // Additions are put after removals, so a URL in both lists replaces its null and ends up
        // added.
        for (String url : added) values.put(path + urlKey(url), url);
        // All entries in the map are written in one update, so either every change is applied or
        // none is.
        FirebaseDatabase.getInstance().getReference().updateChildren(values).addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                callback.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                callback.onFailure();
            }
        });
    }

    private static String urlKey(String url)
    {
        // Dots, #, $, brackets and slashes become underscores; for example, "videos.example/v1"
        // becomes the key "videos_example_v1" and "a.com" becomes "a_com".
        return url.replaceAll("[.#$\\[\\]/]", "_");
    }
}
