/*
 * Turns a drag into an unlock gesture. onInterceptTouchEvent records the down point and takes the
 * gesture from children once the finger passes the touch slop in an enabled direction.
 * onTouchEvent then scrolls the content with the finger and reports on release. While unlocking is
 * true, every touch is consumed and ignored.
 */
package com.oh.app.modules.smartlocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Follows the finger rightward (when right is enabled) or upward (when up is enabled). Released past a
 * third of its size, it sets unlocking and tells the listener 2 for right or 1 for up; otherwise 0.
 */
public class SlideUnlockLayout extends FrameLayout {
    public static final int POSITION_NONE = 0;
    public static final int POSITION_UP = 1;
    public static final int POSITION_RIGHT = 2;

    public interface SlideListener {
        void onSlide(int position);
    }

    public boolean unlocking;
    private boolean upEnabled;
    private boolean rightEnabled;
    private SlideListener slideListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public SlideUnlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the platform's scaled distance a finger may move before it counts as a
        // drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUpEnabled(boolean upEnabled) {
        this.upEnabled = upEnabled;
    }

    public void setRightEnabled(boolean rightEnabled) {
        this.rightEnabled = rightEnabled;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Returning false on down leaves taps to the children; the down point is kept here
            // because onTouchEvent never sees a down that a child took.
            return false;
        }
        // Takes the gesture from a child once the finger has moved in an enabled direction.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (rightEnabled && event.getX() - downX > touchSlop || upEnabled && downY - event.getY() > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unlocking) {
            return true;
        }
        // Distances count only in enabled directions and never backwards, so dragging left or down
        // gives 0 and the content cannot move the other way.
        float dx = rightEnabled ? Math.max(0, event.getX() - downX) : 0;
        float dy = upEnabled ? Math.max(0, downY - event.getY()) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative x scroll shifts the content right with the finger; a positive y
                // scroll shifts it up.
                scrollTo(-(int) dx, (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int position = POSITION_NONE;
                // Right is checked first: on a 900×1500 view, a release 400 px right and 600 px up
                // reports right, since 400 > 300.
                if (dx > getWidth() / 3f) {
                    position = POSITION_RIGHT;
                } else if (dy > getHeight() / 3f) {
                    position = POSITION_UP;
                }
                unlocking = position != POSITION_NONE;
                if (slideListener != null) {
                    slideListener.onSlide(position);
                }
                // Cancel is handled like a release, using the cancel event's coordinates.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
