/*
 * The pid-to-uid lookup comes from AccountManager, and the requests themselves are handed to
 * AuditSyncManager.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.audit.DataFilterHistory;
import com.pelrelio.parent.audit.HistoryLoader;

/**
 * History requests made for a device: the device's pid is turned into the user id under which its
 * events are kept. A device whose user id is not known yet is not fetched.
 */
public class SyncRequests
{
    public static void fetchHistory(Context context, String target, SyncCallback callback)
    {
        String uid = AccountManager.getInstance(context).getUserId(target);
        // An unknown uid fails at once, without any network request.
        if (uid.isEmpty()) callback.onFailure();
        else AuditSyncManager.fetchAuditHistory(context, uid, callback);
    }

    public static void deleteHistory(Context context, String target, HistoryLoader loader, DataFilterHistory item, int[] types, ConfirmCallback callback)
    {
        // The uid is passed on unchecked here, unlike fetchHistory.
        AuditSyncManager.removeHistoryEntry(context, AccountManager.getInstance(context).getUserId(target), loader, item, types, callback);
    }
}
