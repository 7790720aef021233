/*
 * Shows short, centred toasts with red text through one shared Toast, reusing its TextView so that
 * a new call replaces the text instead of stacking toasts.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, CharSequence text) {
		if (context != null) {
			// The view, colour and size come from the first context used. Later calls only change
			// the text, until cancel clears the shared toast.
			if (toast == null) {
				toast = new Toast(context);
				TextView view = new TextView(context);
				view.setText(text);
				view.setTextColor(context.getResources().getColor(R.color.main_font_red));
				view.setTextSize(AppUtil.getConfigValue(12));
				view.setBackgroundResource(R.drawable.msg_background);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				TextView view = (TextView) toast.getView();
				view.setText(text);
			}
			toast.show();
		}
	}
	
	public static void showSilently(Context context, CharSequence text) {
		// 不显示提示
	}

	public static void cancel() {
		if(toast != null){
			toast.cancel();
			toast = null;
		}
	}
}
