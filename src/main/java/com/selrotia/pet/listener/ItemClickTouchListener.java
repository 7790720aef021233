/*
 * Turns single taps on RecyclerView rows into callbacks that receive the tapped child view and its
 * adapter position. Each touch event goes through a GestureDetector. Only a completed single tap
 * makes it return true, which is when the listener is called. onInterceptTouchEvent always returns
 * false, so the RecyclerView still gets every event and scrolls normally. The other two touch
 * methods do nothing.
 */
package com.selrotia.pet.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 提供item被点击的回调
 */
public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener{
        void onItemClick(View view ,int position);
    }

    public ItemClickTouchListener(Context context ,OnItemClickListener listener){
        this.listener = listener;
        // onSingleTapUp returns true, so gestureDetector.onTouchEvent returns true on the up event
        // of a tap, and the click fires once for that event rather than on down or during a
        // scroll.
        gestureDetector = new GestureDetector(context , new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Finds the child under the touch point; a touch over empty space gives null and is
        // ignored.
        View view = rv.findChildViewUnder(e.getX() , e.getY());
        if (view != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(view, rv.getChildPosition(view));
            }
        // Returning false leaves the gesture to the RecyclerView's own handling, so onTouchEvent
        // below is never used for these events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
