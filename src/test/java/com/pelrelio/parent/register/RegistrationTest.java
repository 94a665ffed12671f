/*
 * Drives the SplashPhoneKid welcome pager under Robolectric: swipes, the email dialog and camera
 * request, PIN sign-in, sign-up, PIN reset and the offline path, plus MainActivity's three
 * navigation buttons. Tests set the activity's fields (state.step, email, newUser) directly to
 * reach a point in the flow. They then check both the step number and the pager page it leads to.
 * Every test starts with a parent record at parents/K, PIN 1234 and device p1, written before the
 * activity is built so sign-in can find it.
 */
package com.pelrelio.parent.register;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.AppTest;
import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.MainActivity;
import com.pelrelio.parent.audit.LastNavigationsActivity;
import com.pelrelio.parent.audit.LastVideosActivity;
import com.pelrelio.parent.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest
{
    private SplashPhoneKid kid;
    private CustomViewPager pager;

    @Before
    public void start() throws Exception
    {
        put("parents/K", "{email: 'p@x.com', pin: '1234', devices: {p1: true}}");
        kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        pager = kid.findViewById(R.id.pager);
        // Lets work queued during the activity's start finish before any test reads the pager.
        idle();
    }

    /**
     * The button is looked up inside the fragment the pager adapter returns for that page, so that
     * page's view must already exist. idle afterwards runs anything the click posted.
     */
    private void click(int page, int button)
    {
        ((WelcomeFragment) kid.pagerAdapter.getItem(page)).getView().findViewById(button).performClick();
        idle();
    }

    /**
     * Skips the email dialog by setting email and newUser and calling continueRegistration, after
     * which the PIN field on page 8 is filled. The tests use btnNext to sign in and btnAlt for a
     * forgotten PIN.
     */
    private void signInAs(String email, String pin, boolean newUser, int button)
    {
        kid.email = email;
        kid.newUser = newUser;
        kid.continueRegistration();
        idle();
        ((EditText) ((WelcomeFragment) kid.pagerAdapter.getItem(8)).getView().findViewById(R.id.edtPin)).setText(pin);
        click(8, button);
    }

    private void swipe(float fromX, float toX)
    {
        // Down and move share one down time, 50 ms apart. Moving from x 400 to 250 goes to the
        // next page, and the reverse goes back.
        long now = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        idle();
    }

    @Test
    public void startShowsTheWelcomePagesAndBlockedSwipesStep() throws Exception
    {
        // There are eleven pages, and the step need not equal the page index: page 1 goes with
        // step 2 and page 0 with step 0.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        swipe(400, 250);
        assertEquals(2, kid.state.step);
        assertEquals(1, pager.getCurrentItem());
        swipe(250, 400);
        assertEquals(0, kid.state.step);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void emailDialogValidatesStoresAndAsksForTheCamera() throws Exception
    {
        click(0, R.id.btnNext);
        click(1, R.id.btnNext);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setText("  ");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("The email is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(2, kid.state.step);

        click(1, R.id.btnAlt);
        // Cancelling the page 1 alternative dialog clears kid.dialog and leaves the step at 2 and
        // newUser false.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertNull(kid.dialog);
        assertEquals(2, kid.state.step);
        assertFalse(kid.newUser);

        click(1, R.id.btnNext);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setText(" Parent@Example.com ");
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("parent@example.com", AccountManager.getInstance(context).getEmail());
        assertEquals(10001, shadowOf(kid).getLastRequestedPermission().requestCode);
        assertEquals(2, kid.state.step);
        // A granted result moves to step 7 and page 8, whose fragment shows the stored email.
        kid.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(7, kid.state.step);
        assertEquals(8, pager.getCurrentItem());
        assertEquals("parent@example.com", ((TextView) ((WelcomeFragment) kid.pagerAdapter.getItem(8)).getView().findViewById(R.id.txtEmail)).getText().toString());

        // With the permission held, OK goes straight on.
        kid.state.step = 2;
        // applyStep brings the screen back in line with the reset step 2. The OK path can then be
        // tried again with CAMERA already granted, and it reaches step 7 with no request in
        // between.
        kid.applyStep();
        shadowOf(kid.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(1, R.id.btnNext);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nuevoRegistro)).setText("p@x.com");
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(7, kid.state.step);
    }

    @Test
    public void signInRestoresTheAccountOrReturnsToThePin() throws Exception
    {
        // A wrong PIN keeps step 7 and page 8, empties the PIN field and starts nothing. The right
        // PIN sets restored, stores user key K, starts MainActivity and finishes this activity.
        signInAs("p@x.com", "9999", false, R.id.btnNext);
        assertEquals(7, kid.state.step);
        assertEquals(8, pager.getCurrentItem());
        assertEquals("", ((EditText) ((WelcomeFragment) kid.pagerAdapter.getItem(8)).getView().findViewById(R.id.edtPin)).getText().toString());
        assertNull(shadowOf(kid).getNextStartedActivity());

        signInAs("p@x.com", "1234", false, R.id.btnNext);
        assertTrue(kid.restored);
        assertEquals(MainActivity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
        assertEquals("K", AccountManager.getInstance(context).getUserKey());
        assertTrue(kid.isFinishing());
    }

    @Test
    public void newParentIsSignedUpAndSignsInAgain() throws Exception
    {
        // A new email with newUser true goes to step 10 on page 2. Next on page 2 stores the email
        // and kid.userKey, sets verifyChecked and reaches step 16 on page 10, whose Next opens
        // MainActivity.
        signInAs("new@x.com", "2468", true, R.id.btnNext);
        assertEquals(10, kid.state.step);
        assertEquals(2, pager.getCurrentItem());

        click(2, R.id.btnNext);
        AccountManager accountManager = AccountManager.getInstance(context);
        assertEquals("new@x.com", accountManager.getEmail());
        assertEquals(kid.userKey, accountManager.getUserKey());
        assertTrue(kid.state.verifyChecked);
        assertEquals(16, kid.state.step);
        assertEquals(10, pager.getCurrentItem());
        click(10, R.id.btnNext);
        assertEquals(MainActivity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());

        // The account is kept where sign-in reads it.
        kid = Robolectric.buildActivity(SplashPhoneKid.class).setup().get();
        signInAs("new@x.com", "2468", false, R.id.btnNext);
        assertTrue(kid.restored);
        assertEquals(MainActivity.class.getName(), shadowOf(kid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPinIsResetForAKnownEmailOnly() throws Exception
    {
        // btnAlt with an unknown email, or with an empty PIN, stays on step 7 and leaves the
        // stored PIN at 1234. With a known email and a new PIN it writes the PIN, sets
        // existingAccount and codeRequested, and goes to step 15 on page 9.
        signInAs("nobody@x.com", "5555", false, R.id.btnAlt);
        assertEquals(7, kid.state.step);
        signInAs("p@x.com", "", false, R.id.btnAlt);
        assertEquals(7, kid.state.step);
        assertEquals("1234", read("parents/K/pin"));

        signInAs("p@x.com", "5555", false, R.id.btnAlt);
        assertEquals(15, kid.state.step);
        assertEquals(9, pager.getCurrentItem());
        assertTrue(kid.existingAccount);
        assertTrue(SplashPhoneKid.codeRequested);
        assertEquals("5555", read("parents/K/pin"));

        // With newUser true the same reset goes to step 14 on page 5, which shows the email.
        signInAs("p@x.com", "6666", true, R.id.btnAlt);
        assertEquals(14, kid.state.step);
        assertEquals(5, pager.getCurrentItem());
        assertEquals("p@x.com", ((TextView) ((WelcomeFragment) kid.pagerAdapter.getItem(5)).getView().findViewById(R.id.txtEmail)).getText().toString());
    }

    @Test
    public void offlineSignInShowsTheConnectionError() throws Exception
    {
        // With no active network, sign-in shows the connection toast and restored stays false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signInAs("p@x.com", "1234", false, R.id.btnNext);
        assertEquals("No connection. Check the network and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(kid.restored);
    }

    @Test
    public void mainScreenOpensHistoryVideosAndSettings() throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each check sees only the latest
        // click.
        main.findViewById(R.id.btnHistory).performClick();
        assertEquals(LastNavigationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnVideos).performClick();
        assertEquals(LastVideosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
