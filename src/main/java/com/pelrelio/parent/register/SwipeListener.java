/*
 * Callback for the horizontal swipes that CustomViewPager reports instead of paging, one method
 * per direction.
 */
package com.pelrelio.parent.register;

/**
 * Hears the swipes that CustomViewPager blocks.
 */
public interface SwipeListener
{
    void onSwipeLeft();

    void onSwipeRight();
}
