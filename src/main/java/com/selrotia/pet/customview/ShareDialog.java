/*
 * Shows a share sheet with five social targets, a copy-link action and a close icon, and sends
 * each choice to ShareUtil. Two optional inputs pick the variant: a non-null chartlets list makes
 * both WeChat targets share chartlets, and a non-empty videoUrl makes the targets use their play
 * or video variants. Any button press closes the dialog afterwards. On dismissal, whichever
 * callback the chosen constructor stored is notified.
 */
package com.selrotia.pet.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PetDetailAdapter;
import com.selrotia.pet.callback.GraffitoListener;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.util.ClipboardUtil;
import com.selrotia.pet.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareDialog implements DialogInterface.OnDismissListener,View.OnClickListener{

    private Context context;
    private Dialog dialog;
    /**
     * The default is overwritten by every constructor.
     */
    int targetId = 4;
    int shareType;
    String title,content;
    /**
     * Every constructor also assigns shareUrl, so this default is replaced even when null is
     * passed.
     */
    String shareUrl = "http://img.example/images/default_share.jpg";
    private String videoUrl;
    ArrayList<ChartletData> chartlets;
    /**
     * Set only by the PetDetailAdapter-listener constructor; notified with onShareClosed on
     * dismissal.
     */
    PetDetailAdapter.GraffitoListener shareCallback;
    /**
     * Set only by the GraffitoListener constructor; notified with onReset on dismissal.
     */
    GraffitoListener dismissListener;


    /**
     * Constructor with no dismissal callback; chartlets may be null to take the non-chartlet
     * routes.
     */
    public ShareDialog(Context context,int targetId,String shareUrl,int shareType,String title,String content,ArrayList<ChartletData> chartlets){
        this.context = context;
        this.targetId = targetId;
        this.shareUrl = shareUrl;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.chartlets = chartlets;
    }
    public ShareDialog(Context context,int targetId,String shareUrl,int shareType,String title,String content,ArrayList<ChartletData> chartlets,
                       PetDetailAdapter.GraffitoListener listener){
        this.context = context;
        this.targetId = targetId;
        this.shareUrl = shareUrl;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.chartlets = chartlets;
        this.shareCallback = listener;
    }
    public ShareDialog(Context context,int targetId,String shareUrl,int shareType,String title,String content,ArrayList<ChartletData> chartlets,
                       GraffitoListener listener){
        this.context = context;
        this.targetId = targetId;
        this.shareUrl = shareUrl;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.chartlets = chartlets;
        this.dismissListener = listener;
    }

    /**
     * A non-empty video URL switches several targets to their playable or video variants.
     */
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
    }
    /**
     * Logs the analytics event "fx" on each call and builds a new Dialog, so each show is counted
     * and laid out from scratch.
     */
    public Dialog show() {
        MobclickAgent.onEvent(context, "fx");
        dialog = new Dialog(context, R.style.loading_dialog_custom);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.share_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);


        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_dialog_close);
        closeButton.setOnClickListener(this);


        TextView sinaButton = (TextView) dialog.findViewById(R.id.share_sina);
        TextView qqButton = (TextView) dialog.findViewById(R.id.share_qq);
        TextView weixinButton = (TextView) dialog.findViewById(R.id.share_weixin);
        TextView qqZoneButton = (TextView) dialog.findViewById(R.id.share_qq_zone);
        TextView wxCircleButton = (TextView) dialog.findViewById(R.id.share_weinxin_circle);
        TextView copyButton = (TextView) dialog.findViewById(R.id.share_copy);

        qqButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        wxCircleButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Routing for each target: for WeChat and Moments, chartlets come first, then a non-empty
        // videoUrl, then plain text. QQ, QZone and Sina check only videoUrl. For example, with
        // chartlets null and videoUrl set, the WeChat button calls shareToWeixin.
        switch (v.getId()){
            case R.id.share_qq:
                if(!TextUtils.isEmpty(videoUrl)){
                    ShareUtil.shareToQQWithPlay(context, targetId, shareUrl, shareType, title, content);

                } else {
                    ShareUtil.shareToQQ(context, targetId, shareUrl, shareType, title, content);
                }

                break;
            case R.id.share_weixin:

                if(chartlets!=null){
                    ShareUtil.shareChartletToWeixin(context,shareUrl,chartlets);
                } else if(!TextUtils.isEmpty(videoUrl)){
                    ShareUtil.shareToWeixin(context,targetId,shareUrl,shareType,title,content);
                } else {
                    ShareUtil.shareToWeixinPlain(context,targetId,shareUrl,shareType,title,content);

                }
                break;
            case R.id.share_sina:
                if(!TextUtils.isEmpty(videoUrl)){
                    // The Sina video share uses videoUrl alongside shareUrl, while the other
                    // targets get only shareUrl and text.
                    ShareUtil.shareVideoToSina(context, shareUrl, videoUrl);
                } else {
                    ShareUtil.shareToSina(context,targetId,shareUrl,shareType,title,content);
                }
                break;
            case R.id.share_qq_zone:
                if(!TextUtils.isEmpty(videoUrl)){
                    ShareUtil.shareToQZoneWithPlay(context, targetId, shareUrl, shareType, title, content);
                } else {
                    ShareUtil.shareToQZone(context, targetId, shareUrl, shareType, title, content);
                }
               break;
            case R.id.share_weinxin_circle:

               if(chartlets!=null){
                 ShareUtil.shareChartletToWeixinCircle(context,shareUrl,chartlets);
               } else if(!TextUtils.isEmpty(videoUrl)){
                 ShareUtil.shareToWeixinCircleWithPlay(context,targetId,shareUrl,shareType,title,content);
               } else {
                 ShareUtil.shareToWeixinCircle(context,targetId,shareUrl,shareType,title,content);
               }
            break;

            case R.id.share_copy:
                // Logs its own analytics event before copying shareUrl to the clipboard and
                // confirming with a toast.
                MobclickAgent.onEvent(context,"fx_fzlj");
                ClipboardUtil.copyText(shareUrl,context);
                ToastUtil.show(context,"已复制");
                break;
            case R.id.iv_dialog_close:
                dialog.dismiss();

                break;
        }
        // Runs after every case, so each share or copy action also closes the sheet.
        dialog.dismiss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parameter hides the dialog field, so this acts on the DialogInterface that is
        // already being dismissed.
        dialog.dismiss();
        // Both callbacks are null-checked; with the first constructor neither is set and nothing
        // is notified.
        if(dismissListener!=null){
            dismissListener.onReset();
        }
        if(shareCallback!=null){
            shareCallback.onShareClosed();
        }
    }
}
