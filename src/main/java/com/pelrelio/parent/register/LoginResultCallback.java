/*
 * Turns each result code of the forgotten-pin request into a change of SplashPhoneKid's setup
 * state. Codes 4 and 12 both reset the views and return to step 7 on page 8. Code 5 marks that a
 * code was requested, then goes on as a new user at step 14 or as an existing account at step 15
 * before continueSetup.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.DeviceFunctions;
import com.pelrelio.sync.SyncUtils;

class LoginResultCallback implements DeviceFunctions.ForgotPinCallback {
    final LoginCallback loginCallback;

    LoginResultCallback(LoginCallback lc) {
        loginCallback = lc;
    }

    @Override
    public void onUnknownError() {
        SplashPhoneKid SPK = loginCallback.kid;
        SPK.hideProgress();
        // The current step is reapplied unchanged, so after a connection error the user stays
        // where they were.
        SPK.applyStep();
        SyncUtils.showConnectionError(SPK);
    }

    @Override
    public void onSuccess() {
        loginCallback.kid.hideProgress();
    }

    @Override
    public void onCode4() {
        SplashPhoneKid SPK = loginCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }

    @Override
    public void onCode5() {
        SplashPhoneKid SPK = loginCallback.kid;
        SPK.hideProgress();
        if (loginCallback.newUser) {
            SPK.state.step = 14;
            SplashPhoneKid.codeRequested = true;
            // The cast expects the pager to hold a WelcomeFragment at position 5; updateView
            // refreshes it to reflect the new state.
            WelcomeFragment welcomeFragment = (WelcomeFragment) SPK.pagerAdapter.getItem(5);
            welcomeFragment.updateView();
        } else {
            // Existing accounts are flagged so continueSetup can tell them apart from new users.
            SPK.existingAccount = true;
            SPK.state.step = 15;
            SplashPhoneKid.codeRequested = true;
        }
        SPK.continueSetup();
    }

    @Override
    public void onCode12() {
        SplashPhoneKid SPK = loginCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }
}
