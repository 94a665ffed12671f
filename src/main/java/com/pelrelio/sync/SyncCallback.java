/*
 * Callers in this code call exactly one of the two methods per request.
 */
package com.pelrelio.sync;

/**
 * Outcome of a request to the server.
 */
public interface SyncCallback
{
    void onSuccess();

    void onFailure();
}
