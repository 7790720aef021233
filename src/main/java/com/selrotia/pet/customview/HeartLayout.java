/*
 * Spawns one short-lived heart view per addHeart call and animates it across the layout. Each
 * heart is a 24 dp square pinned bottom-centre. It rises by the layout height minus its own size,
 * drifts sideways by a random amount and fades out. When the animation ends, the heart removes
 * itself, so finished hearts never pile up as children.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.selrotia.pet.util.AppUtil;

import java.util.Random;

/**
 * Area in which each addHeart starts a small heart at the bottom middle that floats up, drifts
 * sideways and fades out.
 */
public class HeartLayout extends FrameLayout {
    private final Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart(int color) {
        final HeartView heart = new HeartView(getContext(), color);
        int size = AppUtil.dipToPx(getResources(), 24);
        addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // With a 1000 px tall layout and a 60 px heart, translationY is -940, which puts the
        // heart's top on the layout's top edge. nextFloat() is in 0..1, so subtracting 0.5 and
        // multiplying by width/2 gives a sideways offset of at most a quarter of the width either
        // way.
        heart.animate().translationY(size - getHeight()).translationX((random.nextFloat() - 0.5f) * getWidth() / 2)
                .alpha(0).setDuration(1500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the 1500 ms animation finishes; each heart is added and
                        // removed exactly once.
                        removeView(heart);
                    }
                });
    }

    private static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            path.moveTo(w / 2, h);
            // The first curve runs from the bottom point up to a notch at a quarter height,
            // forming the left lobe. The second mirrors it about w/2 back to the bottom point,
            // closing the heart shape.
            path.cubicTo(-w / 3, h / 2, w / 4, -h / 4, w / 2, h / 4);
            path.cubicTo(w * 3 / 4, -h / 4, w * 4 / 3, h / 2, w / 2, h);
            canvas.drawPath(path, paint);
        }
    }
}
