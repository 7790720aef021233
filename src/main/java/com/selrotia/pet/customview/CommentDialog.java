/*
 * Wraps a bottom-style comment Dialog with an input box, a publish action and a close icon, and
 * relays results to an OnCommentListener. show() builds a fresh Dialog and looks up the views each
 * time it is called. clearComment() and dismiss() use those views, so they work only after show().
 * Publishing leaves the dialog open, and closing it by any route reports through onDismiss.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.R;

public class CommentDialog implements DialogInterface.OnDismissListener,View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private TextView publishView;
    private EditText commentEdit;
    private OnCommentListener callback;
    private String hint;

    public interface OnCommentListener{
        public void onCommentSubmitted(String comment);
        public void onCommentDismissed();
    }
    public CommentDialog(Context context,OnCommentListener callback){
        this.context = context;
        this.callback = callback;
        // Default hint; setHint replaces it, but only a show() call made afterwards copies it into
        // the input box.
        hint = context.getResources().getString(R.string.hint_comment_topic);
    }

    public Dialog show() {
        dialog = new Dialog(context, R.style.loading_dialog_custom);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // Asks for the soft keyboard to be visible when the window gets focus, so typing can start
        // right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.send_comment_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        commentEdit = (EditText) dialog.findViewById(R.id.edit_comment);
        commentEdit.setHint(hint);
        publishView = (TextView) dialog.findViewById(R.id.tv_publish);
        ImageView mCloseView = (ImageView) dialog.findViewById(R.id.iv_close);
        mCloseView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        dialog.show();
        return dialog;
    }
    public void setHint(String hint){
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                // Empty input shows a toast and sends nothing. Non-empty text goes to the
                // callback, and the dialog stays open so the caller can clear or dismiss it.
                if(TextUtils.isEmpty(commentEdit.getText())){
                    ToastUtil.show(context,context.getResources().getString(R.string.input_then_comment));
                } else {
                    if(callback!=null){
                        callback.onCommentSubmitted(commentEdit.getText().toString());
                    }
                }
                break;
            case R.id.iv_close:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for the close icon, an outside touch and dismiss() alike. Unlike onClick, it does
        // not check callback for null.
        callback.onCommentDismissed();
    }
    public void clearComment(){
        commentEdit.setText("");
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
