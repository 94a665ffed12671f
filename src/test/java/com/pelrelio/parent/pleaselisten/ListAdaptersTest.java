/*
 * Checks how the two list adapters render Elementos rows under Robolectric. For ListenMenuAdapter
 * it checks the name text and the optional background highlight. For LogoListAdapter it checks the
 * name, icon, activated and enabled states, including when a row view is handed back for reuse.
 * Each test builds fresh items, attaches the adapter to a ListView in a set-up Activity, and has
 * the shadow populate the child rows before reading them.
 */
package com.pelrelio.parent.pleaselisten;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.AppTest;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.Elementos;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListAdaptersTest extends AppTest
{
    /**
     * setup() runs the activity through create, start and resume, so views built with it have a
     * live context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns a new mutable list on every call so no test sees another's items. The first item has
     * state 10 and flag true, the second state 9 and flag false, the third state 3 and flag true.
     */
    private static ArrayList<Elementos> items()
    {
        return new ArrayList<>(Arrays.asList(
                new Elementos("Chosen", R.drawable.activated, 10, true),
                new Elementos("Not chosen", R.drawable.desactivated, 9, false),
                new Elementos("Other", R.drawable.vacio, 3, true)));
    }

    private ListView show(android.widget.ListAdapter adapter)
    {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // A ListView creates no children without a layout pass; populateItems makes getChildAt
        // return the adapter's rows.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void listenMenuAdapterShowsNamesAndHighlightsTheChosenItem()
    {
        // With the third constructor argument true, row 0 (state 10) gets the layerlist_pressed
        // background and row 1 the change_color drawable. With false, row 0 has no background at
        // all.
        ListView highlighted = show(new ListenMenuAdapter(activity, items(), true));
        assertEquals("Chosen", ((TextView) highlighted.getChildAt(0).findViewById(R.id.txtOpc2)).getText().toString());
        assertEquals(R.drawable.layerlist_pressed, shadowOf(highlighted.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.change_color_item_listentomedialog, shadowOf(highlighted.getChildAt(1).getBackground()).getCreatedFromResId());

        ListView plain = show(new ListenMenuAdapter(activity, items(), false));
        assertEquals("Not chosen", ((TextView) plain.getChildAt(1).findViewById(R.id.txtOpc2)).getText().toString());
        assertNull(plain.getChildAt(0).getBackground());
    }

    @Test
    public void logoListAdapterShowsIconStateAndEnabledAndReusesRows()
    {
        LogoListAdapter adapter = new LogoListAdapter(activity, items());
        ListView list = show(adapter);
        View chosen = list.getChildAt(0);
        View notChosen = list.getChildAt(1);
        assertEquals("Chosen", ((TextView) chosen.findViewById(R.id.txtOpc)).getText().toString());
        // getCreatedFromResId tells which drawable resource the ImageView was given, so the icon
        // check compares resource ids, not bitmaps.
        assertEquals(R.drawable.activated, shadowOf(((android.widget.ImageView) chosen.findViewById(R.id.imgLogo3)).getDrawable()).getCreatedFromResId());
        assertTrue(chosen.isActivated());
        assertFalse(notChosen.isActivated());
        // The false flag disables the row and both of its child views, not only the container.
        assertFalse(notChosen.isEnabled());
        assertFalse(notChosen.findViewById(R.id.txtOpc).isEnabled());
        assertFalse(notChosen.findViewById(R.id.imgLogo3).isEnabled());

        // A reused row is activated only for state 10.
        View reused = adapter.getView(2, chosen, list);
        // Item 2 is drawn into row 0's view and that same view must come back. The checks below
        // therefore prove the adapter resets activated and enabled instead of keeping row 0's
        // values.
        assertSame(chosen, reused);
        assertFalse(reused.isActivated());
        assertTrue(reused.isEnabled());
        assertEquals("Other", ((TextView) reused.findViewById(R.id.txtOpc)).getText().toString());
    }
}
