/*
 * Drives the first-run flow as a small state machine: state.step holds the current step, and
 * applyStep maps it to a pager page. Button taps from WelcomeFragment reach onPageAction, which
 * either picks the next step or starts a callback through SyncUtils.runIfOnline. The callbacks
 * report back through package-level methods such as startNewUserSetup, continueRegistration,
 * tryNextStep and onVerifyFailed. Swipe paging is switched off, so pages change only through
 * goToPage, and the swipes arrive at onSwipeLeft and onSwipeRight instead. The user key is settled
 * in onCreate, before any step runs.
 */
package com.pelrelio.parent.register;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.MainActivity;
import com.pelrelio.parent.utils.BackNavigationListener;
import com.pelrelio.parent.utils.ProgressHelper;
import com.pelrelio.sync.SyncUtils;

import java.util.UUID;

/**
 * The start of the app: the welcome pages that take the parent through the email, the sign-in with
 * a pin and, for a new account, its setup, before the main screen opens.
 *
 * Steps and their pages: 0 welcome (page 0); 2 new or existing parent, then the email (page 1);
 * 7 sign in with the pin, or ask for a new one (page 8); 10 create the new account (page 2);
 * 14 a pin was sent for the new account (page 5); 15 a new pin was sent (page 9); 16 the account
 * is ready (page 10).
 */
public class SplashPhoneKid extends AppCompatActivity implements WelcomeListener, SwipeListener, BackNavigationListener
{
    /**
     * Mutable step and flags, kept in one object so the callbacks that are handed this activity
     * see the same values.
     */
    static class SetupState
    {
        int step = 0;
        boolean verifyFailed = false;
        boolean verifyChecked = false;
    }

    /** Set once a pin was asked for in this process. */
    static boolean codeRequested = false;

    final SetupState state = new SetupState();
    Dialog dialog = null;
    View mainLayout;
    WelcomePagerAdapter pagerAdapter;
    String email = "";
    String pin = "";
    /**
     * Reused from AccountManager when one is stored; otherwise a random UUID made in onCreate.
     */
    String userKey;
    /**
     * True when the parent chose btnNext on the email step, false for any other button there.
     */
    boolean newUser = true;
    boolean restored = false;
    /**
     * Read from the launching intent's extra, false when the extra is absent.
     */
    boolean finishAfterRestore = false;
    boolean existingAccount = false;

