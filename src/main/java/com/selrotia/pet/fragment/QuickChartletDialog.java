/*
 * Shows a chartlet combination looked up by id, with its main picture, a row of its individual
 * pictures, its name and its use count, and lets the user either use it or share to unlock it.
 * onCreate loads the matching tag under a fixed menu name and every ChartletData row of the
 * combination, and the view setup reads both; with no matching tag the dialog dismisses itself.
 * Tapping share when unlocked reports the use to the server and posts the whole chartlet list;
 * when locked it shares the tag picture. A SizeEvent with size 1 unlocks the combination on the
 * server and switches the dialog to its unlocked look, and any other size closes it.
 */
package com.selrotia.pet.fragment;

import android.content.Context;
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
import com.selrotia.pet.event.ChartletListEvent;
import com.selrotia.pet.event.SizeEvent;
import com.selrotia.pet.event.DurationEvent;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.greendao.ChartletDataDao;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the share layout, close icon, root frame and background layer; dispatch is by
 * view id.
 */
public class QuickChartletDialog extends DialogFragment implements View.OnClickListener {


    private View rootView;
    private TextView titleText, useCountText, shareButton;
    private ImageView mainPic, closeIcon, spareImage, lockIcon;
    private LinearLayout chartletRow, backgroundLayer;
    private FrameLayout rootFrame, shareLayout, picFrame,placeholderFrame;
    /**
     * lockState stays 0 unless a tag is found, and 0 means unlocked throughout: setupLayouts,
     * onClick and the unlock callback all test or set it.
     */
    private int spareInt, spareInt2, lockState;
    private String spareName, spareString2;
    private LinearLayout useLayout;
    private String[] spareStringArray;
    private String[] picUrlArray;
    /**
     * Tag for this combination, null when the query finds none; setupLayouts dismisses in that
     * case, and share taps while locked read its picture.
     */
    private Tag tag;
    private long chartletId;
    /**
     * picUrlList holds the picture of each chartletList entry at the same index; chartletList
     * itself is posted whole when the combination is used.
     */
    List<String> picUrlList;
    List<ChartletData> chartletList;
    private String extraText;
    private int selectedIndex = 1;
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    public static final String KEY_PIC_URL = "picurl";
    public static final String KEY_PIC_URLS = "picurls";

    public static final String KEY_TEXT_URL = "texturl";
    public static final String KEY_TEXT_COUNT = "textcount";

