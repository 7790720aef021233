/*
 * Draws a white, round-capped downward chevron 3 dp thick, scaled to the view's size.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Downward chevron over the sticker menus, bounced by the animation its screen starts on it.
 */
public class yhyBolingBoling extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public yhyBolingBoling(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // drawLines takes four numbers per segment: from (w/4, h/3) down to (w/2, 2h/3), then back
        // up to (3w/4, h/3).
        canvas.drawLines(new float[]{w / 4, h / 3, w / 2, h * 2 / 3, w / 2, h * 2 / 3, w * 3 / 4, h / 3}, paint);
    }
}
