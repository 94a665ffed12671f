// Stand-in for the Firebase Realtime Database client (not served here): see stubs/README in README.md.
package com.google.firebase.database;

public interface ValueEventListener
{
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
