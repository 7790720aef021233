/*
 * Shows an update prompt with a message and OK and cancel buttons, or a forced version with only
 * OK wired that back and outside touches cannot cancel. Each show method builds a new Dialog from
 * the same layout and registers this object as click and dismiss listener. OK dismisses and calls
 * onConfirm, and every dismissal reaches onDismissed, so a confirm leads to both callbacks.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

/**
 * Dialog Type for Showing the system update
 * 
 */
public class UpdateDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private Context context;
	private Dialog dialog;
	/**
	 * Optional; both callbacks are skipped when it is null.
	 */
	private UpdateListener listener;
	private TextView titleView, contentView;
	private Button okButton, cancelButton;
	private String title, message;

	private ImageView titleImage;

	public static interface UpdateListener {
		void onConfirm();

		void onDismissed();
	}

	public UpdateDialog(Context context, UpdateListener listener, String title, String message) {
		this.context = context;
		this.listener = listener;
		this.message = message;
	}

	public Dialog showUpdateDialog() {
		dialog = new Dialog(context, R.style.loading_dialog_custom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(this);
		dialog.setContentView(R.layout.update_dialog);
		titleImage = (ImageView) dialog.findViewById(R.id.dialog_title);
		// Sizes the title image from MESSAGE_WIDTH_DP and MESSAGE_HEIGHT_DP through
		// AppUtil.getConfigValue; showForcedDialog leaves it at its layout size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				AppUtil.getConfigValue(UpdateDialog.MESSAGE_WIDTH_DP),
				AppUtil.getConfigValue(UpdateDialog.MESSAGE_HEIGHT_DP));
		titleImage.setLayoutParams(params);

		contentView = (TextView) dialog.findViewById(R.id.dialog_content_tv);
		contentView.setText(message);
		okButton = (Button) dialog.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		cancelButton = (Button) dialog.findViewById(R.id.cancle_btn);
		cancelButton.setOnClickListener(this);
		dialog.show();
		return dialog;
	}

	public Dialog showForcedDialog() {
		dialog = new Dialog(context, R.style.loading_dialog_custom);
		// With setCancelable(false), the back key and outside touches do not close it, so OK is
		// the wired way out.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(this);
		dialog.setContentView(R.layout.update_dialog);

		contentView = (TextView) dialog.findViewById(R.id.dialog_content_tv);
		contentView.setText(message);
		okButton = (Button) dialog.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);

		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id; cancel_btn gets this listener only in showUpdateDialog.
		switch (view.getId()) {
		case R.id.cancle_btn:
			dialog.dismiss();
			break;
		case R.id.ok_btn:
			// Dismissing also triggers onDismiss and so onDismissed, in addition to the onConfirm
			// call below.
			dialog.dismiss();
			if (listener != null)
				listener.onConfirm();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
		if (listener != null)
			listener.onDismissed();
	}

	/**
	 * Passed to AppUtil.getConfigValue to size the title image in showUpdateDialog.
	 */
	private static final int MESSAGE_WIDTH_DP = 620;
	private static final int MESSAGE_HEIGHT_DP = 230;

}
