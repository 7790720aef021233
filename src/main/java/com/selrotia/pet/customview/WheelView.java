/*
 * Builds one TextView per item, plus offset blank rows at each end so the first and last items can
 * reach the middle row. The view sizes itself to exactly 2 * offset + 1 rows. The selected item
 * sits at scroll position selection * itemHeight, and highlight() colours its row black. After a
 * finger lifts, snapTask polls until scrolling stops, then rounds to the nearest row and reports
 * it.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Vertical wheel of text items showing offset items above and below the selected middle one;
 * when a scroll stops it snaps to the nearest item and reports it (position in the item list).
 */
public class WheelView extends ScrollView {
    private static final int SNAP_CHECK_DELAY = 50;
    private final LinearLayout itemsLayout;
    private List<String> items;
    private int offset;
    private int selection;
    private int itemHeight;
    private int lastScrollY;
    private OnWheelViewListener listener;

    public interface OnWheelViewListener {
        void onItemSelected(int position, String item);
    }

    /**
     * Scrolling counts as stopped when two checks 50 ms apart see the same scrollY. Example: with
     * itemHeight 50 and a resting scrollY of 130, round(2.6) = 3, so the view scrolls to 150 and
     * selects item 3. The min() keeps the index inside the list.
     */
    private final Runnable snapTask = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, SNAP_CHECK_DELAY);
                return;
            }
            int position = Math.min(items.size() - 1, Math.round((float) lastScrollY / itemHeight));
            smoothScrollTo(0, position * itemHeight);
            selection = position;
            highlight();
            if (listener != null) {
                listener.onItemSelected(position, items.get(position));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSeletion(int position) {
        selection = position;
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, using whatever itemHeight has been set by then.
                scrollTo(0, selection * itemHeight);
            }
        });
        highlight();
    }

    public void setItems(List<String> items) {
        this.items = items;
        itemsLayout.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Example: offset 2 with 5 items gives rows for i = -2..6, nine in all, with the four
        // outer rows blank.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setPadding(0, padding, 0, padding);
            textView.setText(i < 0 || i >= items.size() ? "" : items.get(i));
            itemsLayout.addView(textView);
        }
        // Measured with an unspecified spec (0) so the row height is known before layout. Every
        // row has the same padding and text size, so row 0 stands for all of them.
        itemsLayout.getChildAt(0).measure(0, 0);
        itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        requestLayout();
        // Re-applies the current selection so the scroll position and highlight match the new
        // rows.
        setSeletion(selection);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void highlight() {
        // The child index is shifted by offset because of the blank rows ahead of item 0.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ((TextView) itemsLayout.getChildAt(i)).setTextColor(i == selection + offset ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until items are set, itemHeight is 0 and the normal measure is used. After that the
        // height is fixed, e.g. 5 rows for offset 2.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && items != null && itemHeight > 0) {
            // -1 can never equal a real scrollY, so the first check always waits another 50 ms.
            lastScrollY = -1;
            postDelayed(snapTask, SNAP_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
