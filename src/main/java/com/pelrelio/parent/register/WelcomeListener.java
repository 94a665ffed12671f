/*
 * Contract between the welcome pages and their host: button taps go to onPageAction with the page
 * position and button id, and getEmail supplies the email that the pages show.
 */
package com.pelrelio.parent.register;

/**
 * The host of the welcome pages: it hears their buttons and gives the email that they show.
 */
public interface WelcomeListener
{
    void onPageAction(int position, int viewId);

    String getEmail();
}
