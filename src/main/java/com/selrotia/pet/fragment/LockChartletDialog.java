/*
 * Shows one chartlet picture with its caption in a full-height dialog. When the chartlet is
 * locked, the share frame starts a share-to-unlock flow; otherwise the chartlet is handed straight
 * to the rest of the app. newInstance packs the picture URL, caption, tag id, lock flag and
 * chartlet id into arguments, and onCreate copies them into fields before onCreateView builds,
 * sizes and animates the views. The dialog subscribes to EventBus between onStart and onStop, so
 * the CodeEvent(1) posted when a share finishes comes back to onEventMainThread here, which
 * unlocks the tag on the server and then posts the chartlet. Every close path goes through
 * playExitAnimation, which dismisses only once the content slide-out ends.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.event.CodeEvent;
import com.selrotia.pet.event.UrlEvent;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the click listener for the close icon, dismiss frame, content layout and share
 * frame; onClick dispatches on view id.
 */
public class LockChartletDialog extends DialogFragment implements View.OnClickListener {
    public interface ChartletSelectListener {
        void onSelect(String url);
    }

    private View rootView;
    private TextView nameText, lockText;
    private ImageView picView, closeIcon, spareImage, cannotUseIcon;
    private LinearLayout contentLayout;
    private FrameLayout dismissFrame, shareFrame, picFrame;
    /**
     * picUrl is both the image shown and the picture carried by the posted Chartlet; textValue is
     * the caption, read from the KEY_TEXT_URL argument.
     */
    private String picUrl, textValue;
    public static String KEY_PIC_URL = "picurl";
    public static String KEY_TEXT_URL = "texturl";
    /**
     * tagId is sent in the unlock request and posted as text in UrlEvent; chartletId becomes the
     * id of each posted Chartlet.
     */
    private long tagId;
    /**
     * Lock flag from the arguments: 1 makes the share frame start the share-to-unlock flow, and
     * any other value selects the chartlet at once.
     */
    private int lockState;
    private long chartletId;
    /**
     * Passed as both text arguments of the share call.
     */
    private String defaultShareText = "趣拍-随时记录、分享你和爱宠的每个精彩瞬间";

    /**
     * The keys here must match the ones onCreate reads; tag id, lock flag and chartlet id use
     * literal keys, so renaming only one side would make onCreate read the Bundle default of 0.
     */
    public static LockChartletDialog newInstance(String picUrl, String textUrl, long tagId, int lockState, long chartletId) {
        LockChartletDialog dialog = new LockChartletDialog();
        Bundle args = new Bundle();
        args.putString(KEY_PIC_URL, picUrl);
        args.putString(KEY_TEXT_URL, textUrl);
        args.putLong("tag_id", tagId);
        args.putInt("is_lock", lockState);
        args.putLong("id", chartletId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads getArguments() without a null check, so the dialog must be created through
        // newInstance; arguments survive recreation, which is why the fields are refilled from
        // them here.
        tagId = getArguments().getLong("tag_id");
        lockState = getArguments().getInt("is_lock");
        chartletId = getArguments().getLong("id");
        picUrl = getArguments().getString(KEY_PIC_URL);
        textValue = getArguments().getString(KEY_TEXT_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set, so this comes
        // before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_white_dialog, container);
        // Order matters: setupLayouts and setListeners use the views bound here, and setListeners
        // also starts the enter animation.
        bindViews();
        setupLayouts();
        setListeners();
        return rootView;
    }

    private void bindViews() {
        closeIcon = (ImageView) rootView.findViewById(R.id.yhy_id_dialogfragment_lock_white_iv_close);
        dismissFrame = (FrameLayout) rootView.findViewById(R.id.yhy_id_dialogfragment_lock_white_fm);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.yhy_dialog_fragment_close_click_clear);
        nameText = (TextView) rootView.findViewById(R.id.yhy_id_dialogfragment_lock_white_tv_name);
        picView = (ImageView) rootView.findViewById(R.id.yhy_id_dialogfragment_lock_white_iv_show);
        cannotUseIcon = (ImageView) rootView.findViewById(R.id.yhy_id_serise_cannot_use);
        lockText = (TextView) rootView.findViewById(R.id.tv_share_lock);
        picFrame = (FrameLayout) rootView.findViewById(R.id.id_fm_white_pic);
        shareFrame = (FrameLayout) rootView.findViewById(R.id.id_white_fm_shar);
    }

    private void setupLayouts() {
        nameText.setText(textValue);
        // Glide loads picUrl into picView with a centre crop, falling back to plain white if
        // loading fails.
        com.bumptech.glide.Glide.with(rootView.getContext()).load(picUrl)
                .error(android.R.color.white)
                .centerCrop().into(picView);
        nameText.setText(textValue);
        // The share frame gets its listener here, while the other clickable views get theirs in
        // setListeners.
        shareFrame.setOnClickListener(this);

        // The content layout is centred in its RelativeLayout parent at wrapped size; the close
        // icon below is placed relative to its id.
        RelativeLayout.LayoutParams contentPram = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentPram.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentPram);

        // Lock-status icon: a square of getConfigValue(72) pinned to the bottom centre of its
        // frame and raised by getConfigValue(10).
        FrameLayout.LayoutParams cannotParms = new FrameLayout.LayoutParams(AppUtil.getConfigValue(72),
                AppUtil.getConfigValue(72));
        cannotParms.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        cannotParms.bottomMargin = AppUtil.getConfigValue(10);
        cannotUseIcon.setLayoutParams(cannotParms);

        // The picture frame of getConfigValue(460) by getConfigValue(503) holds a
        // getConfigValue(440) square image with fixed 10 pixel margins at the top and sides.
        LinearLayout.LayoutParams framToppParms = new LinearLayout.LayoutParams(
                AppUtil.getConfigValue(460), AppUtil.getConfigValue(503));
        picFrame.setLayoutParams(framToppParms);

        FrameLayout.LayoutParams imagePram = new FrameLayout.LayoutParams(AppUtil.getConfigValue(440), AppUtil.getConfigValue(440));
        imagePram.setMargins(10, 10, 10, 0);
        picView.setLayoutParams(imagePram);

        ViewGroup.LayoutParams closeParms = closeIcon.getLayoutParams();
        closeParms.width = AppUtil.getConfigValue(90);
        closeParms.height = AppUtil.getConfigValue(90);
        closeIcon.setLayoutParams(closeParms);
        // Final close icon placement: wrapped size, centred horizontally, getConfigValue(44) below
        // the content layout.
        RelativeLayout.LayoutParams closeParmss = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParmss.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeParmss.topMargin = AppUtil.getConfigValue(44);
        closeParmss.addRule(RelativeLayout.BELOW, R.id.yhy_dialog_fragment_close_click_clear);
        closeIcon.setLayoutParams(closeParmss);

    }

