/*
 * Keeps the image's placement in one Matrix. onLayout sets a centre-crop into the frame once per
 * drawable. Pinches scale the image about their focus, between initScale and four times that, and
 * drags move it with the fingers' centroid. After each change, applyMatrix pushes the image back
 * so no edge enters the frame. clip() renders the whole view into a bitmap and cuts out the frame
 * square.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that the user pinches and drags over the crop frame: the square between the horizontal
 * paddings at the top of the view, where CropOverlayView draws it. The image always covers the
 * frame; clip() returns the frame's content.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer for reading the matrix; only the x scale is used, since scaling is always
     * uniform.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    /**
     * Cleared for each new drawable, so the centre-crop is redone at the next layout.
     */
    private boolean initialized;
    private float initScale = 1f;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // Example: initScale 1.2 limits the scale to between 1.2 and 4.8. The ratio target
                // / scale then turns that absolute limit into a relative postScale.
                float target = Math.max(initScale, Math.min(initScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initialized = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        if (!initialized && drawable != null && getWidth() > 0) {
            // Centre-crop the image into the frame.
            int side = frameSide();
            // The larger ratio makes the short side fill the frame. Example: a 1000 x 500 image in
            // a 600 px frame gives max(0.6, 1.2) = 1.2, so it becomes 1200 x 600, shifted 300 px
            // left of the padding and not shifted vertically.
            initScale = Math.max((float) side / drawable.getIntrinsicWidth(), (float) side / drawable.getIntrinsicHeight());
            matrix.setScale(initScale, initScale);
            matrix.postTranslate(horizontalPadding + (side - drawable.getIntrinsicWidth() * initScale) / 2,
                    (side - drawable.getIntrinsicHeight() * initScale) / 2);
            setImageMatrix(matrix);
            initialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        // Averages all pointers, so one finger and a pinch both drag by the centroid.
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // A finger more or less moves the centroid: start the drag again from there.
        if (count != lastPointerCount) {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }
        // Always consumes the event so that the later events of the gesture keep arriving.
        return true;
    }

    /**
     * Shifts the image back where it would uncover part of the frame, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        float right = horizontalPadding + frameSide();
        // Only one side is corrected. The scale never falls below initScale, so the image is at
        // least as large as the frame and a gap can open on only one side at a time.
        float dx = image.left > horizontalPadding ? horizontalPadding - image.left : image.right < right ? right - image.right : 0;
        // The frame starts at the view's top, so the vertical limits are 0 and frameSide().
        float dy = image.top > 0 ? -image.top : image.bottom < frameSide() ? frameSide() - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private int frameSide() {
        return getWidth() - 2 * horizontalPadding;
    }

    public Bitmap clip() {
        // Drawing the whole view captures the image as shown, matrix included; the crop then takes
        // the square starting at (horizontalPadding, 0).
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, horizontalPadding, 0, frameSide(), frameSide());
    }
}
