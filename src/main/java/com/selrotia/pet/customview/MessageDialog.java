/*
 * Shows a text message in a styled dialog that closes on a tap on it or outside it. show() creates
 * the Dialog, fills the text and registers this object as both click and dismiss listener, so the
 * dialog field is set before onClick can run.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;

/**
 * Dialog Type for Showing the system message
 * 
 */
public class MessageDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView contentView;
	private String content;

	public MessageDialog(Context context, String content) {
		this.context = context;
		this.content = content;
	}

	public Dialog show() {
		dialog = new Dialog(context, R.style.loading_dialog_custom);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(this);
		dialog.setContentView(R.layout.sys_msg_dialog);

		contentView = (TextView) dialog.findViewById(R.id.dialog_content_tv);
		contentView.setText(content);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.msg_container);
		// Both the container and the text view get the listener, so a tap anywhere on the message
		// closes it.
		layout.setOnClickListener(this);
		contentView.setOnClickListener(this);

		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
	}

}
