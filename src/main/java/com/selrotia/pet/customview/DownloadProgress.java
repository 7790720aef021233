/*
 * Round icon view with four draw modes, chosen by status: a filled circle with bold text, an
 * outlined circle with text, a dashed ring with an arc that fills as progress grows plus an
 * optional bitmap, and a dashed ring with just the bitmap. The attribute constructor reads sizes
 * and colours first and then builds the paints from them, so that order is required. onDraw works
 * out the centre and a square arc box from the current size each time it draws. The paints,
 * especially textPaint, are shared state that each mode changes before drawing.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.TextFitter;

public class DownloadProgress extends View {

    private Paint fillPaint;		//填充画笔
    private Paint strokePaint;		//进度画笔
    private Paint dashPaint;		//虚线画笔
    private Paint percentPaint;		//百分比画笔
    private Paint bitmapPaint;		//图片画笔
    private Paint circlePaint;		//填充圆
    private Paint textFillPaint;	//文字填充画笔
    private TextPaint textPaint;

    /**
     * Sweep angle is 360 * progress / maxProgress, so with the default maximum of 100, progress 25
     * draws a 90-degree arc.
     */
    private int progress;			//当前进度
    private Bitmap bitmap;			//显示的图片

    private float radius;			//圆半径
    private float percentWidth;		//百分比区域宽度
    private float percentHeight;	//百分比区域高度
    private int maxProgress = 100;	//最大进度
    private int fillColor;			//填充颜色
    private int strokeColor;		//进度条颜色
    private int circleColor;		//填充圆颜色
    private int textColor;		//文字颜色
    private int dashColor;			//虚线颜色
    private float strokeWidth;		//线宽
    /**
     * Recomputed from the current width and height at the start of every onDraw.
     */
    private int centerX;			//中心x坐标
    private int centerY;			//中心y坐标
    /**
     * Radius of the middle of the stroked ring.
     */
    private float arcRadius;		//弧半径

    public static final int STATUS_FILLED = 1;
    public static final int STATUS_OUTLINE = 2;
    public static final int STATUS_PROGRESS = 3;
    public static final int STATUS_IMAGE = 4;

    private int status = STATUS_IMAGE; // 当前状态

    private String text = "字";
    StaticLayout textLayout;
    
    public DownloadProgress(Context context) {
        super(context);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DownloadProgress,
                0, 0);

        // Values are read by position in the styleable array. getDimension returns pixels, so the
        // defaults 20 and 2 are raw pixel values.
        radius = a.getDimension(0, 20);
        strokeWidth = a.getDimension(1, 2);
        fillColor = a.getColor(2, 0xFFFFFFFF);
        strokeColor = a.getColor(3, 0xFFFFFFFF);
        circleColor = a.getColor(3, 0xFFFFFFFF);
        textColor = a.getColor(5, 0xFFFFFFFF);
        // Puts the stroke centre half a stroke outside radius so the stroke's inner edge meets the
        // circle; radius 20 and width 2 give 21, a stroke from 20 to 22.
        arcRadius = radius + strokeWidth/2;
        dashColor = a.getColor(4, 0xFFFFFFFF);
    }

    /**
     * Loads the font record by id through greenDAO and applies its file as the text typeface. If
     * no record, no path or a bad font file is found, the current typeface is kept. Needs
     * textPaint, which only the attribute constructor creates.
     */
    public void setmFontId(long fontId) {
        Font font = AppController.getDaoSession(getContext()).getFontDao().queryBuilder()
                .where(FontDao.Properties.Id.eq(fontId)).unique();
        if (font != null) {
            String sd_path = font.getSd_path();
            if (sd_path != null) {
                try {
                    Typeface tf = Typeface.createFromFile(sd_path);
                    textPaint.setTypeface(tf);
                } catch (Exception e) {}
            }
        }
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        textFillPaint = new Paint();
        textFillPaint.setAntiAlias(true);
        textFillPaint.setColor(textColor);
        textFillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFF0000);
        textPaint.setStyle(Paint.Style.FILL);


        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.STROKE);
        percentPaint.setARGB(255, 255, 204, 204);
        // Percent text is half the circle radius high; its line height is ascent to descent,
        // rounded up.
        percentPaint.setTextSize(radius/2);
        Paint.FontMetrics fm = percentPaint.getFontMetrics();
        percentHeight = (int)Math.ceil(fm.descent - fm.ascent);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setTextSize(2*radius);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(dashColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);
        // Dashes of 5px with 5px gaps, starting 1px into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        dashPaint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        RectF oval = new RectF();
        // A square box of side 2 * arcRadius centred in the view; right and bottom work out to
        // centerX + arcRadius and centerY + arcRadius.
        oval.left = (centerX - arcRadius); // On draw de ovaal voor de progress
        oval.top = (centerY - arcRadius);
        oval.right = (arcRadius * 2) + (centerX - arcRadius);
        oval.bottom = (arcRadius * 2) + (centerY - arcRadius);
        
        switch (status) {
            case STATUS_FILLED:
                // The fill is drawn inside the ring, one stroke width less than radius.
                canvas.drawCircle(centerX, centerY, radius - strokeWidth, circlePaint);
                canvas.drawArc(oval, -90, 360, false, strokePaint);
                // FILLED draws white, fake-bold text, and OUTLINE switches back to red and clears
                // bold, so each mode sets these again instead of relying on the previous frame.
                textPaint.setColor(0xFFFFFFFF);
                textPaint.setFakeBoldText(true);
                // The text box is half the width, rounded up: a width of 101 gives 101 - 50 = 51.
                RectF bounds = new RectF(0, 0, getWidth() - getWidth()/2, getHeight());
                TextFitter textFitter = new TextFitter(text, bounds, textPaint); 
                textPaint.setTextSize(textFitter.findFontSize());
                
                textLayout = new StaticLayout(text, textPaint, getWidth() - getWidth()/2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                canvas.save();
                // Centres the laid-out text. For example, a view 100 wide with a layout 51 wide
                // moves it right by 24 after integer division.
                canvas.translate((getWidth() - textLayout.getWidth())/2, (getHeight() - textLayout.getHeight())/2);
                textLayout.draw(canvas);
                canvas.restore();
                break;
            case STATUS_OUTLINE:
                canvas.drawArc(oval, -90, 360, false, strokePaint);
                textPaint.setColor(0xFFFF0000);
                // Here the fitting height is the view height minus half the width, not the full
                // height as in FILLED.
                RectF bounds1 = new RectF(0, 0, getWidth() - getWidth()/2, getHeight() - getWidth()/2);
                TextFitter textFitter1 = new TextFitter(text, bounds1, textPaint); 
                textPaint.setTextSize(textFitter1.findFontSize());
                
                textLayout = new StaticLayout(text, textPaint, getWidth() - getWidth()/2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                canvas.save();
                canvas.translate((getWidth() - textLayout.getWidth())/2, (getHeight() - textLayout.getHeight())/2);
                textPaint.setFakeBoldText(false);
                textLayout.draw(canvas);
                canvas.restore();
                break;
            case STATUS_PROGRESS:
                canvas.drawArc(oval, -90, 360, false, dashPaint);

                if (progress > 0) {
                    // Drawn over the full dashed ring, starting at 12 o'clock (-90 degrees) and
                    // going clockwise; nothing is drawn at 0 progress.
                    canvas.drawArc(oval, -90, 360*(progress/(float)maxProgress), false, strokePaint);
                    String percent = progress + "%";
                    percentWidth = percentPaint.measureText(percent, 0, percent.length());
                }

                if (this.bitmap != null) {
                    // The bitmap's top-left corner is placed at the corner of the arc box.
                    canvas.drawBitmap(this.bitmap, (centerX - arcRadius), (centerY - arcRadius), bitmapPaint);
                }
                break;
            case STATUS_IMAGE:
                canvas.drawArc(oval, -90, 360, false, dashPaint);
                
                if (this.bitmap != null) {
                    canvas.drawBitmap(this.bitmap, (centerX - arcRadius), (centerY - arcRadius), bitmapPaint);
                }
                break;
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate makes the new arc appear on the next draw.
        invalidate();
    }

    /**
     * Once the view has a width, the bitmap is scaled to match it; for example, view 120 and
     * bitmap 240 give a scale of 0.5. Before layout, when the width is 0, it is kept unscaled.
     */
    public void setmBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() != 0) {
            float scale = (getWidth()*1.0f/this.bitmap.getWidth()*1.0f);
            this.bitmap = BitmapUtil.scaleBitmap(this.bitmap, scale);
        }
    }

    /**
     * Only stores the mode; it shows on the next draw.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
