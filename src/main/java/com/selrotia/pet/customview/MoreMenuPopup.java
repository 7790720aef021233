/*
 * A full-width popup menu with picture and graffito download and report actions plus cancel, each
 * passed to an ActionListener. When isOwn is false, the two graffito items are greyed, get
 * disabled icons and have no click listener, so tapping them does nothing. Every action runs the
 * login check first, and if that fails the popup only dismisses.
 */
package com.selrotia.pet.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.ActionListener;
import com.selrotia.pet.util.AppUtil;

/**
 * more menu PopupWindow
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    ActionListener listener;
    private boolean isOwn;
    private View contentView;

    /**
     * Builds and configures the whole popup. Nothing appears until the caller displays it.
     */
    public MoreMenuPopup(final Activity activity, boolean isOwn, ActionListener listener) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        this.isOwn = isOwn;

        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_more_pop, null);
        TextView download_pic_tv = (TextView) contentView.findViewById(R.id.tv_download_pic);
        TextView download_graffito_tv = (TextView) contentView.findViewById(R.id.tv_download_graffito);
        TextView report_pic_tv = (TextView) contentView.findViewById(R.id.tv_report_pic);
        TextView report_graffito_tv = (TextView) contentView.findViewById(R.id.tv_report_graffito);
        TextView cancel_tv = (TextView) contentView.findViewById(R.id.tv_cancel);

        if (this.isOwn) {
            download_graffito_tv.setOnClickListener(this);
            report_graffito_tv.setOnClickListener(this);
        } else {
            download_graffito_tv.setTextColor(activity.getResources().getColor(R.color.main_font_grey));
            Drawable download_graffito_img = activity.getResources().getDrawable(R.drawable.more_download_graffito_disable);
            // setCompoundDrawables needs explicit bounds, so each disabled icon is sized to its
            // own minimum width and height and then set as the top drawable.
            download_graffito_img.setBounds(0, 0, download_graffito_img.getMinimumWidth(), download_graffito_img.getMinimumHeight());
            download_graffito_tv.setCompoundDrawables(null, download_graffito_img, null, null);
            report_graffito_tv.setTextColor(activity.getResources().getColor(R.color.main_font_grey));
            Drawable report_graffito_img = activity.getResources().getDrawable(R.drawable.more_report_graffito_disable);
            report_graffito_img.setBounds(0, 0, report_graffito_img.getMinimumWidth(), report_graffito_img.getMinimumHeight());
            report_graffito_tv.setCompoundDrawables(null, report_graffito_img, null, null);
        }
        download_pic_tv.setOnClickListener(this);
        report_pic_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);

        //设置内容视图
        setContentView(contentView);
        //设置宽高
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes focus while it is open.
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Gives the popup a black background with alpha 0xb0, which is 176 of 255, or about 69%
        // opaque.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // When a touch is released above the top edge of linear_pop, the popup dismisses. The
        // listener returns true, so every touch on the content view is consumed, including those
        // that do not dismiss.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.linear_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // This check comes before the id switch, so when it fails, any tap, even on cancel, only
        // dismisses.
        if(!AppUtil.checkLoginOrPrompt(activity)){
            dismiss();
            return;
        }
        switch (v.getId()) {
            // The callback names do not match the items: download picture calls onAccept, report
            // picture calls onSkip, download graffito calls onReject, and report graffito calls
            // onReset.
            case R.id.tv_download_pic:
                listener.onAccept();
                dismiss();
                break;

            case R.id.tv_report_pic:
                listener.onSkip();
                dismiss();
                break;

            case R.id.tv_download_graffito:
                listener.onReject();
                dismiss();
                break;

            case R.id.tv_report_graffito:
                listener.onReset();
                dismiss();
                break;

            case R.id.tv_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
