/*
 * One-method callback for closing a screen; ConnectivityHelper's close button calls it, and
 * SplashPhoneKid implements it.
 */
package com.pelrelio.parent.utils;

/**
 * A screen that can be asked to close, from its header or a cover over it.
 */
public interface BackNavigationListener
{
    void onCloseRequested();
}
