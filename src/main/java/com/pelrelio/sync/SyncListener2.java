/*
 * Each call is made on every listener that SyncManager2 currently holds.
 */
package com.pelrelio.sync;

/**
 * What the screens hear from SyncManager2.
 */
public interface SyncListener2
{
    void onConnectionChanged(boolean connected);

    void onSyncProblem();

    void onDataChanged();
}
