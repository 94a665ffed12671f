/*
 * registerParent maps the sign-in service's task outcome onto ConfirmCallback, so callers handle
 * sign-up like any other step that can go on or stop. The boolean that onCancel returns is not
 * used here, so this method never shows a message of its own.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the parent up with the sign-in service: onConfirm when the account is made, onCancel when
 * it is refused (an email already taken, for one).
 */
public class ParentSync
{
    public static void registerParent(Context context, String email, String password, final ConfirmCallback callback)
    {
        // On success the auth library also signs the new user in, so the account is current by the
        // time onConfirm runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>()
        {
            @Override
            public void onSuccess(AuthResult result)
            {
                callback.onConfirm();
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                // The exception is dropped, so the callback can't tell one refusal from another.
                callback.onCancel();
            }
        });
    }
}
