// Stand-in for Firebase Authentication (not served here, and a sign-in service): it keeps the
// accounts of this process in memory and refuses an email that is already taken.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth
{
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();

    public static FirebaseAuth getInstance()
    {
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password)
    {
        if (passwords.containsKey(email))
        {
            // Firebase fails a taken email with FirebaseAuthUserCollisionException; this stub uses
            // IllegalStateException and checks no password strength.
            return Tasks.forException(new IllegalStateException("The email address is already in use"));
        }
        passwords.put(email, password);
        return Tasks.forResult(new AuthResult());
    }
}
