/*
 * Wraps a styled Dialog in two forms. showOkCancel can be dismissed by a touch outside and has a
 * cancel button, and it shows no title unless showTitle is called. showOkOnly cannot be cancelled
 * and sets the title. One optional callback receives onConfirm from the OK button and onDismissed
 * from every dismissal, so confirming also leads to onDismissed.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrotia.pet.R;

/**
 * dialog 公用
 */
public class OkCancelDialog implements  DialogInterface.OnDismissListener,View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private TextView contentView;
    private Button okButton;
    private Button cancleButton;
    private String title;
    private String content;
    private TextView titleView;
    private DialogCallback callback;

    public interface DialogCallback {
        void onConfirm();

        void onDismissed();
    }

    /**
     * Only stores the values. No dialog exists until one of the show methods is called.
     */
    public OkCancelDialog(Context context, DialogCallback dialogCallback,String title,String content){
        this.context = context;
        this.callback = dialogCallback;
        this.title = title;
        this.content = content;
    }
    /**
     * The title text is not applied here. Call showTitle after this to display it.
     */
    public Dialog showOkCancel() {
        dialog = new Dialog(context, R.style.loading_dialog_custom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.ok_cancel_dialog);
        titleView = (TextView) dialog.findViewById(R.id.dialog_title_tv);
        contentView = (TextView) dialog.findViewById(R.id.dialog_content_tv);
        contentView.setText(content);
        okButton = (Button) dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancleButton = (Button) dialog.findViewById(R.id.cancle_btn);
        cancleButton.setOnClickListener(this);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing before a show method has run, because titleView is found only at that point.
     */
    public void showTitle(){
        if(titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public Dialog showOkOnly() {
        dialog = new Dialog(context, R.style.loading_dialog_custom);
        // Not cancelable, so the back key and outside touches are ignored and OK is the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.ok_dialog);
        titleView = (TextView) dialog.findViewById(R.id.dialog_title_tv);
        contentView = (TextView) dialog.findViewById(R.id.dialog_content_tv);
        titleView.setText(title);
        contentView.setText(content);
        okButton = (Button) dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        dialog.show();
        return dialog;
    }


    /**
     * OK dismisses first and then calls onConfirm. Cancel only dismisses. In both cases the
     * dismiss listener then reports onDismissed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.ok_btn:
                dialog.dismiss();
                if(callback != null) {
                    callback.onConfirm();
                }
                break;
            case R.id.cancle_btn:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every dismissal, whether from a button or an outside touch. The callback is
     * optional.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        if(callback != null) {
            callback.onDismissed();
        }
    }
}
