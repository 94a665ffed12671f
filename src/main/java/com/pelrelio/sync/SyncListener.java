/*
 * Callbacks the sync managers fire on each registered listener.
 */
package com.pelrelio.sync;

public interface SyncListener
{
    void onFailure();
    void onRefresh();
    void onReset();
    void onStop();
}
