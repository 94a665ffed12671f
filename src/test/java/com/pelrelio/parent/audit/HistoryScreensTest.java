/*
 * The setup signs in under key K, whose account lists p1 and p2, and gives the two devices names,
 * uids and homemode values 1 and 0. Event a, with k 2, and event v, with k 11, are stored under u1
 * for today. open builds a screen and idles the looper so data is loaded before any check.
 * contextMenu, pick and status act as a user would: a long press, a menu choice on the first row,
 * and a read of the header's status line. The tests assert what each screen lists, which menu
 * options show, and what reaches the database.
 */
package com.pelrelio.parent.audit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pelrelio.AppTest;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.internetperms.InternetPermsStore;
import com.pelrelio.sync.SyncManager;
import com.pelrelio.sync.SyncTarget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryScreensTest extends AppTest
{
    @Before
    public void followTwoDevices() throws Exception
    {
        // The key is set before any screen opens, so SyncManager2 follows parents/K.
        AccountManager.getInstance(context).setUserKey("K");
        put("parents/K", "{email: 'p@x.com', pin: '1', devices: {p1: true, p2: true}}");
        put("devices", "{p1: {givenname: 'Tablet', uid: 'u1', homemode: 1}, p2: {givenname: 'Phone', uid: 'u2', homemode: 0}}");
        put("events/u1/" + TODAY, "{a: {ti: '" + NOW + "', url: 'a.com', va: 'bad word', k: 2}, v: {ti: '" + NOW + "', url: 'videos.example/v1', va: 'Song', k: 11}}");
    }

    private <T extends AppCompatActivity> T open(Class<T> screen)
    {
        // setup brings the screen up to resumed, which records it as the front screen for
        // UiUtils.canUpdate.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static String status(AppCompatActivity activity)
    {
        // The status line is the one that setupToolbar put into the action bar's custom view.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txtStatus)).getText().toString();
    }

    private static ListView list(Activity activity)
    {
        return activity.findViewById(R.id.listaHistorial);
    }

    /** Lays out the rows and builds the context menu as a long press does. */
    private static ContextMenuBuilder contextMenu(Activity activity)
    {
        // Rows are laid out first so the list has child views and getChildAt(0) exists for pick.
        shadowOf(list(activity)).populateItems();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list(activity), null);
        return menu;
    }

    private static boolean pick(Activity activity, int option, int group)
    {
        // The menu info always points at the first row, at position 0.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list(activity).getChildAt(0), 0, 0);
        // RoboMenuItem returns no menu info of its own, so this subclass supplies it, as a real
        // long press would.
        RoboMenuItem item = new RoboMenuItem(option)
        {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo()
            {
                return info;
            }
        };
        // The group tells the screen which screen's menu the pick came from; screens handle only
        // their own group.
        item.setGroupId(group);
        // The returned flag tells whether the screen handled the pick.
        boolean handled = activity.onContextItemSelected(item);
        idle();
        return handled;
    }

    @Test
    public void browsingHistoryOpensOnTheSelectedDeviceAndReloads() throws Exception
    {
        LastNavigationsActivity activity = open(LastNavigationsActivity.class);

        // Nothing was selected before, so the first listed device, p1, was chosen.
        assertEquals("p1", SyncTarget.SELECTED);
        assertEquals("Tablet", status(activity));
        // Only event a is listed; event v, with k 11, is left out of this screen.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("a.com", ((DataFilterHistory) list(activity).getAdapter().getItem(0)).getUrl());
        // By now the progress dialog has been closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        put("events/u1/" + TODAY + "/b", "{ti: '" + NOW + "', url: 'b.com', va: 'plain', k: 4}");
        // The reload fetches the history again, so the new event b appears beside a.
        shadowOf(activity).clickMenuItem(R.id.mnuCargar);
        idle();
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void contextMenuOpensListsExplainsAndDeletes() throws Exception
    {
        LastNavigationsActivity activity = open(LastNavigationsActivity.class);
        ContextMenuBuilder menu = contextMenu(activity);
        // p1 has homemode 1, and with that the white list option is shown.
        assertTrue(menu.findItem(R.id.mnuAddToWhiteList).isVisible());
        assertFalse(menu.findItem(R.id.mnuVerBloq).isVisible());

        pick(activity, R.id.mnuAbrir, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.com", view.getDataString());

        pick(activity, R.id.mnuAddToWhiteList, 0);
        // The URL goes to the server under its escaped key and is stored in the local store of
        // list 0 only.
        assertEquals("a.com", read("devices/p1/whitelist/a_com"));
        assertTrue(new InternetPermsStore(context, "p1", 0).contains("a.com"));
        assertFalse(new InternetPermsStore(context, "p1", 1).contains("a.com"));

        // The option is hidden but can still be picked; the test checks the dialog that the pick
        // shows.
        pick(activity, R.id.mnuVerBloq, 0);
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Blocked by: word list", ((TextView) why.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        why.dismiss();

        // A pick from another group's menu is not this screen's.
        assertFalse(pick(activity, R.id.mnuDelete, 11));
        pick(activity, R.id.mnuDelete, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) confirm.findViewById(R.id.txtMsg)).getText().toString());
        // A reload while the dialog is open puts another entry first; the picked one is deleted.
        put("events/u1/" + TODAY + "/0", "{ti: '" + NOW + "', url: 'first.com', va: 'x', k: 4}");
        // After the reload, the new event 0 is first in the list.
        shadowOf(activity).clickMenuItem(R.id.mnuCargar);
        idle();
        confirm.findViewById(R.id.btnOk).performClick();
        idle();
        // Event a, the one picked before the reload, is deleted, while event 0, which now holds
        // the first row, stays.
        assertNull(read("events/u1/" + TODAY + "/a"));
        assertTrue(read("events/u1/" + TODAY + "/0") instanceof Map);
        // The list is loaded again after the delete and shows only event 0.
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void filterModeZeroHidesTheListsAndKnownUrlsAreSkipped() throws Exception
    {
        // The device is known from an earlier session.
        SyncManager.watch(context, "p2");
        SyncTarget.SELECTED = "p2";
        put("events/u2/" + TODAY, "{c: {ti: '" + NOW + "', url: ' C.com ', va: 'x', k: 4}}");
        LastNavigationsActivity activity = open(LastNavigationsActivity.class);
        ContextMenuBuilder menu = contextMenu(activity);
        // p2 has homemode 0, and with that neither list option shows.
        assertFalse(menu.findItem(R.id.mnuAddToWhiteList).isVisible());
        assertFalse(menu.findItem(R.id.mnuAddToBlackList).isVisible());

        // The URL is listed lower-cased and trimmed; once listed, it is not sent again.
        pick(activity, R.id.mnuAddToBlackList, 0);
        // The URL ' C.com ' is stored as c.com under the key c_com.
        assertEquals("c.com", read("devices/p2/blacklist/c_com"));
        // The server copy is deleted, but the local store keeps the URL.
        database().child("devices/p2/blacklist").removeValue();
        pick(activity, R.id.mnuAddToBlackList, 0);
        // The second pick finds the URL already in the local store and writes nothing.
        assertNull(read("devices/p2/blacklist"));
    }

    @Test
    public void deviceSelectorDataChangesAndConnectionReachTheScreen() throws Exception
    {
        put("events/u2/" + TODAY, "{c: {ti: '" + NOW + "', url: 'c.com', va: 'x', k: 4}}");
        LastNavigationsActivity activity = open(LastNavigationsActivity.class);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.btnDevices).performClick();
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists names in the order of the device list, so p2's name is at position 1.
        assertEquals("Phone", devices.getListView().getAdapter().getItem(1));
        shadowOf(devices.getListView()).performItemClick(1);
        idle();
        // Picking a device sets the selection, the status line and the history shown.
        assertEquals("p2", SyncTarget.SELECTED);
        assertEquals("Phone", status(activity));
        assertEquals("c.com", ((DataFilterHistory) list(activity).getAdapter().getItem(0)).getUrl());

        database().child("devices/p2/givenname").setValue("Leo");
        idle();
        // A name changed on the server reaches the status line with no reload, through the data
        // change sent to the front screen.
        assertEquals("Leo", status(activity));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no active network, ConnectivityUtils reports offline on the next broadcast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The offline state adds a second view to the content and makes it visible.
        assertEquals(2, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }

    @Test
    public void lastVideosShowsTheVideosOfTheSelectedDevice() throws Exception
    {
        // A page visit that shares the video's URL.
        put("events/u1/" + TODAY + "/p", "{ti: '" + NOW + "', url: 'videos.example/v1', va: 'page', k: 4}");
        LastVideosActivity activity = open(LastVideosActivity.class);

        assertEquals("Tablet", status(activity));
        // Only event v, with k 11, is listed here.
        assertEquals(1, list(activity).getAdapter().getCount());
        shadowOf(list(activity)).populateItems();
        assertEquals("videos.example/v1", ((TextView) list(activity).getChildAt(0).findViewById(R.id.txtUrl)).getText().toString());

        // Group 11 is this screen's menu group.
        pick(activity, R.id.mnuAddToBlackList, 11);
        // The path separators in the URL become underscores in the key.
        assertEquals("videos.example/v1", read("devices/p1/blacklist/videos_example_v1"));

        pick(activity, R.id.mnuDelete, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle();
        // Only the video event is deleted; the page event with the same URL stays.
        assertNull(read("events/u1/" + TODAY + "/v"));
        assertTrue(read("events/u1/" + TODAY + "/p") instanceof Map);
        // The list is loaded again after the delete and is now empty.
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
