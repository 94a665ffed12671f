/*
 * Holds the email, pin and new-user flag for restoring a parent account. On confirm it asks
 * DeviceFunctions to restore the user under the activity's userKey and hands the result to
 * RegisterResultCallback; on cancel it only hides progress.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.DeviceFunctions;

class RegisterCallback implements ConfirmCallback {
    final SplashPhoneKid kid;
    final String email;
    final String pin;
    final boolean newUser;

    RegisterCallback(SplashPhoneKid kid, String email, String pin, boolean newUser) {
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
        DeviceFunctions.restoreParentUser(kid, email, pin, kid.userKey, new RegisterResultCallback(this));
    }
}
