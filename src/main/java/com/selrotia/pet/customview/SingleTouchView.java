/*
 * Holds one sticker's placement in its own fields: center, angle, zoom, flip and selection, plus
 * bubble data (type, word, font, text rect) that callers read back. onDraw also computes geometry:
 * each frame it rebuilds the image, border and handle rects and turns the handles into rotated hit
 * regions. onTouchEvent then tests those regions. A gesture runs from ACTION_DOWN, which picks a
 * handle mode, through ACTION_MOVE, which drags or zoom-rotates, to ACTION_UP, which toggles,
 * mirrors, or reports delete and release to the listener. The view starts locked, so
 * setTouchable(true) is needed before any gesture.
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
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.TouchViewListener;
import com.selrotia.pet.event.StickerViewEvent;
import com.selrotia.pet.util.ChartletUtils;
import com.selrotia.pet.util.TextFitter;

import de.greenrobot.event.EventBus;

/**
 * Sticker view that draws one bitmap rotated by angle and scaled by zoom around center, with
 * delete, zoom and mirror handles at its corners while selected; a bubble (type 2) also draws its
 * word in its text rect, given in units of a REF_WIDTH wide sticker.
 */
public class SingleTouchView extends View {
    /**
     * Receives onTouched for a delete tap and onReleased at the end of every other gesture; null
     * skips both calls.
     */
    private TouchViewListener parentView;
    /**
     * The previous finger position. Moves compute their step from it, and the consume test at the
     * end of onTouchEvent reads it.
     */
    private PointF lastTouch;
    /**
     * The width the bubble's text rect is expressed in; drawWord scales it by contentWidth /
     * REF_WIDTH.
     */
    private static final float REF_WIDTH = 300f;
    private static final float REF_HEIGHT = 640f;
    private Paint borderPaint;
    private int handleWidth;
    private int handleHeight;
    private int contentWidth;
    private int contentHeight;
    /**
     * In dp, converted to px once in init; at density 3 it is 222 px.
     */
    private static final int HANDLE_SIZE = 74;
    /**
     * Starts true, so touches are refused until setTouchable(true).
     */
    private boolean locked = true;

    /**
     * Several names share a value: DRAG and NONE are 0, ZOOM and SCALE are 1, DELETE and
     * DELETE_ALT are 3, IDLE and IDLE_ALT are 4. Each pair is therefore interchangeable in
     * onTouchEvent's comparisons.
     */
    private static final int MODE_ZOOM = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;
    private static final int MODE_IDLE = 4;
    private static final int MODE_DRAG = 0;
    private static final int MODE_NONE = 0;
    private static final int MODE_SCALE = 1;
    private static final int MODE_DELETE_ALT = 3;
    private static final int MODE_IDLE_ALT = 4;
    private static final int MODE_MIRROR = 5;
    Bitmap deleteIcon, zoomIcon, imageBitmap, mirrorIcon;
    /**
     * Starts true. It controls whether the border and handles are drawn and whether ACTION_DOWN
     * tests the handles.
     */
    boolean selected;

    /**
     * Holds one of the MODE values and returns to idle at the end of every gesture.
     */
    int touchMode;

    /**
     * In view pixels; the image, border and handles are all laid out around this point.
     */
    PointF center;
    /**
     * In degrees, clockwise on screen. It can be negative until getAngle normalises it.
     */
    float angle;
    /**
     * 1 at start. Touch zooming clamps it to 0.5..5; setZoom does not.
     */
    float zoom;
    RectF imageRect;
    /**
     * After a draw, borderRect and the handle rects hold scaled but unrotated view coordinates.
     */
    RectF borderRect;
    RectF deleteRect;
    RectF zoomRect;
    RectF mirrorRect;

    /**
     * Handle hit areas in view coordinates with rotation applied; null until the first draw with a
     * bitmap while selected.
     */
    Region deleteRegion;
    Region zoomRegion;
    Region mirrorRegion;

    boolean flipped = false;

