/*
 * Builds its whole content in code: a vertical, centred column with 20 dp padding. The column
 * holds either an indeterminate ProgressBar or, when animRes is non-zero, the platform sync icon
 * running that animation. An optional tip text sits below it. The one-argument constructor gives a
 * plain spinner with no text, and touches outside do not dismiss it.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" dialog: a spinner, or with a tip a turning icon (animRes) above the tip.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        this(context, null, 0);
    }

    public LoadingDialog(Context context, String tip, int animRes) {
        super(context);
        // The title feature has to be requested before setContentView, which is why the
        // constructor calls setContentView last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts dp to px by hand with the display density; at density 3 the padding is 60 px,
        // and the tip sits 30 px below the indicator.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        View indicator;
        if (animRes != 0) {
            indicator = new ImageView(context);
            ((ImageView) indicator).setImageResource(android.R.drawable.ic_popup_sync);
            // The animation starts now, before the dialog is shown, so the icon is already turning
            // when it appears.
            indicator.startAnimation(AnimationUtils.loadAnimation(context, animRes));
        } else {
            indicator = new ProgressBar(context);
        }
        layout.addView(indicator);
        if (tip != null) {
            TextView tipView = new TextView(context);
            tipView.setText(tip);
            tipView.setPadding(0, padding / 2, 0, 0);
            layout.addView(tipView);
        }
        setContentView(layout);
    }
}
