/*
 * A ViewPager that decides per direction whether a horizontal swipe turns the page or is only
 * reported to a SwipeListener. Both touch entry points run the same sequence: a down event records
 * its x position and is passed to ViewPager, then later events are tested as a left or right
 * swipe. Bit 1 of pagingMode lets left swipes reach ViewPager, bit 2 right swipes; a swipe whose
 * bit is clear goes to the listener and is consumed. The swipe checks depend on downX set by the
 * preceding down event.
 */
package com.pelrelio.parent.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Bit mask of directions that may page: 0 blocks both, 1 left only, 2 right only, 3 both.
     */
    private int pagingMode = 0;
    private SwipeListener listener = null;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingMode = 0;
    }

    /**
     * X of the last ACTION_DOWN; the swipe distance of every later move or up event is measured
     * from it.
     */
    private float downX;

    /**
     * Returns true only for ACTION_DOWN, so a down event is handed to ViewPager before either
     * swipe test runs.
     */
    private boolean handleDown(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean isSwipeLeft(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                return false;
            }

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float distance = Math.abs(downX - event.getX());
                // A left swipe needs the finger to move left more than 100 pixels: downX 300, x
                // 150 gives 150, a swipe; x 250 gives 50, not one.
                if(downX - event.getX() > 0 && distance > 100) {
                    return true;
                }
                else
                    return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * No ACTION_DOWN case is needed here, because handleDown has already recorded downX and
     * returned for that action.
     */
    private boolean isSwipeRight(MotionEvent event){
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float distance = Math.abs(downX - event.getX());
                // Mirror of the left test: x must exceed downX by more than 100 pixels.
                if(downX - event.getX() < 0 && distance > 100) {
                    return true;
                }
                else
                    return false;
            }
            default: {
            return false;
        }
    }
}

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The test runs on every move event, so once a blocked swipe passes the threshold, the
        // listener is called again for each further move and the final up.
        try {
            if(handleDown(event)){
                return super.onInterceptTouchEvent(event);
            }
            if (isSwipeLeft(event)) {
                if ((pagingMode &1 )!= 0) {
                    return super.onInterceptTouchEvent(event);
                }
                else{
                    if (listener != null) {
                        listener.onSwipeLeft();
                    }
                }
            }
            if (isSwipeRight(event)) {
                if ((pagingMode & 2)!= 0) {
                    return super.onInterceptTouchEvent(event);
                }
                else{
                    if (listener != null) {
                        listener.onSwipeRight();
                    }
                }
            }
        } catch(Exception e){

        }
        // Reached when no swipe passed the threshold, a blocked swipe was reported, or an
        // exception was swallowed; the event is not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if(handleDown(event)){
                return super.onTouchEvent(event);
            }
            if (isSwipeLeft(event)) {
                if ((pagingMode & 1)!= 0) {
                    return super.onTouchEvent(event);
                }
                else{
                    if (listener != null) {
                        listener.onSwipeLeft();
                    }
                }
            }
            if (isSwipeRight(event)) {
                if ((pagingMode & 2)!= 0) {
                    return super.onTouchEvent(event);
                }
                else{
                    if (listener != null) {
                        listener.onSwipeRight();
                    }
                }
            }
        } catch(Exception e){

        }
        return false;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        // Always reports the click as handled, whatever super returned.
        return true;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }


    /**
     * Takes the same bit mask as pagingMode.
     */
    public void setPagingEnabled(int paging) {
            pagingMode = paging;
    }
}
