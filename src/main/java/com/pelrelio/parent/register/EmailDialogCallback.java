/*
 * Builds and shows the email entry dialog when its confirmation arrives. Any current dialog is
 * handed to dismissDialog first, and a new one is built only when kid.dialog is null after that
 * call. The dialog is stored on the activity so both button listeners can reach it; OK goes to
 * EmailOkClickListener with the input field and cancel to EmailCancelClickListener.
 */
package com.pelrelio.parent.register;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.sync.ConfirmCallback;

class EmailDialogCallback implements ConfirmCallback {
    final SplashPhoneKid kid;

    EmailDialogCallback(SplashPhoneKid kid) {
        this.kid = kid;
    }

    @Override
    public boolean onCancel() {
        // Declining does nothing beyond returning false.
        return false;
    }

    @Override
    public void onConfirm() {
        kid.dismissDialog(kid.dialog);
        if (kid.dialog == null) {
            kid.dialog = new Dialog(kid);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            kid.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window feature must be requested before setContentView.
            kid.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            kid.dialog.setCancelable(true);
            kid.dialog.setContentView(R.layout.dialogo_email);
            ((TextView) kid.dialog.findViewById(R.id.txtTitulo)).setText(R.string.assistant_enteryourmail);
            // The message line is hidden, so only the title prompt shows.
            kid.dialog.findViewById(R.id.txtMsg).setVisibility(View.GONE);
            final EditText input = kid.dialog.findViewById(R.id.nuevoRegistro);
            ImageButton yes = kid.dialog.findViewById(R.id.btnOk);
            yes.setOnClickListener(new EmailOkClickListener(this, input));
            ImageButton cancel = kid.dialog.findViewById(R.id.btnCancel);
            // Both button icons are tinted with the primary color; setTint acts on the drawable
            // each button already shows.
            DrawableCompat.setTint(yes.getDrawable(), ContextCompat.getColor(kid, R.color.colorPrimary));
            DrawableCompat.setTint(cancel.getDrawable(), ContextCompat.getColor(kid, R.color.colorPrimary));
            cancel.setOnClickListener(new EmailCancelClickListener(this));
            kid.dialog.show();
        }
    }
}
