package com.pelrelio.parent.register;

import com.pelrelio.parent.AccountManager;
import com.pelrelio.sync.ConfirmCallback;
import com.pelrelio.sync.SyncUtils;

/**
 * Follows parent registration. On confirm it stores the account locally, then checks connectivity.
 */
class ParentSetupCallback implements ConfirmCallback {
    final RegisterResultCallback resultCallback;

    ParentSetupCallback(RegisterResultCallback cb) {
        resultCallback = cb;
    }

    @Override
    public boolean onCancel() {
        resultCallback.registerCallback.kid.hideProgress();
        // Cancel returns to step 7 and page 8, the same as RegisterResultCallback's error codes.
        resultCallback.registerCallback.kid.state.step = 7;
        resultCallback.registerCallback.kid.resetViews();
        resultCallback.registerCallback.kid.goToPage(8);
        resultCallback.registerCallback.kid.applyStep();
        return false;
    }

    @Override
    public void onConfirm() {
        resultCallback.registerCallback.kid.showProgress();
        AccountManager accMgr = AccountManager.getInstance(resultCallback.registerCallback.kid);
        // Email, user key and the pending flag are stored before the online check, so they are in
        // place whether VerifyCallback confirms or cancels.
        accMgr.setEmail(resultCallback.registerCallback.email);
        accMgr.setUserKey(resultCallback.registerCallback.kid.userKey);
        accMgr.setPending(false);
        SyncUtils.runIfOnline(resultCallback.registerCallback.kid, new VerifyCallback(this));
    }
}
