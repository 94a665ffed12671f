// Stand-in for the Firebase Realtime Database client: value listeners on one path of the tree.
package com.google.firebase.database;

/**
 * Unlike Firebase's Query, this stub has no ordering or limit methods, such as orderByChild or
 * limitToFirst.
 */
public class Query
{
    final String path;

    Query(String path)
    {
        this.path = path;
    }

    /** Fires at once with the current value, then on every change at, above or below the path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener)
    {
        Tree.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener)
    {
        Tree.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener)
    {
        Tree.unlisten(path, listener);
    }

    /** The whole tree is held in memory, so every path is always synced. */
    public void keepSynced(boolean keepSynced)
    {
    }
}