    /**
     * Listeners for closing and for the content layout; the enter animation starts here, once all
     * views are bound and sized.
     */
    private void setListeners() {
        closeIcon.setOnClickListener(this);
        dismissFrame.setOnClickListener(this);
        // The content layout has no case in onClick, so a tap on it runs no action.
        contentLayout.setOnClickListener(this);
        playEnterAnimation();
    }

    @Override
    public void onClick(View v) {
        // Tapping the outer frame or the close icon closes through the exit animation rather than
        // dismissing at once.
        switch (v.getId()) {
            case R.id.yhy_id_dialogfragment_lock_white_fm:
                playExitAnimation();
                break;
            case R.id.yhy_id_dialogfragment_lock_white_iv_close:
                playExitAnimation();
                break;
            case R.id.id_white_fm_shar:
                // Locked: log an analytics event and share the picture. When the share reports it
                // finished, CodeEvent(1) is posted, which this dialog picks up in
                // onEventMainThread to unlock.
                if (lockState == 1) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_xl_fxjs");
                    ShareUtil.shareToWeixinCircleWithCallback(getActivity(), 0, picUrl,
                            5, new ShareUtil.ShareCallback() {
                                @Override
                                public void onFinish() {
                                    de.greenrobot.event.EventBus.getDefault().post(new CodeEvent(1));
                                }
                            }, defaultShareText, defaultShareText);
                } else {
                    // Unlocked: build a type-1 Chartlet from the id and picture URL, post it for
                    // other subscribers, then close.
                    Chartlet chartlet = new Chartlet();
                    chartlet.setId(chartletId);
                    chartlet.setType(1);
                    chartlet.setPicture(picUrl);
                    de.greenrobot.event.EventBus.getDefault().post(new ChartletEvent(chartlet));
                    playExitAnimation();
                }
                break;
        }
    }

    /**
     * Runs on the main thread for each CodeEvent while registered; only code 1 starts the unlock
     * request, and other codes are ignored.
     */
    public void onEventMainThread(CodeEvent event) {
        if (event.code == 1) {
            // Unlock the tag on the server, then hand the chartlet over and close
            AppUtil.sendSimpleRequest(getActivity(), "http://api.app.example/v2/chartlettagunlock", "chartlet_tag_id", "" + tagId, new AppUtil.SimpleCallback() {
                // Network errors, failures and finish do nothing, so the dialog stays open and
                // locked.
                @Override
                public void onNetworkError() {

                }

                @Override
                public void onSuccess() {
                    // UrlEvent carries the tag id as text; this dialog also receives it in
                    // onEvent(UrlEvent), which relabels the lock text.
                    de.greenrobot.event.EventBus.getDefault().post(new UrlEvent(String.valueOf(tagId)));
                    Chartlet chartlet = new Chartlet();
                    chartlet.setId(chartletId);
                    chartlet.setType(1);
                    chartlet.setPicture(picUrl);
                    de.greenrobot.event.EventBus.getDefault().post(new ChartletEvent(chartlet));
                    playExitAnimation();
                }

                @Override
                public void onFailure(int statusCode, String message) {

                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume, after the dialog window exists: width is getConfigValue(750) and
        // height is the full screen height from the app settings.
        getDialog().getWindow().setLayout(AppUtil.getConfigValue(750), (int) AppController.getInstance().getAppSettings().getScreenHeight());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so CodeEvent and UrlEvent are not delivered
        // to this dialog while it is stopped.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Paired with the register call in onStart, so each start and stop leaves at most one
        // subscription.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus runs onEvent methods on the posting thread; the UrlEvent posted from the unlock
     * success callback switches the lock label to its unlocked text.
     */
    public void onEvent(UrlEvent event) {
        lockText.setText("立即使用");
    }


    /**
     * The content layout plays dialog_set_in, the lock icon fades in over 300 ms and the picture
     * plays dialogfragment_pic_in, all started together.
     */
    public void playEnterAnimation() {
        Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dialog_set_in);
        contentLayout.startAnimation(anim);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        cannotUseIcon.startAnimation(alpha);
        Animation anim2 = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dialogfragment_pic_in);
        picView.startAnimation(anim2);
    }

    /**
     * One 300 ms fade instance drives both the lock icon and the close icon while the content
     * layout slides out.
     */
    public void playExitAnimation() {
        Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dialogfragment_set_out);
        contentLayout.startAnimation(anim);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        cannotUseIcon.startAnimation(alpha);
        closeIcon.startAnimation(alpha);

        // dismiss() waits for the content slide-out to end, so every close path keeps the dialog
        // visible during the animation.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
