/*
 * Draws a vote result: the percentage at top left, a description at top right, and below them a
 * gray track with a filled bar. The bar grows one percent per frame until it reaches percent,
 * because onDraw increments animatedPercent and invalidates itself until it hits the target. Text
 * is measured again on every draw, so setter changes show on the next frame, but the setters do
 * not trigger one.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

/**
 * 
 * @ClassName: VoteProgressView
 * @Description: Animated vote progress bar
 * 
 * 
 */
public class VoteProgressView extends View {

	/**
	 * strokePaint both measures the text and draws the percentage, so its text size drives the
	 * layout.
	 */
	Paint strokePaint, textPaint, backgroundPaint, progressPaint;
	private int textHeight;
	private float textWidth, topicWidth;
	/**
	 * Target the bar animates to; animatedPercent only increases, so the bar never shrinks toward
	 * a lower target.
	 */
	private int percent = 60;
	private String description = "值得救";
	private String topicNum = "话题1";
	private static final String COLOR_RED = "#ff6e6e";
	private static final String COLOR_PINK = "#fadada";
	private static final String COLOR_LIGHT_GRAY = "#f9f5f5";
	/**
	 * Already a converted value, so onDraw uses it directly.
	 */
	private int gapDp = AppUtil.getConfigValue(20);
	/**
	 * Starts at 0 and rises by 1 on each onDraw, so reaching 60 takes 60 frames.
	 */
	private int animatedPercent = 0;

	private void initPaints() {
		strokePaint = new Paint();
		setupPaint(strokePaint, Color.parseColor(COLOR_RED), Paint.Style.STROKE);
		textPaint = new Paint();
		setupPaint(textPaint, getResources().getColor(R.color.main_font_black), Paint.Style.FILL);
		backgroundPaint = new Paint();
		setupPaint(backgroundPaint, Color.parseColor(COLOR_LIGHT_GRAY), Paint.Style.FILL);
		progressPaint = new Paint();
		setupPaint(progressPaint, Color.parseColor(COLOR_RED), Paint.Style.FILL);
		progressPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * textHeight is the description's bounds height and sets both the text baseline and the top of
	 * the bar; textWidth right-aligns the description.
	 */
	private void measureText() {
		Rect bounds = new Rect();
		strokePaint.getTextBounds(description, 0, description.length(), bounds);
		textHeight = bounds.height();
		textWidth = strokePaint.measureText(description);
		topicWidth = strokePaint.measureText(topicNum);
	}

	public VoteProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public VoteProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public VoteProgressView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * Every paint gets the same text size and left alignment, which is why onDraw right-aligns the
	 * description by subtracting its width from the view width.
	 */
	private void setupPaint(Paint paint, int color, Paint.Style style) {
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(style);
		paint.setTextSize(AppUtil.getConfigValue(30));
		paint.setTextAlign(Paint.Align.LEFT);
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measureText();
		DebugLog.log("Vote width is " + getWidth() + ",height is " + getHeight());
		// Putting the baseline at textHeight places the top of the text near y = 0.
		canvas.drawText(percent + "%", 0, textHeight, strokePaint);
		canvas.drawText(description, getWidth() - textWidth, textHeight, textPaint);
		// The track starts gapDp below the text. Example: if textHeight is 28, gapDp is 20 and
		// getConfigValue(30) returns 30, the track spans y 48 to 78.
		canvas.drawRect(
				0,
				textHeight + gapDp,
				getWidth(),
				textHeight + gapDp + AppUtil.getConfigValue(30),
				backgroundPaint);
		// Bar width scales with animatedPercent, not percent. Example: 45 on a 400-px-wide view
		// gives 180 px.
		canvas.drawRect(
				0,
				textHeight + gapDp,
				animatedPercent / 100.0f * getWidth(),
				textHeight + gapDp + AppUtil.getConfigValue(30),
				progressPaint);
		// Each draw schedules another until animatedPercent reaches percent; once it does, the
		// view stops invalidating itself.
		if (animatedPercent < percent) {
			animatedPercent++;
			invalidate();
		}
	}

	/**
	 * Stores only the target; it neither redraws nor resets animatedPercent.
	 */
	public void setCurPersent(int percentage) {
		percent = percentage;
	}

	public void setmDescrip(String desc) {
		description = desc;
	}

	public void setTopicNum(String num) {
		topicNum = num;
	}
}
