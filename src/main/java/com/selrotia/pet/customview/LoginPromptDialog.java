/*
 * Sets up a two-button alert in its constructor. The positive button starts LoginActivity from the
 * given context. The negative button has no listener, so it only closes the dialog.
 */
package com.selrotia.pet.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrotia.pet.activity.LoginActivity;

/**
 * Tells the user to sign in; the confirm button opens LoginActivity.
 */
public class LoginPromptDialog extends AlertDialog {
    public LoginPromptDialog(final Context context) {
        super(context);
        setMessage("请先登录");
        setButton(BUTTON_POSITIVE, "登录", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No new-task flag is added, so the context passed in must be an Activity context.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
