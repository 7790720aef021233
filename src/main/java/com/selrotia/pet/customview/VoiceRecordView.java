/*
 * Draws a voice-record button: a microphone bitmap centred in the view, a full grey ring of 50 dp
 * radius, and a highlight arc that starts at the top and is as long as the sweep angle. setSwipe
 * drives the arc, while setRecording and setIdle switch between the red and grey looks. reset
 * restores the edit_mic bitmap and clears the arc but keeps the current highlight colour.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.selrotia.pet.R;

public class VoiceRecordView extends View {

    Paint paint;

    /**
     * Placeholder colour held by the colour fields until init reads the real colours.
     */
    public static final int NONE = -1;

    private int recordColor = NONE;

    int strokeWidth;

    int radius;

    private DisplayMetrics metrics;

    private static final int DEFAULT_STROKE_DP = 2;

    private static final int RING_RADIUS_DP = 50;

    private int unrecordColor = NONE;

    private float sweepAngle = 0;

    private static final int START_ANGLE = 270;// 从正上方开始,顺时针方向

    Bitmap micBitmap;

    int highlightColor;

    public VoiceRecordView(Context context) {
        this(context, null);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Converts the 2 dp stroke and the 50 dp radius to pixels for this display. At a density of
     * 3.0 that gives 6 px and 150 px, with the int cast truncating any fraction.
     */
    private void init() {
        metrics = getContext().getResources().getDisplayMetrics();
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_DP, metrics);
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                RING_RADIUS_DP, metrics);
        unrecordColor = getContext().getResources().getColor(
                R.color.voice_circle_unrecord);
        recordColor = getContext().getResources().getColor(R.color.main_font_red);
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(unrecordColor);// 设置画笔颜色
        paint.setStrokeWidth(strokeWidth);// 设置画笔宽度
        paint.setStyle(Paint.Style.STROKE);

        // The drawable is cast to BitmapDrawable, so edit_mic has to be a bitmap resource.
        this.micBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.edit_mic))).getBitmap();
        this.highlightColor = getResources().getColor(R.color.main_font_red);
    }

    /**
     * The one Paint is reused for every draw, so its colour is set before each shape. The ring is
     * drawn before the arc, so the arc covers it where the two overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left, top;
        left = getWidth() / 2;
        top = getHeight() / 2;
        canvas.drawBitmap(this.micBitmap, (getWidth() - this.micBitmap.getWidth()) / 2, (getHeight() - this.micBitmap.getHeight()) / 2, paint);
        paint.setColor(getResources().getColor(R.color.voice_circle_unrecord));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

        // The arc's bounding square has the same centre and radius as the ring, so the arc follows
        // the ring's circle.
        RectF rectF = new RectF(left - radius, top - radius, left + radius, top + radius);
        paint.setColor(this.highlightColor);
        canvas.drawArc(rectF, START_ANGLE, this.sweepAngle, false, paint);
    }

    /**
     * Taking the angle modulo 361 keeps 360 as a full circle, while 361 wraps to 0 and 400 to 39.
     * Java's % keeps the sign of a negative angle.
     */
    public void setSwipe(float angle) {
        sweepAngle = angle % 361;
        this.invalidate();
    }

    public void setRecording() {
        this.micBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.edit_mic))).getBitmap();
        this.highlightColor = getResources().getColor(R.color.main_font_red);
        this.invalidate();
    }

    /**
     * Grey look with the unselected mic bitmap and a grey arc. The arc length is not changed.
     */
    public void setIdle() {
        this.micBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.edit_mic_unselect))).getBitmap();
        this.highlightColor = getResources().getColor(R.color.main_font_grey);
        this.invalidate();
    }

    /**
     * Unlike setRecording, this also sets the arc to zero, but it leaves the highlight colour as
     * it was.
     */
    public void reset() {
        this.micBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.edit_mic))).getBitmap();
        this.sweepAngle = 0;
        this.invalidate();
    }
}
