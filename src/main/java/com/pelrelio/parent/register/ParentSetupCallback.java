/*
 * Continues registration after the server asks for a new parent account. Cancelling sends the
 * activity back to step 7 on page 8, the same reset used for server errors. Confirming saves the
 * account in AccountManager, marking it no longer pending, writes the same data to Firebase, then
 * runs VerifyCallback only once SyncUtils finds the device online.
 */
package com.pelrelio.parent.register;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.parent.AccountManager;
import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.SyncUtils;

/**
 * Follows parent registration. On confirm it stores the account locally and under
 * parents/&lt;userKey&gt;, where sign-in reads it, then checks connectivity.
 */
class ParentSetupCallback implements ConfirmCallback {
    final RegisterResultCallback resultCallback;

    ParentSetupCallback(RegisterResultCallback cb) {
        resultCallback = cb;
    }

    @Override
    public boolean onCancel() {
        resultCallback.registerCallback.kid.hideProgress();
        resultCallback.registerCallback.kid.state.step = 7;
        resultCallback.registerCallback.kid.resetViews();
        resultCallback.registerCallback.kid.goToPage(8);
        resultCallback.registerCallback.kid.applyStep();
        return false;
    }

    @Override
    public void onConfirm() {
        // Progress stays visible until VerifyCallback or a later step changes the view.
        resultCallback.registerCallback.kid.showProgress();
        AccountManager accMgr = AccountManager.getInstance(resultCallback.registerCallback.kid);
        accMgr.setEmail(resultCallback.registerCallback.email);
        accMgr.setUserKey(resultCallback.registerCallback.kid.userKey);
        accMgr.setPending(false);
        DatabaseReference account = FirebaseDatabase.getInstance().getReference("parents").child(resultCallback.registerCallback.kid.userKey);
        // These Firebase writes are started, not awaited; the connectivity check runs without
        // waiting for them.
        account.child("email").setValue(resultCallback.registerCallback.email);
        account.child("pin").setValue(resultCallback.registerCallback.pin);
        SyncUtils.runIfOnline(resultCallback.registerCallback.kid, new VerifyCallback(this));
    }
}
