/*
 * Holds the email, pin and new-user flag for a forgotten-pin request. On confirm it sends the
 * request through DeviceFunctions and routes the outcome to LoginResultCallback; on cancel it only
 * hides the progress indicator.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.DeviceFunctions;

class LoginCallback implements ConfirmCallback {
    final SplashPhoneKid kid;
    final String email;
    final String pin;
    final boolean newUser;

    LoginCallback(SplashPhoneKid kid, String email, String pin, boolean newUser) {
        this.kid = kid;
        this.email = email;
        this.pin = pin;
        this.newUser = newUser;
    }

    @Override
    public boolean onCancel() {
        kid.hideProgress();
        return false;
    }

    @Override
    public void onConfirm() {
        DeviceFunctions.requestParentForgotPin(kid, email, pin, new LoginResultCallback(this));
    }
}
