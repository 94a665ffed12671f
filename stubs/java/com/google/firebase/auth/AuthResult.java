// Stand-in for Firebase Authentication: the result of a sign-up.
package com.google.firebase.auth;

/**
 * Unlike Firebase's AuthResult, this stub has no getUser.
 */
public class AuthResult
{
}
