// Stand-in for the Firebase Realtime Database client: one in-memory tree for the process. The
// system property firebase.seed may name a JSON file whose content becomes the first tree.
package com.google.firebase.database;

public class FirebaseDatabase
{
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance()
    {
        // Unlike Firebase, getInstance here seeds the tree once, at the first call with
        // firebase.seed set.
        Tree.seed(System.getProperty("firebase.seed"));
        return instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path)
    {
        return new DatabaseReference(path);
    }
}
