/*
 * Tile that shows a titled picture loaded from a URL, an optional count label and a lock badge.
 * initViews inflates the layout, sets the picture frame to a 160dp square and finds the child
 * views. The XML constructor reads title, URL, count and lock flag from attributes and draws them
 * straight away. The m-prefixed setters only store values, so refreshViews must be called
 * afterwards to show them.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

public class GraffitoItemView extends FrameLayout {

    TextView titleView;
    ImageView picView;
    ImageView lockView;

    TextView countView;

    String graffitoUrl;
    String title;
    String count;
    boolean locked = false;

    /**
     * Size in dp of the square picture frame, converted to pixels with AppUtil.dipToPx.
     */
    private final static int ICON_SIZE = 160;

    public GraffitoItemView(Context context) {
        super(context);
        initViews(context);
    }

    public GraffitoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        // Attributes are read by position: 0 title, 1 URL, 2 count, 3 locked, which defaults to
        // false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GraffitoItemView);
        title = a.getString(0);
        graffitoUrl = a.getString(1);
        count = a.getString(2);
        locked = a.getBoolean(3, false);

        // initViews has already run, so the child views exist here.
        refreshViews();

        // Releases the TypedArray once the values have been copied into fields.
        a.recycle();
    }

    /**
     * Unlike the two-argument constructor, this one reads no attributes and does not call
     * refreshViews.
     */
    public GraffitoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void refreshViews() {

        // An empty title leaves the TextView's current text unchanged, rather than clearing it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(count)) countView.setText(count);

        new ImageSize(AppUtil.dipToPx(getResources(), ICON_SIZE), AppUtil.dipToPx(getResources(), ICON_SIZE));

        DisplayImageOptions plainOptions = AppController.getInstance().getPlainOptions();

        // Universal Image Loader loads the URL into picView asynchronously, using the app's shared
        // display options.
        ImageLoader.getInstance().displayImage(graffitoUrl, picView, plainOptions);

        // The badge is removed with GONE, not INVISIBLE, so it takes no layout space when
        // unlocked.
        if (locked) lockView.setVisibility(View.VISIBLE);
        else lockView.setVisibility(View.GONE);

        countView.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
    }

    public String getmTitle() {
        return title;
    }

    public void setmTitle(String title) {
        this.title = title;
    }

    public String getmGraffitoUrl() {
        return graffitoUrl;
    }

    public void setmGraffitoUrl(String graffitoUrl) {
        this.graffitoUrl = graffitoUrl;
    }

    public String getmCount() {
        return count;
    }

    public void setmCount(String count) {
        this.count = count;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setmIsLocked(boolean locked) {
        this.locked = locked;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.graffito_item_view, this);

        // Makes the picture frame a square ICON_SIZE dp on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.dipToPx(getResources(), ICON_SIZE), AppUtil.dipToPx(getResources(), ICON_SIZE));
        // The frame and child ids must exist in graffito_item_view; the casts assume these view
        // types.
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame_pic);
        frame.setLayoutParams(params);

        picView = (ImageView) findViewById(R.id.iv_graffito_pic);
        lockView = (ImageView) findViewById(R.id.iv_lock_status);
        countView = (TextView) findViewById(R.id.tv_count);

        titleView = (TextView) findViewById(R.id.tv_graffito_title);
    }

}
