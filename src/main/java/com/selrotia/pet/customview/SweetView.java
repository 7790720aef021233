/*
 * Draws a white shape that fills the view below a top edge whose middle is raised by arcHeight.
 * show() animates arcHeight from zero up to maxArcHeight and back to zero over 600 ms, redrawing
 * the view on each frame.
 */
package com.selrotia.pet.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * White sheet behind the sticker menus whose top edge bulges up and settles back when show()
 * plays.
 */
public class SweetView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Baseline of the top edge, 40 dp below the view's top, so even the fullest bulge stays inside
     * the view.
     */
    private final float maxArcHeight;
    private float arcHeight;

    public SweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        maxArcHeight = 40 * getResources().getDisplayMetrics().density;
    }

    public void show() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, maxArcHeight, 0);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcHeight = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.moveTo(0, maxArcHeight);
        // A quadratic curve reaches only half-way to its control point, so the control point sits
        // 2 * arcHeight above the baseline. At the full 40 dp, the peak touches y = 0.
        path.quadTo(getWidth() / 2f, maxArcHeight - 2 * arcHeight, getWidth(), maxArcHeight);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
