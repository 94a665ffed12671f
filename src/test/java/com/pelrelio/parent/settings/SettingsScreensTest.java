package com.pelrelio.parent.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrelio.AppTest;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTest
{
    private SettingsActivity activity;
    private ListView list;

    @Before
    public void openSettings() throws Exception
    {
        // The account is set in AccountManager before the activity is built, so the screen finds
        // the key and email from its first start.
        AccountManager.getInstance(context).setUserKey("K");
        AccountManager.getInstance(context).setEmail("p@x.com");
        put("parents/K", "{email: 'p@x.com', pin: '1', devices: {p1: true}}");
        put("devices/p1", "{givenname: 'Tablet', uid: 'u1', homemode: 1}");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.listaAjusAvan);
        // Rows exist only after populateItems; a test that renames the device calls it again to
        // rebuild them.
        shadowOf(list).populateItems();
    }

    private String text(int row)
    {
        // Each option row shows its title in the CheckedTextView with id txtOpc2.
        return ((CheckedTextView) list.getChildAt(row).findViewById(R.id.txtOpc2)).getText().toString();
    }

    private static String shownText(Activity screen)
    {
        // The opened screens are read through the first child of the content frame, which these
        // tests expect to be a single TextView.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private void goOffline()
    {
        // Clearing the active network info makes the app's connection checks report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void opensWithFourOptionsAndFollowsTheDevice() throws Exception
    {
        TextView status = activity.getSupportActionBar().getCustomView().findViewById(R.id.txtStatus);
        assertEquals("Tablet", status.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Your settings", text(0));
        assertEquals("Device settings (Tablet)", text(1));
        assertEquals("About midess", text(3));

        // Renaming the device in the database updates the action bar status on the next idle. Row
        // 1's text changes only once the rows are populated again.
        database().child("devices/p1/givenname").setValue("Ana");
        idle();
        assertEquals("Ana", status.getText().toString());
        shadowOf(list).populateItems();
        assertEquals("Device settings (Ana)", text(1));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // onRefresh ends the refresh indicator both online and offline.
        swipe.setRefreshing(true);
        activity.onRefresh();
        assertFalse(swipe.isRefreshing());
        goOffline();
        swipe.setRefreshing(true);
        activity.onRefresh();
        assertFalse(swipe.isRefreshing());

        // The connection drops while the screen is in front: the offline cover lies over it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void aRecycledRowDropsTheGreyOfADisabledOption()
    {
        // Item 0 has last argument 0 and gets a background. When its view is reused for item 1
        // (last argument 1), the background must be cleared, or the reused row would stay grey.
        ArrayList<AdvancedOptions> options = new ArrayList<>(Arrays.asList(
                new AdvancedOptions("Off", R.drawable.open_devices, 11, 0), new AdvancedOptions("On", R.drawable.open_devices, 1, 1)));
        AdvancedOptionsAdapter adapter = new AdvancedOptionsAdapter(activity, options);
        View disabled = adapter.getView(0, null, list);
        assertNotNull(disabled.getBackground());
        assertNull(adapter.getView(1, disabled, list).getBackground());
    }

    @Test
    public void optionsOpenTheirScreensOnlyOnline() throws Exception
    {
        shadowOf(list).performItemClick(0);
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySettingsActivity.class.getName(), mine.getComponent().getClassName());
        // The screen is built from the intent actually started, and it shows the email and the
        // account key.
        assertEquals("Email: p@x.com\nAccount: K", shownText(Robolectric.buildActivity(MySettingsActivity.class, mine).setup().get()));

        shadowOf(list).performItemClick(1);
        Intent device = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), device.getComponent().getClassName());
        String fields = shownText(Robolectric.buildActivity(DeviceSettingsActivity.class, device).setup().get());
        // Device settings show each field as "name: value" on its own line; only containment is
        // checked, so field order is free.
        assertTrue(fields, fields.contains("givenname: Tablet\n") && fields.contains("homemode: 1\n"));

        shadowOf(list).performItemClick(2);
        // Row 2 starts an ACTION_VIEW intent rather than a screen of this app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        goOffline();
        shadowOf(list).performItemClick(0);
        // Offline, a click starts nothing and shows the connection toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No connection. Check the network and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialogOpensTermsAndPrivacy() throws Exception
    {
        shadowOf(list).performItemClick(3);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the version, a store link ending in this package's id and a
        // trademark line.
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.txtV)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.txtPS)).getText().toString().endsWith("?id=" + context.getPackageName()));
        assertEquals("midess is a trademark of its owner.", ((TextView) about.findViewById(R.id.txtMarca)).getText().toString());

        about.findViewById(R.id.txtTerms).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Terms and privacy each open a dialog whose WebView gets HTML through
        // loadDataWithBaseURL; OK closes the terms dialog.
        String html = shadowOf((WebView) terms.findViewById(R.id.webviewHtml)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>Terms of use</h3>") && html.contains("responsible for"));
        terms.findViewById(R.id.btnOk).performClick();
        assertFalse(terms.isShowing());

        about.findViewById(R.id.txtPrivacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        html = shadowOf((WebView) privacy.findViewById(R.id.webviewHtml)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>Privacy policy</h3>") && html.endsWith("removes it from both.</p>"));
    }
}
