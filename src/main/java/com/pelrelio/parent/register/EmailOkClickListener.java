/*
 * Handles the OK button of the email dialog. The dialog is closed and cleared before the input is
 * examined, so an invalid entry leaves no dialog open and showInvalidEmail is responsible for any
 * further prompt. A valid address is lowercased, trimmed and saved on the activity and in
 * AccountManager, and registration then goes on according to the Android version and the camera
 * permission.
 */
package com.pelrelio.parent.register;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrelio.parent.AccountManager;
import com.pelrelio.parent.utils.UiUtils;

class EmailOkClickListener implements View.OnClickListener {
    final EmailDialogCallback dialogCallback;
    final EditText input;

    EmailOkClickListener(EmailDialogCallback dlgCallback, EditText input) {
        this.dialogCallback = dlgCallback;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        try {
            if (dialogCallback.kid.dialog != null) {
                dialogCallback.kid.dialog.dismiss();
            }
            dialogCallback.kid.dialog = null;
            // The text is lowercased and trimmed before both the emptiness and the format check,
            // so whitespace-only input counts as empty and is reported as invalid.
            if ((input.getText().toString().toLowerCase().trim()).length() > 0) {
                if (UiUtils.isValidEmail(input.getText().toString().toLowerCase().trim())) {
                    dialogCallback.kid.email = input.getText().toString().toLowerCase().trim();
                    AccountManager.getInstance(dialogCallback.kid).setEmail(dialogCallback.kid.email);
                    int permissionCheck = ContextCompat.checkSelfPermission(dialogCallback.kid, Manifest.permission.CAMERA);
                    // Runtime permissions only exist from Android 6, so before Lollipop
                    // registration continues at once without checking the camera permission.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        dialogCallback.kid.continueRegistration();
                    } else if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // The outcome of this request arrives in the activity's permission result
                        // callback under request code 10001.
                        ActivityCompat.requestPermissions(dialogCallback.kid, new String[]{Manifest.permission.CAMERA}, 10001);
                    } else {
                        dialogCallback.kid.runOnUiThread(new CameraPermissionRunnable(this));
                    }
                } else {
                    dialogCallback.kid.showInvalidEmail();
                }
            } else {
                dialogCallback.kid.showInvalidEmail();
            }
        } catch (Exception ex) {
            // Any failure above still dismisses and clears the dialog, so the activity is not left
            // pointing at a stale one.
            try {
                if (dialogCallback.kid.dialog != null) {
                    dialogCallback.kid.dialog.dismiss();
                }
            } catch (Exception ex2) { }
            dialogCallback.kid.dialog = null;
        }
    }
}
