// Stand-in for the Firebase Realtime Database client: the in-memory tree never cancels a read.
package com.google.firebase.database;

/**
 * Unlike Firebase's, this stub carries no code or message.
 */
public class DatabaseError
{
}
