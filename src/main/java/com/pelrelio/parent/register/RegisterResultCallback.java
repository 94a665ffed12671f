/*
 * Maps each result of the parent restore request to the next setup action. Codes 4, 7, 12 and 14
 * all reset the views and return to step 7 on page 8, and an unknown error returns to step 7 with
 * a connection message. Code 6 means the account was restored; code 13 starts either new-user
 * setup or parent registration, chaining into ParentSetupCallback.
 */
package com.pelrelio.parent.register;

import com.pelrelio.parent.DeviceUtils;
import com.pelrelio.sync.DeviceFunctions;
import com.pelrelio.sync.ParentSync;
import com.pelrelio.sync.SyncUtils;

class RegisterResultCallback implements DeviceFunctions.RestoreParentCallback {
    final RegisterCallback registerCallback;

    RegisterResultCallback(RegisterCallback rc) {
        registerCallback = rc;
    }

    @Override
    public void onUnknownError() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.applyStep();
        SyncUtils.showConnectionError(SPK);
    }

    @Override
    public void onSuccess() {
        registerCallback.kid.hideProgress();
    }

    @Override
    public void onCode4() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }

    @Override
    public void onCode6() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        // The restored flag is set before finishing or opening the main screen, so either path can
        // see it.
        SPK.restored = true;
        if (SPK.finishAfterRestore) {
            SPK.finish();
        } else {
            SPK.openMainScreen();
        }
    }

    @Override
    public void onCode14() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }

    @Override
    public void onCode13() {
        // Unlike every other outcome, code 13 leaves progress visible, since setup continues from
        // here.
        RegisterCallback rc = registerCallback;
        SplashPhoneKid SPK = rc.kid;
        if (rc.newUser) {
            SPK.startNewUserSetup();
        } else {
            // The password is derived from the email and the device userKey, so the same pair
            // always gives the same password.
            String password = DeviceUtils.derivePassword(rc.email, SPK.userKey);
            ParentSync.registerParent(SPK, rc.email, password, new ParentSetupCallback(this));
        }
    }

    @Override
    public void onCode7() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }

    @Override
    public void onCode12() {
        SplashPhoneKid SPK = registerCallback.kid;
        SPK.hideProgress();
        SPK.state.step = 7;
        SPK.resetViews();
        SPK.goToPage(8);
        SPK.applyStep();
    }
}
