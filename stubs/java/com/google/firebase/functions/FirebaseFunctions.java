// Stand-in for Firebase callable functions (not served here): the vendor's backend can't be had,
// so HttpsCallableReference answers from the accounts under parents/ in the stand-in database.
package com.google.firebase.functions;

public class FirebaseFunctions
{
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance()
    {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name)
    {
        return new HttpsCallableReference(name);
    }
}
