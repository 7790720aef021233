// Stand-in for SwipeBackLayout's layout: it wraps the activity's decor content; a drag that starts
// within 20dp of the left edge moves the content with the finger, and released past 30% of the
// width it closes the activity (else the content springs back).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private static final float SCROLL_THRESHOLD = 0.3f;
    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        // The content jumps off-screen and the activity finishes at once, where the library
        // animates the slide before finishing.
        content.setTranslationX(getWidth());
        activity.finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event);
    }

    private boolean track(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = enabled && content != null && event.getX() < edgeSize;
            dragging = false;
            downX = event.getX();
            return tracking;
        }
        if (!tracking) {
            return false;
        }
        float dx = Math.max(0, event.getX() - downX);
        if (action == MotionEvent.ACTION_MOVE) {
            dragging |= dx > touchSlop;
            if (dragging) {
                content.setTranslationX(dx);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            if (dragging && action == MotionEvent.ACTION_UP && dx > getWidth() * SCROLL_THRESHOLD) {
                scrollToFinishActivity();
            } else {
                // The content snaps straight back to zero with no animation, where the library
                // settles it smoothly.
                content.setTranslationX(0);
            }
        }
        return true;
    }
}