    /**
     * Only the id is passed; everything else is loaded from the database in onCreate, keyed by
     * that id.
     */
    public static QuickChartletDialog newInstance(long chartletId) {
        QuickChartletDialog dialog = new QuickChartletDialog();
        Bundle args = new Bundle();
        args.putLong("id", chartletId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read with the literal key written by newInstance; a missing key gives 0.
        chartletId = getArguments().getLong("id");
        // Tag with this id in the "闪图" menu
        de.greenrobot.dao.query.QueryBuilder<Tag> queryBuilder = AppController.getDaoSession(getActivity()).getTagDao().queryBuilder();
        // unique() returns null when no tag matches and throws when more than one does, so the id
        // and menu name pair must pick at most one row.
        tag = queryBuilder.where(queryBuilder.and(TagDao.Properties.Id.eq(chartletId),
                TagDao.Properties.Menu_name.eq((Object) "闪图"))).unique();


        // Loads every ChartletData whose combination id equals the argument; an empty result
        // leaves the thumbnail row empty and posts an empty list on use.
        chartletList = AppController.getDaoSession(getActivity()).getChartletDataDao().queryBuilder().where(ChartletDataDao.Properties.Combination_id.eq(chartletId)).list();
        picUrlList = new ArrayList<>();
        // Example: two rows with pictures a and b give picUrlList [a, b].
        for (int i = 0; i < chartletList.size(); i++) {
            picUrlList.add(chartletList.get(i).getPicture());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the content is set, so this comes before
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.yhy_dialog_fragment_dialog_quick, container);
        // setupLayouts needs the bound views and setListeners starts the enter animation, so these
        // three calls must keep this order.
        bindViews();
        setupLayouts();
        setListeners();
        return rootView;
    }


    private void bindViews() {
        closeIcon = (ImageView) rootView.findViewById(R.id.yhy_dialog_fragment_quick_iv_close);
        mainPic = (ImageView) rootView.findViewById(R.id.yhy_dialog_fragment_quick_test_pic);
        rootFrame = (FrameLayout) rootView.findViewById(R.id.yhy_id_quick_fm);
        chartletRow = (LinearLayout) rootView.findViewById(R.id.yhy_dialog_fragment_white_ll);
        backgroundLayer = (LinearLayout) rootView.findViewById(R.id.yhy_dialog_fragment_black_ll_bg);
        titleText = (TextView) rootView.findViewById(R.id.yhy_dialog_fragment_tv_quick_our);
        useCountText = (TextView) rootView.findViewById(R.id.yhy_id_dialog_fragment_black_num);
        lockIcon = (ImageView) rootView.findViewById(R.id.quick_show_lock);
        rootFrame.setBackgroundColor(getActivity().getResources().getColor(R.color.yhybgbk));
        useLayout = (LinearLayout) rootView.findViewById(R.id.yhy_dialog_fragment_tv_quick_ll_use);
        shareLayout = (FrameLayout) rootView.findViewById(R.id.id_quick_fm_shar);
        picFrame = (FrameLayout) rootView.findViewById(R.id.id_fm_pic);
        shareButton = (TextView) rootView.findViewById(R.id.id_shar_button);

    }


    private void setupLayouts() {
        // The lock state comes from the tag when one was found; otherwise the field keeps its
        // default of 0.
        if (tag != null) {
            lockState = tag.getIs_lock();
        }

        // Unlocked state: button label, unlocked background and open lock icon; the locked look
        // comes from the layout itself.
        if (lockState == 0) {
            shareButton.setText("立即使用");
            shareButton.setBackgroundResource(R.drawable.unclear_lock_button);
            lockIcon.setImageResource(R.drawable.clear_lock);
        }

        // With no tag the dialog is dismissed and all sizing below is skipped; setListeners still
        // runs afterwards in onCreateView.
        if (tag == null) {
            dismiss();
        } else {
            FrameLayout.LayoutParams lockLayeParms = new FrameLayout.LayoutParams(AppUtil.getConfigValue(72), AppUtil.getConfigValue(72));
            lockLayeParms.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lockLayeParms.bottomMargin = AppUtil.getConfigValue(10);
            lockIcon.setLayoutParams(lockLayeParms);

            titleText.setText(tag.getName());
            // A null use count is replaced by "0" on the tag object so the label shows a number
            // before the suffix is appended.
            if (tag.getUse_num() == null) {
                tag.setUse_num("0");
            }
            useCountText.setText(tag.getUse_num() + "人");

            ViewGroup.LayoutParams framToppParms = new LinearLayout.LayoutParams(
                    AppUtil.getConfigValue(460),
                    AppUtil.getConfigValue(503));
            picFrame.setLayoutParams(framToppParms);

            // The main picture loads the tag picture through Universal Image Loader with the app's
            // background display options.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(tag.getPicture(), mainPic, AppController.getInstance().getBgOptions());
            FrameLayout.LayoutParams imagePram = new FrameLayout.LayoutParams(AppUtil.getConfigValue(440),
                    AppUtil.getConfigValue(440));
            imagePram.setMargins(0, AppUtil.getConfigValue(10), 0, 0);
            imagePram.gravity = Gravity.CENTER_HORIZONTAL;
            mainPic.setLayoutParams(imagePram);

            // One params object is shared by every thumbnail: each is a getConfigValue(80) square
            // with a getConfigValue(10) right margin.
            LinearLayout.LayoutParams chartletParms = new LinearLayout.LayoutParams(AppUtil.getConfigValue(80), AppUtil.getConfigValue(80));
            // One ImageView per picture, given its list index as view id; for three pictures the
            // ids are 0, 1 and 2, in the same order as chartletList.
            for (int i = 0; i < picUrlList.size(); i++) {
                ImageView imageView = new ImageView(rootView.getContext());
                chartletParms.setMargins(0, 0, AppUtil.getConfigValue(10), 0);
                imageView.setId(i);
                imageView.setBackgroundResource(R.drawable.yhy_quick_background);
                chartletRow.setGravity(Gravity.CENTER);
                chartletRow.addView(imageView, chartletParms);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(picUrlList.get(i), imageView);
            }

            // This builds a vertical chain inside the RelativeLayout: the thumbnail row, then the
            // name below it, the use count below the name and the share button below the count,
            // each rule naming the previous view's id.
            RelativeLayout.LayoutParams viewPagerPram = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewPagerPram.setMargins(AppUtil.getConfigValue(10), 0, 0, 0);
            chartletRow.setLayoutParams(viewPagerPram);

            RelativeLayout.LayoutParams layeNameParms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layeNameParms.setMargins(0, AppUtil.getConfigValue(20), 0, 0);
            layeNameParms.addRule(RelativeLayout.BELOW, R.id.yhy_dialog_fragment_white_ll);
            layeNameParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleText.setLayoutParams(layeNameParms);

            RelativeLayout.LayoutParams NumberParms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            NumberParms.setMargins(0, AppUtil.getConfigValue(6), 0, 0);
            NumberParms.addRule(RelativeLayout.BELOW, R.id.yhy_dialog_fragment_tv_quick_our);
            NumberParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            useLayout.setLayoutParams(NumberParms);

            // The share button is a fixed getConfigValue(260) by getConfigValue(64) box with
            // getConfigValue(24) of space above and below.
            RelativeLayout.LayoutParams shareLayoutParms = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(260), AppUtil.getConfigValue(64));
            shareLayoutParms.setMargins(0, AppUtil.getConfigValue(24), 0, AppUtil.getConfigValue(24));
            shareLayoutParms.addRule(RelativeLayout.BELOW, R.id.yhy_dialog_fragment_tv_quick_ll_use);
            shareLayoutParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            shareLayout.setLayoutParams(shareLayoutParms);


            ViewGroup.LayoutParams closeParms = closeIcon.getLayoutParams();
            closeParms.width = AppUtil.getConfigValue(90);
            closeParms.height = AppUtil.getConfigValue(90);
            closeIcon.setLayoutParams(closeParms);

            // The close icon ends up at wrapped size, centred, getConfigValue(44) below the
            // background layer.
            RelativeLayout.LayoutParams closeParmss = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeParmss.addRule(RelativeLayout.CENTER_HORIZONTAL);
            closeParmss.topMargin = AppUtil.getConfigValue(44);
            closeParmss.addRule(RelativeLayout.BELOW, R.id.yhy_dialog_fragment_black_ll_bg);
            closeIcon.setLayoutParams(closeParmss);
        }
    }

