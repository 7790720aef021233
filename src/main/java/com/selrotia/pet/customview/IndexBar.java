/*
 * Draws an evenly spaced column of section labels and turns the finger's vertical position into
 * the label at that height. setSections replaces the labels and redraws. A listener set through
 * setIndexBarFilter is required for touches to be handled at all. Each report carries the raw y
 * and the bar height, so the receiver can place a popup beside the finger.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of section letters; touching or sliding over it reports the section under the
 * finger, and lifting the finger reports a null section.
 */
public class IndexBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] sections = new String[0];
    private OnSectionChangeListener listener;

    public interface OnSectionChangeListener {
        void onSectionChanged(float y, int height, String section);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSections(String[] sections) {
        this.sections = sections;
        invalidate();
    }

    public void setIndexBarFilter(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sections.length == 0) {
            return;
        }
        // Each label gets an equal slot. Text size is 80% of the slot height or of the bar width,
        // whichever is smaller, so long lists shrink the text.
        float itemHeight = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            // Offsetting the baseline by half of ascent plus descent centres the glyphs vertically
            // in the slot instead of sitting them on its middle line.
            canvas.drawText(sections[i], getWidth() / 2f, itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the bar does not claim the down event, so no move or up of
        // that gesture reaches it.
        if (listener == null || sections.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 26 sections on a 520 px bar, y 130 gives index 6. A finger dragged past
                // either end is clamped to the first or last section.
                int index = (int) (event.getY() / getHeight() * sections.length);
                index = Math.max(0, Math.min(sections.length - 1, index));
                listener.onSectionChanged(event.getY(), getHeight(), sections[index]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A null section on up or cancel tells the listener the finger has left, for
                // example so it can hide its popup.
                listener.onSectionChanged(event.getY(), getHeight(), null);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
