/*
 * Draws one bitmap centered on a movable point, rotated by angle and scaled by zoom. The user
 * drags it, taps to toggle selection and, while it is selected, uses one corner handle to rotate
 * and scale it and another to delete it. onDraw rebuilds the image, border and handle rectangles
 * on every frame and turns the handle rectangles into rotated Regions. onTouchEvent hit-tests
 * against those Regions, so the handles respond only after a draw with the view selected. The mode
 * field carries the gesture state from ACTION_DOWN through MOVE to UP, and deletion is reported to
 * the DeleteListener set with setParentView.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

/**
 * A rotatable, draggable, zoomable Imageview
 * 
 */
public class RotatableImageView extends View {

	/**
	 * Passed to AppUtil.getConfigValue to get the text size for textPaint in every constructor.
	 */
	private static final int DEFAULT_PADDING = 30;
	/**
	 * MODE_DRAG and MODE_DRAG_ALT share the value 0, so a test against either matches the same
	 * state; MODE_IDLE is the resting state between gestures.
	 */
	private static final int MODE_DRAG = 0, MODE_DRAG_ALT = 0, MODE_ZOOM = 1, MODE_DELETE = 3, MODE_IDLE = 4;

	private static final float REFERENCE_WIDTH = 300;
	private static final float REFERENCE_HEIGHT = 640;
	/**
	 * Handle and image sizes are pixel values set in init, and setSize can replace the image size;
	 * the text position and size fields are written by setTextMode.
	 */
	private int handleWidth, handleHeight, imageWidth, imageHeight, textX, textY, textWidth, textHeight;

	private Context context;
	private Paint borderPaint, textPaint;
	Bitmap image, deleteIcon, zoomIcon;
	boolean selected, enabled;
	int mode;
	/**
	 * center is the pivot for rotation and scaling and the point every rectangle is laid out
	 * around.
	 */
	PointF center, scratchPoint;
	/**
	 * angle is in degrees, as Canvas.rotate expects. Handle drags clamp zoom to 0.5..5, but
	 * setZoom stores any value.
	 */
	float angle, zoom;
	/**
	 * Rebuilt in onDraw; deleteRect and zoomRect stay null until the view has been drawn while
	 * selected.
	 */
	RectF imageRect, borderRect, deleteRect, zoomRect;
	/**
	 * Hit areas in view coordinates after zoom and rotation. ACTION_DOWN reads them whenever
	 * selected is true, so a selected draw must have built them first.
	 */
	Region deleteRegion, zoomRegion;
	private PointF lastTouch;
	int tapCount = 0;
	private DeleteListener deleteListener;
	private boolean textMode = false;
	private String text = "test";
	/**
	 * Set by freeze(). Once it is true, onTouchEvent ignores every touch and returns false, and
	 * nothing in this class clears it.
	 */
	private boolean frozen = false;

