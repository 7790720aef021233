/*
 * Refresh layout that stops taking over a drag when it moves mostly sideways, so horizontal swipes
 * reach the child views. It records the down point, and on each move it compares the vertical and
 * horizontal distances from that point.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrotia.pet.AppController;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    float downX;
    float downY;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float xd = Math.abs(x - downX);
                float yd = Math.abs(y - downY);
                // Intercepts only when the vertical travel is at least 60dp more than the
                // horizontal. For example, if 60dp were 180px, xd=20 and yd=150 gives 150 < 200,
                // so the child keeps the gesture.
                if (yd < (xd + AppController.getInstance().getAppSettings().dpToPx(60))) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
