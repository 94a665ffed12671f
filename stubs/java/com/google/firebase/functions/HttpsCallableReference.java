// Stand-in for Firebase callable functions: the two parent-account functions, computed from the
// accounts kept under parents/<key> ({email, pin}) in the stand-in database. The answer is a map
// with the result "code" and, for a restored account, its "key".
//   restoreParentUser {email, pin}: 12 email or pin empty, 13 no such account, 4 wrong pin, 6 restored.
//   requestParentForgotPin {email, pin}: 12 email or pin empty, 4 no such account, 5 the pin is reset to pin.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference
{
    private final String name;

    HttpsCallableReference(String name)
    {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data)
    {
        // Firebase sends any encodable data; here anything but a map throws at once from call,
        // before a task exists.
        final Map<?, ?> args = (Map<?, ?>) data;
        final String email = String.valueOf(args.get("email"));
        final String pin = String.valueOf(args.get("pin"));
        final TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance().getReference("parents").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot parents)
            {
                DataSnapshot account = null;
                for (DataSnapshot parent : parents.getChildren())
                {
                    if (email.equals(parent.child("email").getValue())) account = parent;
                }
                Map<String, Object> answer = new HashMap<>();
                if (name.equals("restoreParentUser"))
                {
                    if (email.isEmpty() || pin.isEmpty()) answer.put("code", 12);
                    else if (account == null) answer.put("code", 13);
                    else if (!pin.equals(String.valueOf(account.child("pin").getValue()))) answer.put("code", 4);
                    else
                    {
                        answer.put("code", 6);
                        answer.put("key", account.getKey());
                    }
                }
                else if (name.equals("requestParentForgotPin"))
                {
                    if (email.isEmpty() || pin.isEmpty()) answer.put("code", 12);
                    else if (account == null) answer.put("code", 4);
                    else
                    {
                        FirebaseDatabase.getInstance().getReference("parents").child(account.getKey()).child("pin").setValue(pin);
                        answer.put("code", 5);
                    }
                }
                else
                {
                    // Firebase fails an unknown function's task with FirebaseFunctionsException;
                    // this stub uses IllegalArgumentException.
                    result.setException(new IllegalArgumentException("No function " + name));
                    return;
                }
                result.setResult(new HttpsCallableResult(answer));
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
                result.setException(new IllegalStateException("Read cancelled"));
            }
        });
        return result.getTask();
    }
}