	/**
	 * All three constructors build the same white 5-px stroke border paint and black text paint,
	 * then call init().
	 */
	public RotatableImageView(Context context) {
		super(context);
		this.context = context;
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5.0f);
		textPaint = new Paint();
		textPaint.setColor(0xFF000000);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setTextSize(AppUtil.getConfigValue(DEFAULT_PADDING));
		init();
	}

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5.0f);
		textPaint = new Paint();
		textPaint.setColor(0xFF000000);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setTextSize(AppUtil.getConfigValue(DEFAULT_PADDING));
		init();
	}

	public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5.0f);
		textPaint = new Paint();
		textPaint.setColor(0xFF000000);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setTextSize(AppUtil.getConfigValue(DEFAULT_PADDING));
		init();
	}

	/**
	 * Resets selection, angle and zoom, decodes both handle icons, and sizes the image as a square
	 * 0.46875 of the screen width. Example: on a 1080-px-wide screen, imageWidth and imageHeight
	 * are both 506 (506.25 truncated).
	 */
	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
		setEnabled(true);
		selected = false;
		angle = 0;
		zoom = 1;
		deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_delete);
		zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.edit_charlet_zoom);
		handleWidth = AppController.getInstance().getAppSettings().dpToPx(60);
		handleHeight = AppController.getInstance().getAppSettings().dpToPx(60);
		imageWidth = (int) (AppController.getInstance().getAppSettings().getScreenWidth() * 0.46875f);
		AppController.getInstance().getAppSettings().getScreenWidth();
		imageHeight = (int) (imageWidth);
		lastTouch = new PointF();
		// Integer division sets the start point. Example: with handleWidth 180 and imageWidth 506,
		// x is (180 + 506) / 2 = 343, and y is (506 + 90) / 2 = 298.
		center = new PointF((handleWidth + imageWidth + 0) / 2,
				(imageHeight + handleHeight / 2 + 0) / 2);
		mode = MODE_IDLE;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Rotates and scales the canvas about center and draws the bitmap into an untransformed
	 * imageRect. When selected, it adds the border and the two handles at the bottom corners. The
	 * handle rectangles are then scaled by zoom in plain coordinates and rotated into Regions, so
	 * the hit areas match what the transformed canvas drew.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.rotate(angle, center.x, center.y);
		canvas.scale(zoom, zoom, center.x, center.y);

		// imageRect is in unrotated, unscaled coordinates; the canvas transform maps it to the
		// quad that appears on screen.
		imageRect = new RectF(center.x - imageWidth / 2, center.y - imageHeight / 2, center.x
				+ imageWidth / 2, center.y + imageHeight / 2);
		if (image != null) {
			canvas.drawBitmap(image, null, imageRect, null);
			float left = center.x - imageWidth / 2 - 0;
			float top = center.y - imageHeight / 2 - 0;
			float bottom = center.y + imageHeight / 2 + 0;
			float right = center.x + imageWidth / 2 + 0;

			borderRect = new RectF(left, top, right, bottom);
			if (selected) {
				canvas.drawRect(borderRect, borderPaint);
				// The delete handle is a handleWidth by handleHeight square centered on the
				// image's bottom-left corner.
				left = center.x - imageWidth / 2 - 0 - handleWidth / 2;
				top = center.y + imageHeight / 2 + 0 - handleHeight / 2;
				bottom = center.y + imageHeight / 2 + 0 + handleHeight / 2;
				right = center.x - imageWidth / 2 - 0 + handleWidth / 2;
				deleteRect = new RectF(left, top, right, bottom);
				canvas.drawBitmap(deleteIcon, null, deleteRect, null);

				// Draw the zoom 'handle'
				left = center.x + imageWidth / 2 + 0 - handleWidth / 2;
				// The zoom handle is the same size, centered on the image's bottom-right corner.
				top = center.y + imageHeight / 2 + 0 - handleHeight / 2;
				bottom = center.y + imageHeight / 2 + 0 + handleHeight / 2;
				right = center.x + imageWidth / 2 + 0 + handleWidth / 2;
				zoomRect = new RectF(left, top, right, bottom);
				// In text mode the zoom icon is not drawn, but zoomRect and zoomRegion are still
				// built.
				if (!textMode)
					canvas.drawBitmap(zoomIcon, null, zoomRect, null);
				// Restoring here means the rectangle math that follows is in plain view
				// coordinates, not in the rotated canvas space.
				canvas.restore();
				// Canvas.scale moved where the handles appear but did not change these RectF
				// values, so they are scaled here to match; toRegion applies the rotation.
				scaleRect(deleteRect);
				scaleRect(zoomRect);
				deleteRegion = toRegion(deleteRect, canvas);
				zoomRegion = toRegion(zoomRect, canvas);
			}
			// borderRect is scaled but not rotated, so the contains() test in onTouchEvent checks
			// an axis-aligned box.
			scaleRect(borderRect);
		}
	}

	/**
	 * Scales a rectangle in place about center by zoom. Example: center.x 300, left 200 and zoom 2
	 * give left = 300 - 100 * 2 = 100.
	 */
	public void scaleRect(RectF rect) {
		rect.left = center.x - (center.x - rect.left) * zoom;
		rect.top = center.y - (center.y - rect.top) * zoom;
		rect.right = center.x + (rect.right - center.x) * zoom;
		rect.bottom = center.y + (rect.bottom - center.y) * zoom;
	}

	/**
	 * Rotates the rectangle's four corners about center and fills a Region with the resulting
	 * quad. The quad's integer bounding box serves as the clip.
	 */
	public Region toRegion(RectF rect, Canvas canvas) {
		Path path = new Path();
		PointF[] tmp = { new PointF(), new PointF(), new PointF(), new PointF() };
		tmp[0].x = rect.left;
		tmp[0].y = rect.top;
		tmp[1].x = rect.right;
		tmp[1].y = rect.top;
		tmp[2].x = rect.left;
		tmp[2].y = rect.bottom;
		tmp[3].x = rect.right;
		tmp[3].y = rect.bottom;
		tmp[0] = rotatePoint(tmp[0]);
		tmp[1] = rotatePoint(tmp[1]);
		tmp[2] = rotatePoint(tmp[2]);
		tmp[3] = rotatePoint(tmp[3]);
		path.moveTo(tmp[0].x, tmp[0].y);
		path.lineTo(tmp[1].x, tmp[1].y);
		// Corner 3 comes before corner 2, so the outline runs around the rectangle instead of
		// crossing itself.
		path.lineTo(tmp[3].x, tmp[3].y);
		path.lineTo(tmp[2].x, tmp[2].y);
		path.close();
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		Region region = new Region();
		// Region.setPath needs a clip region; the path's bounds, truncated to ints, keep nearly
		// the whole quad inside it.
		region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
				(int) bounds.bottom));
		return region;
	}

	/**
	 * Rotates pt about center by angle degrees and returns a new point. Example: center (0,0),
	 * angle 90 and pt (1,0) give about (0,1), which matches Canvas.rotate turning clockwise on
	 * screen because y grows downward.
	 */
	public PointF rotatePoint(PointF pt) {
		PointF tmp = new PointF();
		double theta = (double) angle * Math.PI / 180d;
		tmp.x = center.x + (pt.x - center.x) * (float) Math.cos(theta) - (pt.y - center.y)
				* (float) Math.sin(theta);
		tmp.y = center.y + (pt.y - center.y) * (float) Math.cos(theta) + (float) Math.sin(theta)
				* (pt.x - center.x);
		return tmp;
	}

	public boolean isImageSelected() {
		return selected;
	}

	/**
	 * Redraws only when the state changes; that redraw is what builds the handle Regions the touch
	 * code depends on.
	 */
	public void setSelect(boolean select) {
		if (selected != select) {
			selected = select;
			if (select) {
				invalidate();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Sets the listener told when the delete handle is tapped. It must be set before a selected
	 * view can receive a delete tap.
	 */
	public void setParentView(DeleteListener view) {
		this.deleteListener = view;
	}

	/**
	 * Does not invalidate; the new bitmap appears on the next redraw. The same holds for
	 * setImageBitmap, setPosition, setSize, setAngle and setZoom.
	 */
	public void setImageResource(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setImageBitmap(Bitmap bitmap) {
		image = bitmap;
	}

	public void setPosition(PointF point) {
		center.x = point.x;
		center.y = point.y;
	}

	public void setSize(int x, int y) {
		imageWidth = x;
		imageHeight = y;
	}

	/**
	 * Returns true only when the last press or move point falls inside the border box or one of
	 * the handle Regions, so other touches pass to views behind. With no image, or when frozen, it
	 * returns false at once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hostProcessed = false;
		if (image != null && !frozen) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouch.x = event.getX();
				lastTouch.y = event.getY();

				// On a selected image, a press on the delete handle arms deletion and a press on
				// the zoom handle arms rotate-and-scale. Otherwise mode stays idle until the
				// finger moves.
				if (selected) {
					if (deleteRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
						mode = MODE_DELETE;
						break;
					} else if (zoomRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
						mode = MODE_ZOOM;
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float touchX = event.getX();
				float touchY = event.getY();
				float delx = touchX - lastTouch.x;
				float dely = touchY - lastTouch.y;

				// A move of more than 0.3 px from idle starts a drag; presses that began on a
				// handle keep their mode.
				if (mode == MODE_IDLE && (Math.abs(delx) > 0.3 || Math.abs(dely) > 0.3)) {
					mode = MODE_DRAG;
				}
				// lastTouch advances before the mode checks, so each drag delta is measured from
				// the previous event, not from the press.
				lastTouch.x = touchX;
				lastTouch.y = touchY;
				if (mode == MODE_DRAG) {
					center.x += delx;
					center.y += dely;
					invalidate();
				}
				// Check if we are in zoom mode
				else if (mode == MODE_ZOOM) {
					if (!textMode) {
						float dist = (float) Math.sqrt(delx * delx + dely * dely);
						float diag = (float) Math.sqrt(imageWidth * imageWidth / 4 + imageHeight
								* imageHeight / 4);
						// Scale is the touch's distance from center divided by the half-diagonal.
						// Example: a 400x400 image has diag = sqrt(40000 + 40000) ≈ 282.8, so a
						// touch 200 px right of and 200 px below center gives zoom 1.
						float tmpx = Math.abs(center.x - touchX) - 0;
						float tmpy = Math.abs(center.y - touchY) - 0;
						dist = (float) Math.sqrt(tmpx * tmpx + tmpy * tmpy);
						zoom = dist / diag;
						// Clamping to 0.5..5 keeps the image from collapsing or growing without
						// limit.
						if (zoom < 0.5)
							zoom = 0.5f;
						else if (zoom > 5)
							zoom = 5f;
						// angle1 is the corner's angle within the image. Adding it and 90 to the
						// direction from the touch to center makes the bottom-right handle follow
						// the finger. Example: a square gives 45°, and a touch down and to the
						// right at 45° gives angle2 -135°, so angle = -135 + 45 + 90 = 0.
						float angle1 = (float) Math.atan2(imageHeight, imageWidth);
						float angle2 = (float) Math.atan2(center.y - touchY, center.x - touchX);
						angle = (float) (angle2 * 180 / Math.PI) + (float) (angle1 * 180 / Math.PI);
						angle += 90;
						// Update the image display
						invalidate();
						break;
					}
					// In text mode the zoom handle does not consume the event
					return hostProcessed;
				}
				break;
			case MotionEvent.ACTION_UP:
				tapCount = 0;
				// Deletion fires only if the finger is still on the delete handle at release.
				if (mode == MODE_DELETE
						&& deleteRegion.contains((int) event.getX(), (int) event.getY())) {
					deleteListener.onDelete(this);
				} else if ((mode == MODE_DRAG || mode == MODE_ZOOM)) {
					// dragging or zooming keeps the current selection
				} else {
					// A release with no drag or zoom counts as a tap and toggles selection, which
					// redraws with or without the handles.
					selected = !selected;
					invalidate();
				}
				// Every release returns to idle, so the next press starts fresh.
				mode = MODE_IDLE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mode = MODE_IDLE;
				break;
			}
			// ACTION_UP does not update lastTouch, so a release is judged by the last DOWN or MOVE
			// point.
			if (borderRect != null)
				if (borderRect.contains(lastTouch.x, lastTouch.y)) {
					hostProcessed = true;
				} else if (deleteRegion != null
						&& deleteRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
					hostProcessed = true;
				} else if (zoomRegion != null
						&& zoomRegion.contains((int) lastTouch.x, (int) lastTouch.y)) {
					hostProcessed = true;
				}
		}
		return hostProcessed;
	}

	public void setAngle(float ang) {
		angle = ang;

	}

	public void setZoom(float zoomin) {
		zoom = zoomin;

	}

	/**
	 * Turns on text mode and stores the text and its geometry. Within this class, text mode only
	 * hides the zoom icon and stops zoom-handle drags from rotating or scaling.
	 */
	public void setTextMode(String key, int x, int y, int size, int width) {
		textMode = true;
		text = key;
		textX = x;
		textY = y;
		textWidth = size;
		textHeight = width;
	}

	public void setIsTextMode(boolean istextmode) {
		textMode = istextmode;

	}

	/**
	 * Adds 360 once to a negative angle and stores it back. Example: -30 becomes 330, while -400
	 * becomes -40.
	 */
	public float getAngle() {
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * Reports center divided by AppUtil.getConfigValue(720) rather than raw pixels; getCenterY
	 * uses the same divisor.
	 */
	public float getCenterX() {
		return center.x / AppUtil.getConfigValue(720);
	}

	public float getCenterY() {
		return center.y / AppUtil.getConfigValue(720);
	}

	public void freeze() {
		frozen = true;
	}

	/**
	 * Called from onTouchEvent with this view when a press and its release both land on the delete
	 * handle.
	 */
	public interface DeleteListener {
		void onDelete(RotatableImageView image);
	}

}
