/*
 * Draws a crop guide over whatever sits beneath it: the view is shaded with translucent black
 * except for a window, which gets a light outline and two horizontal and two vertical guide lines.
 * The window spans from horizontalPadding to the width minus horizontalPadding across, and from
 * topOffset to topOffset plus cropHeight down. cropHeight is read once at construction from the
 * app settings' screen width, so the window is as tall as the screen is wide. setHorizontalPadding
 * is the only setter, and its value takes effect at the next onDraw.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selrotia.pet.AppController;

public class CropOverlayView extends View {
    private Paint paint;
    private int gridColor = Color.parseColor("#AAFFFFFF");
    private int horizontalPadding;
    private int cropHeight;
    private int topInset = 0;
    private int topOffset;
    private int strokeWidth = 1;
    private int gridGap;
    private int innerWidth;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 1 dp stroke becomes device pixels, e.g. 3
        // px at density 3.
        this.strokeWidth = (int) TypedValue.applyDimension(1, (float) this.strokeWidth, getResources().getDisplayMetrics());
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        // With no settings object, cropHeight stays 0, so the window collapses and the whole view
        // below topOffset is shaded.
        if (AppController.getInstance().getAppSettings() != null) {
            cropHeight = (int) AppController.getInstance().getAppSettings().getScreenWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.innerWidth = getWidth() - (this.horizontalPadding * 2);
        // topInset is in dp and is 0 here, so the window starts at the view's top edge.
        this.topOffset = (int) TypedValue.applyDimension(1, (float) this.topInset, getResources().getDisplayMetrics());
        // setup màu cho nền
        this.paint.setColor(Color.parseColor("#aa000000"));
        this.paint.setStyle(Style.FILL);
        // vẽ nền xung quanh, chỗ màu đen
        canvas.drawRect((float) 0, (float) 0, (float) this.horizontalPadding, (float) getHeight(), this.paint);

        canvas.drawRect((float) (getWidth() - this.horizontalPadding), (float) 0, (float) getWidth(), (float) getHeight(), this.paint);

        canvas.drawRect((float) this.horizontalPadding, (float) 0, (float) (getWidth() - this.horizontalPadding), (float) this.topOffset, this.paint);
        canvas.drawRect((float) this.horizontalPadding, (float) (this.topOffset + this.cropHeight), (float) (getWidth() - this.horizontalPadding), (float) getHeight(), this.paint);

        this.paint.setColor(this.gridColor);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        this.paint.setStyle(Style.STROKE);
        canvas.drawRect((float) this.horizontalPadding, (float) this.topOffset, (float) (getWidth() - this.horizontalPadding), (float) (this.topOffset + this.cropHeight), this.paint);

        // vẽ line
        canvas.drawLine((float) 0, (float) ((this.cropHeight / 3) + this.topOffset), (float) getWidth(), (float) ((this.cropHeight / 3) + this.topOffset), this.paint);
        canvas.drawLine((float) 0, (float) (((this.cropHeight * 2) / 3) + this.topOffset), (float) getWidth(), (float) (((this.cropHeight * 2) / 3) + this.topOffset), this.paint);
        // Vertical lines sit at thirds of the whole view width, not of the padded window, and span
        // only the window's height.
        canvas.drawLine((float) (getWidth() / 3), (float) (this.topOffset + 0), (float) (getWidth() / 3), (float) (this.cropHeight + this.topOffset), this.paint);
        canvas.drawLine((float) ((getWidth() * 2) / 3), (float) (this.topOffset + 0), (float) ((getWidth() * 2) / 3), (float) (this.cropHeight + this.topOffset), this.paint);
    }

    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
    }
}
