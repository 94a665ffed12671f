// Stand-in for Firebase callable functions: the data a function answered with.
package com.google.firebase.functions;

public class HttpsCallableResult
{
    private final Object data;

    HttpsCallableResult(Object data)
    {
        this.data = data;
    }

    public Object getData()
    {
        return data;
    }
}
