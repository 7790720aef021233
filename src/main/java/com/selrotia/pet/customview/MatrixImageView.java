/*
 * Shows one bitmap through a Matrix and lets the user move it with one finger and scale and rotate
 * it with two. When a finger goes down, the current matrix is copied into savedMatrix. Each later
 * move rebuilds tempMatrix from that snapshot and copies it into matrix, which both onDraw and
 * renderToBitmap draw with. Separately, center, angle and zoom hold a placement that changes only
 * through setPosition, setAngle and setZoom; scaleRect, rotatePoint, rectToRegion and
 * getHandleRect build handle and hit geometry from them, and touch gestures leave them unchanged.
 * After lock, touch handling stays off, since nothing here clears it.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.TouchViewListener;

public class MatrixImageView extends View {
    private static final int DEFAULT_MODE = 0;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;
    private static final int STATE_FIVE = 5;
    private TouchViewListener parentView;
    private PointF midPoint;
    private static final float REF_WIDTH = 300f;
    private static final float REF_HEIGHT = 640f;
    private Paint borderPaint;
    private int handleWidth;
    private int handleHeight;
    private int contentWidth;
    private int contentHeight;
    /**
     * HANDLE_SIZE is in dp; init converts it to pixels for both handle sides.
     */
    private static final int HANDLE_SIZE = 74;
    private boolean locked = false;

    private static final int MODE_ZOOM = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;
    private static final int MODE_IDLE = 4;

    private static final int MODE_NONE = 0;

    private static final int MODE_DRAG = 1;

    private static final int MODE_POINTER = 2;

    /**
     * The delete, zoom and mirror icons are decoded in init; imageBitmap is the picture being
     * drawn and must be set before the first draw.
     */
    Bitmap deleteIcon, zoomIcon, imageBitmap, mirrorIcon;
    boolean selected;

    int touchMode;

    PointF center;
    float angle;
    float zoom;
    RectF imageRect;
    RectF borderRect;
    RectF deleteRect;
    RectF zoomRect;
    RectF mirrorRect;

    Region deleteRegion;
    Region zoomRegion;
    Region mirrorRegion;

    boolean flipped = true;

    int touchCount = 0;

    public MatrixImageView(Context context) {
        super(context);
        init();
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * matrix is what gets drawn; savedMatrix holds it as it was when the current gesture began;
     * tempMatrix is the candidate built on each move before it is copied into matrix.
     */
    private Matrix matrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private void init() {
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
        setEnabled(true);
        selected = true;
        angle = 0;
        zoom = 1;
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_delete);
        zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_zoom);
        mirrorIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_mirror);
        handleWidth = AppController.getInstance().getAppSettings().dpToPx(HANDLE_SIZE);
        handleHeight = AppController.getInstance().getAppSettings().dpToPx(HANDLE_SIZE);
        // contentWidth is a fixed fraction of the screen width, truncated to an int, and the
        // content box is square.
        contentWidth = (int) (0.46875f * AppController.getInstance().getAppSettings().getScreenWidth());
        contentHeight = contentWidth;
        midPoint = new PointF();
        // Integer arithmetic sets the starting center, e.g. contentWidth 506 and handle sides of
        // 222 px give ((506 + 222) / 2, (506 + 111) / 2) = (364, 308).
        center = new PointF((contentWidth + 0 + handleWidth) / 2, (contentHeight + handleHeight / 2 + 0) / 2);
        touchMode = MODE_IDLE;
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The matrix alone decides the bitmap's position, scale and rotation on screen.
        canvas.drawBitmap(imageBitmap, matrix, null);
        canvas.restore();
    }

    /**
     * Moves each edge toward or away from center by the factor zoom, changing the rect in place,
     * e.g. center x 100, left 80, right 120 and zoom 2 give left 60 and right 140.
     */
    public void scaleRect(RectF rect) {
        rect.left = center.x - (center.x - rect.left) * zoom;
        rect.top = center.y - (center.y - rect.top) * zoom;
        rect.right = center.x + (rect.right - center.x) * zoom;
        rect.bottom = center.y + (rect.bottom - center.y) * zoom;
    }

    public Region rectToRegion(RectF rect, Canvas canvas) {
        Path p = new Path();
        PointF[] arrPoint = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
        // tạo ra 4 điểm
        arrPoint[0].x = rect.left;
        arrPoint[0].y = rect.top;
        arrPoint[1].x = rect.right;
        arrPoint[1].y = rect.top;
        arrPoint[2].x = rect.left;
        arrPoint[2].y = rect.bottom;
        arrPoint[3].x = rect.right;
        arrPoint[3].y = rect.bottom;

        // Each corner is turned about center by angle, so the region follows a rotated box.
        arrPoint[0] = rotatePoint(arrPoint[0]);
        arrPoint[1] = rotatePoint(arrPoint[1]);
        arrPoint[2] = rotatePoint(arrPoint[2]);
        arrPoint[3] = rotatePoint(arrPoint[3]);

        // The corners are stored as top-left, top-right, bottom-left, bottom-right, so the path
        // visits 0, 1, 3, 2 to trace the outline without crossing itself.
        p.moveTo(arrPoint[0].x, arrPoint[0].y);
        p.lineTo(arrPoint[1].x, arrPoint[1].y);
        p.lineTo(arrPoint[3].x, arrPoint[3].y);
        p.lineTo(arrPoint[2].x, arrPoint[2].y);
        p.close();

        RectF bound = new RectF();
        p.computeBounds(bound, true);
        Region r = new Region();

        // The clip is the path's bounds truncated to ints, so the result is the rotated
        // quadrilateral as a pixel region.
        r.setPath(p, new Region((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
        return r;
    }

    public PointF rotatePoint(PointF point) {
        PointF result = new PointF();
        // This is the standard 2D rotation about center in degrees; because screen y grows
        // downward, positive angles turn clockwise on screen, e.g. center (0, 0), point (10, 0)
        // and angle 90 give about (0, 10).
        double rotate = angle * Math.PI / 180;

        result.x = center.x + (point.x - center.x) * (float) Math.cos(rotate) - (point.y - center.y) * (float) Math.sin(rotate);
        result.y = center.y + (point.y - center.y) * (float) Math.cos(rotate) + (float) Math.sin(rotate) * (point.x - center.x);

        return result;
    }

    // 1: top left, 2: top right, 3: bottom left, 4: bottom right
    private RectF getHandleRect(int mode) {
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        // Each handle is a handleWidth by handleHeight box centred on one corner of the content
        // box around center, ignoring angle and zoom. Halves use integer division, and any other
        // mode returns the empty rect (0, 0, 0, 0).
        switch (mode) {
            case 1:
                x1 = center.x - contentWidth / 2 - 0 - handleWidth / 2;
                y1 = center.y - contentHeight / 2 - 0 - handleHeight / 2;
                x2 = center.x - contentWidth / 2 - 0 + handleWidth / 2;
                y2 = center.y - contentHeight / 2 + 0 + handleHeight / 2;
                break;
            case 2:
                x1 = center.x + contentWidth / 2 + 0 - handleWidth / 2;
                y1 = center.y - contentHeight / 2 - 0 - handleHeight / 2;
                x2 = center.x + contentWidth / 2 + 0 + handleWidth / 2;
                y2 = center.y - contentHeight / 2 + 0 + handleHeight / 2;
                break;
            case 3:
                x1 = center.x - contentWidth / 2 - 0 - handleWidth / 2;
                y1 = center.y + contentHeight / 2 + 0 - handleHeight / 2;
                x2 = center.x - contentWidth / 2 - 0 + handleWidth / 2;
                y2 = center.y + contentHeight / 2 + 0 + handleHeight / 2;
                break;
            case 4:
                x1 = center.x + contentWidth / 2 + 0 - handleWidth / 2;
                y1 = center.y + contentHeight / 2 + 0 - handleHeight / 2;
                x2 = center.x + contentWidth / 2 + 0 + handleWidth / 2;
                y2 = center.y + contentHeight / 2 + 0 + handleHeight / 2;
                break;
        }

        return new RectF(x1, y1, x2, y2);
    }

    public boolean isSelect() {
        return this.selected;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setSelect(boolean select) {
        if (this.selected != select) {
            this.selected = select;
            if (this.selected) {
                invalidate();
            } else {
                invalidate();
            }
        }
    }

    public void setParentView(TouchViewListener parent) {
        this.parentView = parent;
    }

    public void setImageResource(int resId) {
        imageBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setImageBitmap(Bitmap bmVal) {
        imageBitmap = bmVal;
    }


    /**
     * Moves only the placement used by the handle geometry; the drawn matrix is not touched.
     */
    public void setPosition(PointF pointF) {
        center.x = pointF.x;
        center.y = pointF.y;
    }

    /**
     * pointerMode becomes MODE_DRAG after one finger goes down, MODE_POINTER after a second, and
     * MODE_NONE once any finger lifts.
     */
    private int pointerMode = MODE_NONE;
    private float downX = 0;
    private float downY = 0;

    private float startScale = 1;
    private PointF startMid = new PointF();
    private PointF lastTouch = new PointF();
    private float startAngle = 0;

    private boolean blocked = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to other views when there is nothing to move or after
        // lock.
        if (imageBitmap == null || locked) {
            return false;
        }
        // The mask drops the pointer index, so a secondary pointer gives ACTION_POINTER_DOWN and _UP.
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                pointerMode = MODE_DRAG;
                downX = event.getX();
                downY = event.getY();
                // The snapshot makes drag offsets apply to the pose at touch-down, instead of
                // adding up across move events.
                this.savedMatrix.set(this.matrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerMode == MODE_POINTER) {
                    // Starting from the snapshot each time makes scale and rotation relative to
                    // the two-finger start, e.g. fingers 200 px apart at the start and 300 px now
                    // give a scale of 1.5.
                    this.tempMatrix.set(this.savedMatrix);
                    float f = getRotation(event) - this.startAngle;
                    float f2 = getSpacing(event) / this.startScale;
                    this.tempMatrix.postScale(f2, f2, this.midPoint.x, this.midPoint.y);
                    // Scaling and rotation share the midpoint captured at pointer-down, so the
                    // pivot stays fixed while the fingers move.
                    this.tempMatrix.postRotate(f, this.midPoint.x, this.midPoint.y);
                    this.blocked = isOutOfBounds();
                    if (!this.blocked) {
                        this.matrix.set(this.tempMatrix);
                        invalidate();
                        return true;
                    }
                } else if (pointerMode == MODE_DRAG) {
                    this.tempMatrix.set(this.savedMatrix);
                    // The translation is the total finger offset since ACTION_DOWN.
                    this.tempMatrix.postTranslate(event.getX() - this.downX, event.getY() - this.downY);
                    this.blocked = isOutOfBounds();
                    this.blocked = isOutOfBounds();
                    if (!this.blocked) {
                        this.matrix.set(this.tempMatrix);
                        invalidate();
                        return true;
                    }
                }
                break;
            // Lifting any finger ends the gesture until a new down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pointerMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.pointerMode = MODE_POINTER;
                // startScale holds the finger spacing in pixels, not a scale, and later moves
                // divide by it.
                this.startScale = getSpacing(event);
                this.startAngle = getRotation(event);
                this.savedMatrix.set(this.matrix);
                // midPoint is filled here, before any pointer move uses it as the pivot.
                midpoint(this.midPoint, event);
                break;
        }
        return true;
    }

    private boolean isOutOfBounds() {
        return false;
    }

    /**
     * Only pointers 0 and 1 are read, so a third finger does not affect spacing, midpoint or
     * rotation.
     */
    private float getSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return FloatMath.sqrt((x * x) + (y * y));
    }

    private void midpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    private float getRotation(MotionEvent motionEvent) {
        // Gives the angle in degrees of the vector from pointer 1 to pointer 0, between -180 and
        // 180. A jump of 360 across that boundary rotates to the same matrix.
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    // ========================================
    // Public API
    // ========================================

    public Bitmap renderToBitmap() {
        // The output is a contentWidth by contentHeight ARGB_8888 bitmap, so transparency is kept
        // and anything the matrix places outside that square at the view's origin is cut off.
        Bitmap out = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        // vẽ ảnh đã transform
        canvas.drawBitmap(imageBitmap, matrix, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return out;
    }

    public void setAngle(float angleFloat) {
        angle = angleFloat;
    }

    public void setZoom(float zoomFloat) {
        zoom = zoomFloat;
    }

    public float getAngle() {
        // Folds a negative angle into positive range by adding 360 once and stores the result,
        // e.g. -30 becomes 330.
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    public float getZoom() {
        return zoom;
    }

    public float getCenterX() {
        // Both coordinates are divided by the screen width, e.g. a center of (540, 810) on a 1080
        // px wide screen gives 0.5 and 0.75.
        return center.x / AppController.getInstance().getAppSettings().getScreenWidth();
    }

    public float getCenterY() {
        return center.y / AppController.getInstance().getAppSettings().getScreenWidth();
    }

    public void lock() {
        locked = true;
    }

}
