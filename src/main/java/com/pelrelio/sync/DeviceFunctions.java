/*
 * Both requests go through call, which sends email, pin and key in one map to the named callable
 * function. The function's returned data, read as a map, goes to a per-request switch on its
 * "code" entry. The switch picks one callback method, so each request ends in exactly one callback
 * call. Task listeners added without an executor run on the main thread, so the callbacks may
 * touch views.
 */
package com.pelrelio.sync;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.pelrelio.parent.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls the backend functions of the parent account. Each answers a result code, which goes to the
 * callback's method of that code; code 0 is onSuccess, and any other code or a failed call is
 * onUnknownError.
 */
public class DeviceFunctions
{
    public interface ForgotPinCallback
    {
        void onUnknownError();
        void onSuccess();
        void onCode4();
        void onCode5();
        void onCode12();
    }

    public interface RestoreParentCallback
    {
        void onUnknownError();
        void onSuccess();
        void onCode4();
        void onCode6();
        void onCode7();
        void onCode12();
        void onCode13();
        void onCode14();
    }

    public static void requestParentForgotPin(Context context, String email, String pin, final ForgotPinCallback callback)
    {
        // This request has no user key, so an empty one is sent to keep the argument map the same
        // for every function.
        call("requestParentForgotPin", email, pin, "", new OnSuccessListener<Map<?, ?>>()
        {
            @Override
            public void onSuccess(Map<?, ?> result)
            {
                // The code arrives as some Number type, for example a Long, so intValue lets a
                // returned 4 match case 4 whatever its boxed type.
                switch (((Number) result.get("code")).intValue())
                {
                    case 0: callback.onSuccess(); break;
                    case 4: callback.onCode4(); break;
                    case 5: callback.onCode5(); break;
                    case 12: callback.onCode12(); break;
                    default: callback.onUnknownError();
                }
            }
        }, new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                callback.onUnknownError();
            }
        });
    }

    /** A restored account (code 6) becomes this app's account. */
    public static void restoreParentUser(final Context context, final String email, String pin, String userKey, final RestoreParentCallback callback)
    {
        call("restoreParentUser", email, pin, userKey, new OnSuccessListener<Map<?, ?>>()
        {
            @Override
            public void onSuccess(Map<?, ?> result)
            {
                // Same dispatch as the forgot-pin request, with the restore codes.
                switch (((Number) result.get("code")).intValue())
                {
                    case 0: callback.onSuccess(); break;
                    case 4: callback.onCode4(); break;
                    case 6:
                        // The account is updated before onCode6 runs, so the callback already sees
                        // the restored email and key.
                        AccountManager accountManager = AccountManager.getInstance(context);
                        accountManager.setEmail(email);
                        // The key to store comes from the result's "key" entry, not from the
                        // userKey that was sent.
                        accountManager.setUserKey((String) result.get("key"));
                        // Marks the restored account as no longer pending.
                        accountManager.setPending(false);
                        callback.onCode6();
                        break;
                    case 7: callback.onCode7(); break;
                    case 12: callback.onCode12(); break;
                    case 13: callback.onCode13(); break;
                    case 14: callback.onCode14(); break;
                    default: callback.onUnknownError();
                }
            }
        }, new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                callback.onUnknownError();
            }
        });
    }

    private static void call(String function, String email, String pin, String userKey, final OnSuccessListener<Map<?, ?>> onResult, OnFailureListener onFailure)
    {
        // The three entries are sent under fixed names whatever the function, so every function
        // receives email, pin and key.
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("pin", pin);
        data.put("key", userKey);
        FirebaseFunctions.getInstance().getHttpsCallable(function).call(data).addOnSuccessListener(new OnSuccessListener<HttpsCallableResult>()
        {
            @Override
            public void onSuccess(HttpsCallableResult result)
            {
                // The function's returned data is cast to a map here, so both switches can read
                // its entries by name.
                onResult.onSuccess((Map<?, ?>) result.getData());
            }
        }).addOnFailureListener(onFailure);
    }
}
