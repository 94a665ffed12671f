/*
 * Every test here shares one Robolectric application per test and the process-wide static state of
 * the sync layer. resetSharedState clears that state before each test. put, read and idle run the
 * main looper after each database call, so writes and listener callbacks have completed before the
 * next assertion.
 */
package com.pelrelio;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrelio.parent.audit.HistoryLoader;
import com.pelrelio.sync.AuditSyncManager;
import com.pelrelio.sync.SyncManager;
import com.pelrelio.sync.SyncManager2;
import com.pelrelio.sync.SyncTarget;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Starts every test with an empty stand-in database and no watched device, and reads and writes
 * the database as the children's devices would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * TODAY takes the first eight characters of NOW, the yyyyMMdd day under which event paths are
     * kept.
     */
    protected static final String NOW = HistoryLoader.timeLimit(0);
    protected static final String TODAY = NOW.substring(0, 8);
    protected static final String OLD_DAY = HistoryLoader.dateLimit(9);

    @Before
    public void resetSharedState() throws Exception
    {
        // AuditSyncManager keeps the first context that it is given; each test has a new one.
        Field auditContext = AuditSyncManager.class.getDeclaredField("appContext");
        // The field is private and static, so it is reached by reflection and set on a null
        // instance.
        auditContext.setAccessible(true);
        auditContext.set(null, null);
        // The one SyncManager2 of the process moves to this test's context, and stops following.
        SyncManager2.getInstance(context);
        // An empty list stops SyncManager from watching any device left over from the last test.
        SyncManager.watchAll(context, new ArrayList<String>());
        // The whole database is emptied, so no data carries over between tests.
        database().removeValue();
        SyncTarget.SELECTED = "";
        // Runs the listener callbacks caused by the clearing before the test body starts.
        idle();
    }

    protected static DatabaseReference database()
    {
        return FirebaseDatabase.getInstance().getReference();
    }

    protected static void put(String path, String json) throws Exception
    {
        // The JSON text is parsed into a JSONObject before it is stored; the tests write their
        // JSON with unquoted keys and single quotes.
        database().child(path).setValue(new JSONObject(json));
        idle();
    }

    protected static Object read(String path)
    {
        // An array holds the value because the anonymous listener can only write to a final
        // variable.
        final Object[] value = new Object[1];
        database().child(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
        // The single-value callback runs on the main looper, so without this step the method would
        // return null before the read arrives.
        idle();
        return value[0];
    }

    protected static void idle()
    {
        // Runs every job queued on the main looper, including jobs that SyncManager2 posts there.
        ShadowLooper.idleMainLooper();
    }
}
