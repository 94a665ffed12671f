/*
 * Handles the cancel button of the email dialog: it returns the activity to step 2, shows its main
 * layout again and dismisses the dialog. The dialog field is cleared even if those calls throw, so
 * the next email prompt starts from a fresh dialog.
 */
package com.pelrelio.parent.register;

import android.view.View;

class EmailCancelClickListener implements View.OnClickListener {
    final EmailDialogCallback dialogCallback;

    EmailCancelClickListener(EmailDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onClick(View v) {
        try {
            if (dialogCallback.kid.dialog != null) {
                dialogCallback.kid.state.step = 2;
                dialogCallback.kid.applyStep();
                dialogCallback.kid.mainLayout.setVisibility(View.VISIBLE);
                dialogCallback.kid.dialog.dismiss();
            }
        } catch (Exception ex) { }
        dialogCallback.kid.dialog = null;
    }
}
