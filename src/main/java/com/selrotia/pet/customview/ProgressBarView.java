/*
 * Draws a filled bar 3 pixels high along the top of the view, its length scaled from a progress
 * value. The color comes from a styled attribute read once in the constructor before the paint is
 * built. setProgress stores the value and calls postInvalidate, which may be called from any
 * thread.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrotia.pet.R;

/*
 * Thin bar whose length grows with the progress, full at 30.
 */
public class ProgressBarView extends View {
	private Paint paint;
	private int color;
	private int barWidth = 300;
	private float progress;
	private float left, right, top, bottom;

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progress = 0;
		// readStyle must run before initPaint, because initPaint copies color into the paint.
		readStyle(context, attrs);
		initPaint();
	}

	/**
	 * Reads the bar color from the styled attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void readStyle(Context context, AttributeSet attrs) {
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.yhy_progress_view, 0, 0);
		// color attribute at index 1 of yhy_progress_view
		color = array.getColor(1,
				Color.WHITE);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		left = 0;
		right = getWidth();
		top = 0;
		bottom = 0;
		if (progress > 0) {
			com.selrotia.pet.util.DebugLog.log("progress is " + progress);
			// Example: progress 15 on a 600-px-wide view gives a bar 300 px long; values above 30
			// give a rectangle wider than the view.
			canvas.drawRect(0, 0, progress / 30.0f * getWidth(), 3.0f, paint);
		}

	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

}
