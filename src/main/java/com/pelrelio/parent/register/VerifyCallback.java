/*
 * Closes the registration chain after the connectivity check. Both outcomes update the activity's
 * verification state and set verifyChecked last, after their handlers have run: failure sets
 * verifyFailed and calls onVerifyFailed, success clears it, stops waiting and advances.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.ConfirmCallback;

class VerifyCallback implements ConfirmCallback {
    final ParentSetupCallback setupCallback;

    VerifyCallback(ParentSetupCallback cb) {
        setupCallback = cb;
    }

    @Override
    public boolean onCancel() {
        setupCallback.resultCallback.registerCallback.kid.state.verifyFailed = true;
        setupCallback.resultCallback.registerCallback.kid.onVerifyFailed();
        setupCallback.resultCallback.registerCallback.kid.state.verifyChecked = true;
        return false;
    }

    @Override
    public void onConfirm() {
        setupCallback.resultCallback.registerCallback.kid.state.verifyFailed = false;
        setupCallback.resultCallback.registerCallback.kid.setWaiting(false);
        // If no next step can be taken, the current setup step is shown instead.
        if (!setupCallback.resultCallback.registerCallback.kid.tryNextStep())
            setupCallback.resultCallback.registerCallback.kid.showSetupStep();
        setupCallback.resultCallback.registerCallback.kid.state.verifyChecked = true;
    }
}