    /**
     * The enter animation starts once listeners are set, at the end of view creation.
     */
    private void setListeners() {
        shareLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        rootFrame.setOnClickListener(this);
        // The background layer has no case in onClick, so its taps run no action.
        backgroundLayer.setOnClickListener(this);
        playEnterAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yhy_id_quick_fm:
                playExitAnimation();
                break;
            case R.id.id_quick_fm_shar:
                // Unlocked: report the use with no callback, so its result is ignored, post the
                // full chartlet list and close straight away without waiting for the request.
                if (lockState == 0) {
                    AppUtil.sendSimpleRequest((Context) getActivity(), "http://api.app.example/v2/chartletcombinationuse", "chartlet_combination_id", "" + chartletId, (AppUtil.SimpleCallback) null);
                    de.greenrobot.event.EventBus.getDefault().post(new ChartletListEvent(chartletList));
                    playExitAnimation();
                } else {
                    // Locked: log an analytics event and share the tag picture; the unlock itself
                    // follows only from a SizeEvent.
                    MobclickAgent.onEvent(getActivity(), "pz_ty_st_fxjs");
                    ShareUtil.shareChartletToWeixinCircle(getActivity(), tag.getPicture(), null);
                }
                break;
            case R.id.yhy_dialog_fragment_quick_iv_close:
                playExitAnimation();
                break;
        }
    }

    /**
     * Delivered on the main thread while registered; size 1 starts the unlock request, and any
     * other size dismisses at once without the exit animation.
     */
    public void onEventMainThread(SizeEvent event) {
        if (event.size == 1) {
            // Unlock the combination on the server, then switch the dialog to the unlocked state
            AppUtil.sendSimpleRequest(getActivity(), "http://api.app.example/v2/chartletcombinationunlock", "chartlet_combination_id", "" + chartletId, new AppUtil.SimpleCallback() {
                // Network errors, failures and finish do nothing, leaving the dialog locked and
                // open.
                @Override
                public void onNetworkError() {

                }

                @Override
                public void onSuccess() {
                    // After the DurationEvent with this id is posted, lockState becomes 0 so the
                    // next share tap takes the use branch, and the button and icon switch to their
                    // unlocked look.
                    de.greenrobot.event.EventBus.getDefault().post(new DurationEvent(chartletId));
                    lockState = 0;
                    shareButton.setText("立即使用");
                    shareButton.setBackgroundResource(R.drawable.unclear_lock_button);
                    lockIcon.setImageResource(R.drawable.clear_lock);
                }

                @Override
                public void onFailure(int statusCode, String message) {

                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            dismiss();
        }
    }


    public interface PicSelectListener {
        void onSelect(String url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so this dialog does not receive a SizeEvent while it is
        // stopped.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * The background layer plays dialog_set_in while one fade-in instance is started on the root
     * frame and the lock icon.
     */
    public void playEnterAnimation() {
        Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dialog_set_in);
        backgroundLayer.startAnimation(anim);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        rootFrame.startAnimation(alpha);
        alpha.setDuration(400);
        lockIcon.startAnimation(alpha);
    }

    /**
     * The root frame and lock icon fade out over 300 ms with one shared instance; dismiss waits
     * for the background slide-out to end.
     */
    public void playExitAnimation() {
        Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dialogfragment_set_out);
        backgroundLayer.startAnimation(anim);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        rootFrame.startAnimation(alpha);
        lockIcon.startAnimation(alpha);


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

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so the resize is skipped when there is no dialog or window; otherwise the window
        // gets width getConfigValue(750) and the full screen height.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(AppUtil.getConfigValue(750), (int) AppController.getInstance().getAppSettings().getScreenHeight());
        }
    }
}