    private CustomViewPager pager;
    private ProgressHelper progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SyncUtils.initialize(this);
        setContentView(R.layout.activity_splash);
        mainLayout = findViewById(R.id.mainLayout);
        pager = findViewById(R.id.pager);
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        pager.setListener(this);
        progress = new ProgressHelper(this, this);
        finishAfterRestore = getIntent().getBooleanExtra("finishAfterRestore", false);
        userKey = AccountManager.getInstance(this).getUserKey();
        // The fresh UUID is held only in this field; this class never writes it to AccountManager.
        if (userKey.isEmpty()) userKey = UUID.randomUUID().toString();
        // The step is still 0 here, so the welcome page shows first.
        applyStep();
    }

    /** Shows the page of the current step; swipes don't page, they reach onSwipeLeft and onSwipeRight. */
    void applyStep()
    {
        // Runs on every step change, so swipes never move the pager on their own.
        pager.setPagingEnabled(0);
        switch (state.step)
        {
            case 2: goToPage(1); break;
            case 7: goToPage(8); break;
            case 10: goToPage(2); break;
            case 14: goToPage(5); break;
            case 15: goToPage(9); break;
            case 16: goToPage(10); break;
            // Any step without a page of its own, such as 0, shows the welcome page.
            default: goToPage(0);
        }
    }

    void goToPage(int page)
    {
        // False turns off the smooth scroll, so the pager jumps straight to its target page.
        pager.setCurrentItem(page, false);
    }

    /** The sign-in page shows the email again, with an empty pin. */
    void resetViews()
    {
        ((WelcomeFragment) pagerAdapter.getItem(8)).updateView();
    }

    @Override
    public void onPageAction(int position, int viewId)
    {
        // A tap is read against the current step, and position is ignored. Example: on step 2,
        // btnNext sets newUser true and btnAlt sets it false, and then the email check runs.
        switch (state.step)
        {
            case 0:
                state.step = 2;
                applyStep();
                break;
            case 2:
                newUser = viewId == R.id.btnNext;
                SyncUtils.runIfOnline(this, new EmailDialogCallback(this));
                break;
            case 7:
                EditText pinView = ((WelcomeFragment) pagerAdapter.getItem(8)).getView().findViewById(R.id.edtPin);
                pin = pinView.getText().toString().trim();
                // The progress shows before the request starts; startNewUserSetup, onVerifyFailed
                // and setWaiting(false) are the shown ways it gets hidden again.
                showProgress();
                // btnNext registers with the typed pin; any other button logs in.
                if (viewId == R.id.btnNext) SyncUtils.runIfOnline(this, new RegisterCallback(this, email, pin, newUser));
                else SyncUtils.runIfOnline(this, new LoginCallback(this, email, pin, newUser));
                break;
            case 10:
                // The create-account page always registers as an existing user, using the pin last
                // typed on step 7.
                newUser = false;
                showProgress();
                SyncUtils.runIfOnline(this, new RegisterCallback(this, email, pin, false));
                break;
            case 16:
                openMainScreen();
                break;
            default:
                // Steps 14 and 15, whose pages only report that a pin was sent, move on to the
                // sign-in step; resetViews runs first, so that page shows the email with an empty
                // pin.
                state.step = 7;
                resetViews();
                applyStep();
        }
    }

    @Override
    public String getEmail()
    {
        return email;
    }

    void dismissDialog(Dialog d)
    {
        // d may be null, and the dialog field is cleared whichever dialog was passed.
        if (d != null) d.dismiss();
        dialog = null;
    }

    void showInvalidEmail()
    {
        Toast.makeText(this, R.string.assistant_invalidemail, Toast.LENGTH_LONG).show();
        // Goes back to the email step so the parent can type the email again.
        state.step = 2;
        applyStep();
    }

    void continueRegistration()
    {
        state.step = 7;
        resetViews();
        applyStep();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result for request code 10001 moves on; a denial leaves the step as it
        // was.
        if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            continueRegistration();
        }
    }

    /** A new parent confirms on page 2 that the account is made. */
    void startNewUserSetup()
    {
        hideProgress();
        state.step = 10;
        resetViews();
        applyStep();
    }

    void continueSetup()
    {
        applyStep();
    }

    /** The account is ready; false when the setup is past its last step. */
    boolean tryNextStep()
    {
        // Step 16 is the last step, so a second call returns false and leaves the page alone.
        if (state.step == 16) return false;
        state.step = 16;
        applyStep();
        return true;
    }

    void showSetupStep()
    {
        applyStep();
    }

    /** The check found no connection, and has said so: the parent may try again. */
    void onVerifyFailed()
    {
        hideProgress();
    }

    void setWaiting(boolean waiting)
    {
        if (waiting) showProgress();
        else hideProgress();
    }

    void showProgress()
    {
        progress.show();
    }

    void hideProgress()
    {
        progress.hide(true);
    }

    void openMainScreen()
    {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes this flow off the back stack, so Back from the main screen doesn't return
        // here.
        finish();
    }

    @Override
    public void onSwipeLeft()
    {
        // On the welcome page a left swipe acts like its next button; on any other step it does
        // nothing.
        if (state.step == 0) onPageAction(0, R.id.btnNext);
    }

    @Override
    public void onSwipeRight()
    {
        // A right swipe goes back only from the email step to the welcome page.
        if (state.step == 2)
        {
            state.step = 0;
            applyStep();
        }
    }

    @Override
    public void onCloseRequested()
    {
        // Closing ends the activity, and the step reached is not kept.
        finish();
    }
}