    /**
     * 2 marks a bubble. A bubble draws its word and posts StickerViewEvent when a tap changes its
     * selection.
     */
    private int mType;
    private int level;
    private Long mChartletId;
    private Long mChartletFontId;
    private String mPicture;
    private String word;
    /**
     * Measured from the sticker's top-left in REF_WIDTH units. Only its width, height and vertical
     * centre are used.
     */
    private RectF mAvailableSpaceRect;
    /**
     * When false the bitmap itself is skipped, but imageBitmap must still be set, because
     * everything below is drawn only when it is.
     */
    private boolean hasBg = true;
    private Typeface typeface;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // the word fitted to its rect; rebuilt when the word, the font or the rect changes
    private StaticLayout wordLayout;

    int touchCount = 0;

    public SingleTouchView(Context context) {
        super(context);
        init();
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Matrix matrix = new Matrix();

    /**
     * Runs from every constructor. It reads sizes from AppController's settings, so the app
     * controller must be ready before a sticker is created.
     */
    private void init() {
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
        setEnabled(true);
        // A new sticker starts selected, unrotated and at unit zoom.
        selected = true;
        angle = 0;
        zoom = 1;
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_delete);
        zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_zoom);
        mirrorIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_mirror);
        handleWidth = AppController.getInstance().getAppSettings().dpToPx(HANDLE_SIZE);
        handleHeight = AppController.getInstance().getAppSettings().dpToPx(HANDLE_SIZE);
        // Content is a square whose side is 0.46875 of the screen width; on a 1080 px wide screen
        // that is 506 px.
        contentWidth = (int) (0.46875f * AppController.getInstance().getAppSettings().getScreenWidth());
        contentHeight = contentWidth;
        lastTouch = new PointF();
        // Integer division; with content 506 and handles 222 px this gives center (364, 308).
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
        // Rotate, then scale, both about center, so the image and handle rects below are built
        // unrotated and unscaled; only the image itself is mirrored.
        canvas.rotate(angle, center.x, center.y);
        canvas.scale(zoom, zoom, center.x, center.y);
        // Rebuilt on every draw from center and content size, so changing center only needs an
        // invalidate.
        imageRect = new RectF(center.x - contentWidth / 2, center.y - contentHeight / 2, center.x + contentWidth / 2, center.y + contentHeight / 2);
        // Without a bitmap, nothing is drawn and no rects or regions are rebuilt.
        if (imageBitmap != null) {
            if (hasBg) {
                canvas.save();
                if (flipped) {
                    canvas.scale(-1, 1, center.x, center.y);
                }
                canvas.drawBitmap(imageBitmap, null, imageRect, null);
                canvas.restore();
            }
            // Drawn after the image so the word sits on top; it is never mirrored.
            drawWord(canvas);

            // The same bounds as imageRect, kept as a separate object because scaleRect changes it
            // in place below.
            borderRect = new RectF(center.x - contentWidth / 2 - 0, center.y - contentHeight / 2 - 0, center.x + contentWidth / 2 + 0, center.y + contentHeight / 2 + 0);
            if (selected) {
                // The stroke is drawn on the scaled canvas, so its 5 px width grows and shrinks
                // with zoom.
                canvas.drawRect(borderRect, borderPaint);

                // Handle index 1 is the top-left corner, 4 is bottom-right, 2 is top-right; each
                // handle is centred on its corner.
                deleteRect = getHandleRect(1);
                canvas.drawBitmap(deleteIcon, null, deleteRect, null);

                zoomRect = getHandleRect(4);
                canvas.drawBitmap(zoomIcon, null, zoomRect, null);

                mirrorRect = getHandleRect(2);
                canvas.drawBitmap(mirrorIcon, null, mirrorRect, null);

                // Restore before hit regions are computed, so the rects are back in untransformed
                // view coordinates and need scaleRect and rotatePoint applied by hand.
                canvas.restore();
                // These rects are scaled about center in place, so after this they no longer match
                // what getHandleRect returned.
                scaleRect(deleteRect);
                scaleRect(zoomRect);
                scaleRect(borderRect);
                scaleRect(mirrorRect);
                // Regions are only refreshed while selected; after deselection the last ones stay
                // and onTouchEvent still tests them.
                deleteRegion = rectToRegion(deleteRect, canvas);
                zoomRegion = rectToRegion(zoomRect, canvas);
                mirrorRegion = rectToRegion(mirrorRect, canvas);


            } else {
                canvas.restore();
                // Scaled even when not selected, so the consume test in onTouchEvent matches the
                // drawn size.
                scaleRect(borderRect);
            }


        }

    }

    /**
     * Draws the word centred on the sticker, at the height of the text rect's middle, in the
     * largest size that fits the rect, as ChartletUtils composes it.
     */
    private void drawWord(Canvas canvas) {
        if (mType != 2 || TextUtils.isEmpty(word) || mAvailableSpaceRect == null) {
            return;
        }
        // With a 506 px wide sticker, s is about 1.69, so a text rect 150 units wide becomes about
        // 253 px.
        float s = contentWidth / REF_WIDTH;
        // The layout is cached and rebuilt only after a setter clears it. Content size is fixed
        // after init, so s cannot change under it.
        if (wordLayout == null) {
            RectF space = new RectF(0, 0, mAvailableSpaceRect.width() * s, mAvailableSpaceRect.height() * s);
            textPaint.setTypeface(typeface);
            // TextFitter picks the size for the scaled rect. The layout then wraps to that rect's
            // width and centres each line.
            textPaint.setTextSize(new TextFitter(word, space, textPaint).findFontSize());
            wordLayout = new StaticLayout(word, textPaint, (int) space.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        }
        canvas.save();
        // Runs on onDraw's rotated and scaled canvas, so the text turns and zooms with the
        // sticker. The x of mAvailableSpaceRect is ignored; the word is always centred
        // horizontally.
        canvas.translate(center.x - wordLayout.getWidth() / 2, center.y - contentHeight / 2 + mAvailableSpaceRect.centerY() * s - wordLayout.getHeight() / 2);
        wordLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Scales the rect about center by zoom; with center x 100, left 50 and zoom 2, left becomes 0.
     */
    public void scaleRect(RectF rect){
        // Each edge's distance from center is multiplied by zoom, so the rect must come in
        // unscaled; a second call would scale it again.
        rect.left = center.x - (center.x - rect.left) * zoom;
        rect.top = center.y - (center.y -  rect.top) * zoom;
        rect.right = center.x + (rect.right - center.x) * zoom;
        rect.bottom = center.y + (rect.bottom - center.y) * zoom;
    }

    /**
     * Builds a region for the rect rotated by angle about center, so hit tests follow a rotated
     * handle. The canvas argument is not used.
     */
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

        // zoom is already applied by scaleRect, so rotating the corners here reproduces the canvas
        // transform and lands on the drawn handle.
        arrPoint[0] = rotatePoint(arrPoint[0]);
        arrPoint[1] = rotatePoint(arrPoint[1]);
        arrPoint[2] = rotatePoint(arrPoint[2]);
        arrPoint[3] = rotatePoint(arrPoint[3]);

        p.moveTo(arrPoint[0].x, arrPoint[0].y);
        p.lineTo(arrPoint[1].x, arrPoint[1].y);
        // Corners are joined 0, 1, 3, 2 so the outline goes round the quad and does not cross
        // itself.
        p.lineTo(arrPoint[3].x, arrPoint[3].y);
        p.lineTo(arrPoint[2].x, arrPoint[2].y);
        p.close();

        RectF bound = new RectF();
        p.computeBounds(bound, true);
        Region r = new Region();

        // The clip region is the path's bounds, truncated to int, so pixels lying partly past a
        // fractional edge may fall outside.
        r.setPath(p, new Region((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
        return r;
    }

    /**
     * Standard 2D rotation of point about center by angle degrees, clockwise on screen since y
     * grows downward.
     */
    public PointF rotatePoint(PointF point) {
        PointF result = new PointF();
        // With angle 90 and center (0, 0), point (1, 0) goes to (0, 1), which is below center on
        // screen.
        double rotate = angle * Math.PI / 180;

        result.x = center.x + (point.x - center.x) * (float) Math.cos(rotate) - (point.y - center.y) * (float) Math.sin(rotate);
        result.y = center.y + (point.y - center.y) * (float) Math.cos(rotate) + (float) Math.sin(rotate) * (point.x - center.x);

        return result;
    }

    // 1: top left, 2: top right, 3: bottom left, 4: bottom right
    private RectF getHandleRect(int mode) {
        // Each handle is a handleWidth by handleHeight box centred on a content corner. With
        // center (364, 308), content 506 and handle 222, mode 1 gives (0, -56, 222, 166). An
        // unknown mode yields an empty rect at the origin.
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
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

    public boolean getEditable() {
        return this.selected;
    }

    public void setEditable(boolean select) {
        // Redraws only on a real change; the handles and regions update on that draw.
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
        invalidate();
    }

    public void setImageBitmap(Bitmap bmVal) {
        imageBitmap = bmVal;
        invalidate();
    }


    /**
     * No invalidate here, so the move shows on the next draw.
     */
    public void setCenterPoint(PointF pointF) {
        center.x = pointF.x;
        center.y = pointF.y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap or once locked, touches are refused, so the event passes to views behind.
        if (imageBitmap == null || locked) {
            return false;
        }
        float touchX;
        float touchY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down records the start point. While selected, it checks delete, zoom and mirror
                // in that order, so delete wins where handles overlap. Otherwise the mode stays as
                // it was, which is idle after any finished gesture.
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                if (selected) {
                    // Assumes deleteRegion and zoomRegion exist, which holds only after a draw
                    // with a bitmap while selected.
                    if (deleteRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
                        touchMode = MODE_DELETE_ALT;
                        break;
                    }
                    if (zoomRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
                        // MODE_SCALE equals MODE_ZOOM (both 1), so the move branch treats it as
                        // zoom.
                        touchMode = MODE_SCALE;
                        break;
                    }
                    if (mirrorRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
                        touchMode = MODE_MIRROR;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchCount = 0;
                // MODE_DRAG and MODE_NONE are both 0; drag or zoom gestures end without toggling,
                // any other tap flips selection.
                if (touchMode == MODE_DELETE_ALT && deleteRegion.contains((int) event.getX(), (int) event.getY())) {
                    // A delete tap reports onTouched and returns to idle, with no onReleased and
                    // no selection change. If the finger leaves the delete handle before lifting,
                    // it falls through to the toggle branch.
                    if (parentView != null) {
                        parentView.onTouched(this);
                    }
                    touchMode = MODE_IDLE_ALT;
                    break;
                } else if (touchMode == MODE_MIRROR && mirrorRegion.contains((int) event.getX(), (int) event.getY())) {
                    // A mirror tap flips the image and still reports onReleased below.
                    flipped = !flipped;
                    invalidate();
                } else if (touchMode == MODE_DRAG || touchMode == MODE_ZOOM) {

                } else {
                    selected = !selected;
                    invalidate();
                    // Only a bubble announces its selection change, so the editor can pick up or
                    // drop its word.
                    if (mType == 2) {
                        EventBus.getDefault().post(new StickerViewEvent(this));
                    }
                }
                // The gesture ended on this sticker: the parent makes it the editable one on top.
                if (parentView != null) {
                    parentView.onReleased(this);
                }
                // MODE_IDLE_ALT equals MODE_IDLE (4), the state a later move compares against.
                touchMode = MODE_IDLE_ALT;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                float offsetX = touchX - lastTouch.x;
                float offsetY = touchY - lastTouch.y;
                // Only an idle gesture can become a drag, so a gesture started on a handle stays a
                // zoom, mirror or delete.
                if (touchMode == MODE_IDLE_ALT) {
                    // A move of more than 0.3 px from idle starts a drag.
                    if (Math.abs(offsetX) > 0.3 || Math.abs(offsetY) > 0.3) {
                        touchMode = MODE_DRAG;
                    }
                }
                // Updated on every move, so each offset is the step since the previous event, not
                // since the down point.
                lastTouch.x = touchX;
                lastTouch.y = touchY;
                // drag sticker
                if (touchMode == MODE_DRAG) {
                    // A drag shifts center by the step; all rects follow on the redraw.
                    center.x += offsetX;
                    center.y += offsetY;

                    invalidate();

                } else if (touchMode == MODE_ZOOM) {
                    float r = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    // d is half the content diagonal; for a 506 px square it is about 358 px.
                    float d = (float) Math.sqrt(contentWidth * contentWidth / 4 + contentHeight * contentHeight / 4);
                    // a and b are the finger's distances from center. With d at 358, a finger 358
                    // px away gives zoom 1 and one 716 px away gives zoom 2.
                    float a = Math.abs(center.x - 0 - touchX) - 0;
                    float b = Math.abs(center.y - 0 - touchY) - 0;
                    float l = (float) Math.sqrt(a * a + b * b);
                    // Zoom is the finger's distance from center over the half diagonal, clamped to
                    // 0.5..5.
                    zoom = l / d;
                    if (zoom < 0.5f) {
                        zoom = 0.5f;
                    } else if (zoom > 5f) {
                        zoom = 5f;
                    }
                    // a2 is the corner angle of the content, 45 degrees for a square, added so the
                    // zoom handle stays under the finger as it rotates.
                    float a2 = (float) Math.atan2(contentHeight, contentWidth);
                    float a1 = (center.x - 0) - touchX;
                    float a3 = (float) Math.atan2((center.y - 0) - touchY, a1);
                    // A finger down-right of center at 45 degrees makes both atan2 arguments
                    // negative, giving -135. Adding 45 and 90 yields 0, so the zoom handle resting
                    // at the bottom-right corner means no rotation.
                    angle = (float) (a3 * 180f / Math.PI) + (float) (a2 * 180f / Math.PI);
                    angle += 90;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel returns to idle without toggling selection or calling the listener.
                touchMode = MODE_IDLE_ALT;
                break;
        }

        // Consumes the event only while the last touch lies in the border or a handle region.
        boolean isTouchInner = borderRect != null &&
                (borderRect.contains(lastTouch.x, lastTouch.y) || deleteRegion != null && deleteRegion.contains((int) lastTouch.x, (int) lastTouch.y) || zoomRegion != null && zoomRegion.contains((int) lastTouch.x, (int) lastTouch.y)
                        || mirrorRegion != null && mirrorRegion.contains((int) lastTouch.x, (int) lastTouch.y));
        // Claiming the down event decides whether this view gets the rest of the gesture.
        // borderRect is scaled but not rotated, so on a rotated sticker the body area tested is
        // the unrotated square.
        return isTouchInner;
    }

    public void setAngle(float angleFloat) {
        // Neither setAngle nor setZoom redraws, and setZoom skips the 0.5..5 clamp applied during
        // touch zooming.
        angle = angleFloat;
    }

    public void setZoom(float zoomFloat) {
        zoom = zoomFloat;
    }

    public float getAngle() {
        // Normalises a negative angle into 0..360 on read, and stores the result.
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    public float getZoom() {
        return zoom;
    }

    // In view pixels; callers divide by the photo size.
    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    public void lock() {
        // Sets the same state as setTouchable(false).
        locked = true;
    }

    public void setTouchable(boolean touchable) {
        locked = !touchable;
    }

    public void setIsTurn(boolean isTurn) {
        // No redraw; the flip shows on the next draw.
        flipped = isTurn;
    }

    public boolean getIsTurn() {
        return flipped;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getmType() {
        return mType;
    }

    public Long getmChartletId() {
        return mChartletId;
    }

    public void setmChartletId(Long chartletId) {
        mChartletId = chartletId;
    }

    public Long getmChartletFontId() {
        return mChartletFontId;
    }

    /**
     * Takes the font's typeface once it is downloaded; otherwise the default one is used.
     */
    public void setmChartletFontId(Long fontId) {
        mChartletFontId = fontId;
        typeface = ChartletUtils.typefaceFor(getContext(), fontId);
        // Clearing the layout makes the next draw refit the word with the new typeface; no
        // invalidate is made here.
        wordLayout = null;
    }

    public String getmPicture() {
        return mPicture;
    }

    public void setmPicture(String picture) {
        mPicture = picture;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
        // Clears the cached layout but does not invalidate, so the new word appears on the next
        // redraw.
        wordLayout = null;
    }

    // Only the selected bubble takes text from the editor.
    public boolean isWordEditable() {
        return mType == 2 && selected;
    }

    public RectF getmAvailableSpaceRect() {
        return mAvailableSpaceRect;
    }

    public void setmAvailableSpaceRect(RectF rect) {
        mAvailableSpaceRect = rect;
        // The rect is kept as given. Later changes to that object move the word but do not refit
        // it until a setter clears the layout.
        wordLayout = null;
    }

    public void setHasBg(boolean hasBg) {
        this.hasBg = hasBg;
        invalidate();
    }

}
