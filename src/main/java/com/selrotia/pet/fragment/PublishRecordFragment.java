/*
 * Runs the publish screen for a photo: it shows the picture, records an optional voice note of up
 * to 30 seconds while the mic is held, lets the user pick a pet from a pager built from a server
 * list, and toggles graffiti ban, save-to-gallery and one share target before handing everything
 * to a PublishListener. onCreate reads the arguments and the saved default pet, prepareView and
 * bindViews build the views and fire the pet-list request, and onDataReceived fills petList and
 * rebuilds the pager through setupPetPager. Touch events on the mic start and stop AudioRecorder,
 * and uiHandler messages drive the countdown, the auto-stop, the result UI and the playback
 * countdown. The fields petId, hasRecording and recordedSeconds, plus the share flags, are the
 * state read when publish is tapped.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.EditPetActivity;
import com.selrotia.pet.adapter.PetListAdapter;
import com.selrotia.pet.adapter.PublishPetAdapter;
import com.selrotia.pet.callback.PublishListener;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.IndexEvent;
import com.selrotia.pet.event.PairEvent;
import com.selrotia.pet.event.PetAddEvent;
import com.selrotia.pet.event.PositionEvent;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.AudioFileUtil;
import com.selrotia.pet.util.AudioRecorder;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseFragment calling prepareView before bindViews, since bindViews touches
 * allowOthersIcon, which prepareView assigns, and on onDataReceived being called with the response
 * to requestJson.
 */
public class PublishRecordFragment extends BaseFragment {
    LoadingDialog progressDialog;
    public static final String TAG = "yhy_AudioRecord_Fragment";
    PublishListener publishListener;
    FrameLayout editArea;

    TextView countText;

    /**
     * Both times come from System.nanoTime, so only their difference means anything; stopRecording
     * turns it into whole seconds.
     */
    long recordStopTime;
    long recordStartTime;
    /**
     * One player is shared by playback, the delete button and a new mic press; each of them stops
     * and resets it before it can be reused.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Whole seconds of the last recording; onClick passes it to the listener as a string and the
     * playback countdown counts down from it.
     */
    int recordedSeconds = 0;
    AudioRecorder audioRecorder = null;

    private View rootView;
    private String picturePath;
    private String tempFileName;
    private String tempFilePath;
    /**
     * The pet sent on publish; it is set from the arguments, the saved default, the list response,
     * pager taps, page changes and events.
     */
    private String petId;
    Bitmap pictureBitmap;
    /**
     * Starts true, so a publish saves the bitmap to the gallery unless the album row was tapped an
     * odd number of times.
     */
    private boolean saveToPhone = true;

    private EditText descriptionInput;
    private TextView hintText;

    private ImageView allowOthersIcon;
    private TextView allowOthersText;

    private ImageView addToAlbumIcon;
    private TextView toAlbumText;

    private ImageView backButton2;
    private TextView durationText;
    private ImageView photoView;
    private TextView publishText;

    private PopupWindow popupWindow;
    private PetListAdapter choiceAdapter;

    private ArrayList<SimplePet> petList = new ArrayList<>();

    // 是否开始过录音
    private boolean hasStartedRecording = false;

    public String shareText;

    private List<ImageView> petViews;
    private ViewPager petPager;

    private TextView tipText;
    private PublishPetAdapter adapter;
    private RecyclerView petRecyclerView;
    private static final int COLUMN_COUNT = 2;
    private static final int SPAN_COUNT = 2;
    private static final int MAX_PET_COUNT = 3;
    private TextView countDownText;
    private ImageView micButton;
    private ImageView recordTimeBackground;
    private TextView recordTimeText;
    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;

    /**
     * Index into petList of the pet to centre when the pager is built; onDataReceived sets it only
     * before the first pager build.
     */
    private int selectedPetIndex = 0;
    private ImageView publishIcon;
    private RelativeLayout recordInputLayout;
    private LinearLayout albumLayout;
    private RelativeLayout sharePlaceLayout;
    private RelativeLayout recordLayout;
    private TextView recordProcess;
    private ImageView deleteButton;

    private ImageView recordBackground;

    private int playedSeconds;

    // 录音倒计时动画的角度
    private float rotationDegree = 0;

    private int DEFAULT_RECORD_SECONDS = 3;

    /**
     * isRecording is true between mic down and the recorder release; isRecordDone and hasRecording
     * turn true together once a recording of at least 500 bytes is accepted, and the delete button
     * clears both.
     */
    private boolean isRecording = false;
    private boolean hasRecording = false;
    private boolean isRecordDone = false;
    private boolean isBanned = false;

    private ImageView qqShareIcon;
    private ImageView weixinShareIcon;
    private ImageView sinaShareIcon;
    /**
     * shareToWeixin defaults true here, but bindViews overwrites all three from preferences.
     */
    private boolean shareToQqZone;
    private boolean shareToWeixin = true;
    private boolean shareToSina;

    private float recordProgress = 0;
    private boolean isPreviewing = false;

    /**
     * The two keys written here are the ones onCreate reads; a null pet id makes onCreate fall
     * back to the saved default.
     */
    public static PublishRecordFragment newInstance(String picturePath, String petId) {
        PublishRecordFragment fragment = new PublishRecordFragment();

        Bundle args = new Bundle();
        args.putString("picture", picturePath);
        args.putString("pet_id", petId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Must be called before the publish text is tapped, because onClick calls the listener without
     * a null check.
     */
    public void setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }


    /**
     * Any message it gets hides the tip text; the pet taps in the pager send message 0 two seconds
     * after showing the tip, removing any earlier pending one first.
     */
    Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tipText.animate().alpha(0.0f).setDuration(300).start();
            tipText.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, so the fragment must be made through newInstance or
        // given the same two keys.
        picturePath = getArguments().getString("picture");
        petId = getArguments().getString("pet_id");

        // The publish button stores the chosen pet under this key, so a later open with no pet id
        // picks up the last published pet.
        String defaultPetId = PrefsUtil.getString(getActivity(), "publish_pet_id");
        petViews = new ArrayList<>();
        if (TextUtils.isEmpty(petId) && !TextUtils.isEmpty(defaultPetId)) {
            petId = defaultPetId;
        }

        // 刚开始还没录音
        isRecordDone = false;
        // Registered for the fragment's life: a pet added in EditPetActivity, which covers (stops)
        // this screen, is announced while it is stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the mic's clickable flag in line with hasRecording after the screen returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasRecording) {
            micButton.setClickable(false);
        } else {
            micButton.setClickable(true);
        }
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.yhy_fragment_record);

        rootView = getContentView();

        editArea = (FrameLayout) rootView.findViewById(R.id.yhy_frame_edit_area);
        // The edit area is a square of configured size 700 with equal side and top margins of 25
        // and no bottom margin, centred horizontally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(700), AppUtil.getConfigValue(700));
        screenWidth = (int) AppController.getInstance().getAppSettings().getScreenWidth();
        screenHeight = (int) AppController.getInstance().getAppSettings().getScreenHeight();

        layoutParams.setMargins(AppUtil.getConfigValue(25), AppUtil.getConfigValue(25), AppUtil.getConfigValue(25), 0);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        editArea.setLayoutParams(layoutParams);
        editArea.setOnClickListener(this);

        recordInputLayout = (RelativeLayout) findView(R.id.id_record_input);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(150));
        layoutParams3.setMargins(AppUtil.getConfigValue(25), 0, AppUtil.getConfigValue(25), 0);
        recordInputLayout.setLayoutParams(layoutParams3);

        albumLayout = (LinearLayout) findView(R.id.ll_album);

        sharePlaceLayout = (RelativeLayout) findView(R.id.id_shar_place);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(120));

        countDownText = (TextView) rootView.findViewById(R.id.yhy_tv_record_count_down);

        // 录音计时器
        recordTimeText = (TextView) rootView.findViewById(R.id.yhy_tv_record_time);
        recordTimeBackground = (ImageView) rootView.findViewById(R.id.yhy_iv_record_time_bg);

        allowOthersIcon = (ImageView) rootView.findViewById(R.id.yhy_iv_allow_other_people);

        tipText = (TextView) rootView.findViewById(R.id.tv_tip);

        recordBackground = (ImageView) rootView.findViewById(R.id.yhy_iv_record_bg);

        // Tapping the recorded-voice background plays the file or stops the playback already
        // running.
        recordBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        // 录音时长
        durationText = (TextView) rootView.findViewById(R.id.yhy_tv_record_duration);

        deleteButton = (ImageView) rootView.findViewById(R.id.yhy_iv_record_delete);
        deleteButton.setOnClickListener(this);

        // Puts the screen back in the no-recording state so the mic can record again; playback is
        // stopped only when it is running, and then the idle background returns.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordLayout.setVisibility(View.INVISIBLE);
                micButton.setImageResource(R.drawable.yhy_record_set);
                isRecordDone = false;
                micButton.setClickable(true);
                hasRecording = false;

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    if (recordBackground != null)
                        recordBackground.setImageResource(R.drawable.edit_record_bg);
                }
            }
        });

        // 录音和回显部分
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.yhy_rel_record);
        recordLayout.setOnClickListener(this);

        micButton = (ImageView) rootView.findViewById(R.id.yhy_iv_mic);
        // Hold to record: press starts, release stops and checks the result, and cancel throws the
        // recording away with no result message.
        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Once a recording is accepted, presses are ignored until the delete
                        // button clears isRecordDone.
                        if (!isRecordDone) {
                            startRecording();
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The isRecording check skips the release that follows the 30-second
                        // auto-stop, which has already cleared the flag and stopped the recorder.
                        if (!isRecordDone && isRecording) {
                            showProgress();
                            stopRecording();
                        }
                        break;
                    // On cancel, the auto-stop and animation messages are dropped and the recorder
                    // is released without calling stop, so no result message is ever sent.
                    case MotionEvent.ACTION_CANCEL:
                        if (!isRecordDone) {
                            recordTimeText.setVisibility(View.INVISIBLE);
                            recordTimeBackground.setVisibility(View.GONE);
                            countDownText.setVisibility(View.INVISIBLE);
                            if (isRecording) {
                                uiHandler.removeMessages(3);
                                uiHandler.removeMessages(1);
                                if (null != audioRecorder) {
                                    audioRecorder.setState(1);
                                    audioRecorder.release();
                                    audioRecorder = null;
                                    isRecording = false;
                                }
                                recordStartTime = 0;
                                recordStopTime = 0;
                            }
                        }
                        break;
                }
                // Returning true consumes the press, which is what lets the same listener receive
                // the later up and cancel events.
                return true;
            }
        });

        photoView = (ImageView) rootView.findViewById(R.id.yhy_edit_photo);
        // The file is deleted right after decoding, so pictureBitmap is the only copy left for
        // display and for the gallery save.
        pictureBitmap = BitmapUtil.decodeFile(picturePath);
        FileUtils.deleteRecursively(new File(picturePath));

        if (pictureBitmap != null) {
            photoView.setImageBitmap(pictureBitmap);
        }

        photoView.setOnClickListener(this);
    }

    /**
     * Unlike prepareView, this keeps the file at the new path; the old bitmap is replaced without
     * being recycled here.
     */
    public void setPicture(String path) {
        picturePath = path;
        pictureBitmap = BitmapUtil.decodeFile(picturePath);

        if (pictureBitmap != null) {
            photoView.setImageBitmap(pictureBitmap);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The pet list request is sent here, so onDataReceived can run only after the share icons and
     * other views in this method are bound.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        descriptionInput = (EditText) findView(R.id.yhy_ed_input);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(40), AppUtil.getConfigValue(40));
        params.leftMargin = AppUtil.getConfigValue(25);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        publishIcon = (ImageView) findView(R.id.iv_publish);
        publishIcon.setLayoutParams(params);

        RelativeLayout isBanBtn = (RelativeLayout) findView(R.id.rl_is_ban);
        isBanBtn.setOnClickListener(this);

        RelativeLayout albumBtn = (RelativeLayout) findView(R.id.rl_choose_album);
        albumBtn.setOnClickListener(this);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(40), AppUtil.getConfigValue(40));
        params1.rightMargin = AppUtil.getConfigValue(25);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        allowOthersIcon.setLayoutParams(params1);

        publishText = (TextView) findView(R.id.yhy_tv_publish);
        toAlbumText = (TextView) findView(R.id.tv_to_album);

        publishText.setOnClickListener(this);

        backButton2 = (ImageView) findView(R.id.yhy_iv_topback);
        backButton2.setOnClickListener(this);

        allowOthersText = (TextView) findView(R.id.tv_allow_others);
        addToAlbumIcon = (ImageView) findView(R.id.yhy_iv_add_to_album);

        // The response arrives through onDataReceived, which builds the pet pager.
        requestPetList();

        weixinShareIcon = (ImageView) findView(R.id.yhy_iv_shar_weixin);
        qqShareIcon = (ImageView) findView(R.id.yhy_iv_shar_qq);
        sinaShareIcon = (ImageView) findView(R.id.yhy_iv_shar_xinlang);

        // On the first open, the weixin share preference is set to true once; after that the
        // stored choices are used unchanged.
        if (!PrefsUtil.getBoolean(getActivity(), "is_crop_opened")) {
            PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", true);
            PrefsUtil.putBoolean(getActivity(), "is_crop_opened", true);
        }

        // A missing preference reads as false, going by the first-open branch above, which writes
        // the weixin flag so that it defaults to selected.
        shareToQqZone = PrefsUtil.getBoolean(getActivity(), "publish_share_to_qq_zone");
        shareToWeixin = PrefsUtil.getBoolean(getActivity(), "publish_share_to_wx");
        shareToSina = PrefsUtil.getBoolean(getActivity(), "publish_share_to_sina");

        qqShareIcon.setImageResource(shareToQqZone ? R.drawable.publish_share_qqzone_selected : R.drawable.publish_share_qqzone_unselected);
        weixinShareIcon.setImageResource(shareToWeixin ? R.drawable.publish_share_wx_selected : R.drawable.publish_share_wx_unselected);
        sinaShareIcon.setImageResource(shareToSina ? R.drawable.publish_share_sina_selected : R.drawable.publish_share_sina_unselected);

        qqShareIcon.setOnClickListener(this);
        weixinShareIcon.setOnClickListener(this);
        sinaShareIcon.setOnClickListener(this);
    }


    /**
     * Builds the pager views for petList; each page is 0.2 of the pager width, so five pages show
     * at once and the current item is the leftmost of them.
     */
    private void setupPetPager() {
        petPager = (ViewPager) findView(R.id.id_rvvp_pet);
        petViews.clear();

        // With a single pet the pager holds two blank circles and the add button at index 2, so
        // with the current item at 0 the add button sits in the middle slot.
        if (petList.size() == 1) {
            CircleImageView circleImageView0 = new CircleImageView(getActivity());
            petViews.add(circleImageView0);
            CircleImageView circleImageView2 = new CircleImageView(getActivity());
            petViews.add(circleImageView2);
            ImageView imageView0 = new ImageView(getActivity());
            imageView0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView0.setImageResource(R.drawable.publish_pet_add);
            petViews.add(imageView0);

            petPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return petViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                // Each page takes 0.2 of the width, so five pages fit across and the current item
                // is the leftmost one shown.
                @Override
                public float getPageWidth(int position) {
                    return 0.2f;
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    // Only the add page gets a listener here; it opens EditPetActivity in add
                    // mode, and the PetAddEvent it later posts rebuilds this list.
                    if (position == 2) {
                        petViews.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), EditPetActivity.class);
                                intent.putExtra("is_add", true);
                                startActivity(intent);
                            }
                        });
                    }
                    ((ViewPager) container).addView((View) petViews.get(position), position);
                    return petViews.get(position);
                }

                // POSITION_NONE makes the pager treat every page as changed whenever the adapter
                // is notified, so stale views are never reused.
                @Override
                public int getItemPosition(Object object) {
                    return POSITION_NONE;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View item = (View) object;
                    container.removeView(item);
                }
            });

        } else {
            // Layout is a blank circle at 0, the add button at 1, pets at 2 through size+1, then
            // two blank circles; the padding on both ends lets any pet reach the middle of the
            // five visible slots.
            CircleImageView defaultImageView = new CircleImageView(getActivity());
            petViews.add(defaultImageView);
            ImageView imageView0 = new ImageView(getActivity());
            imageView0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView0.setImageResource(R.drawable.publish_pet_add);
            petViews.add(imageView0);

            for (int i = 0; i < petList.size(); i++) {
                CircleImageView imageView = new CircleImageView(context);

                // Pets of type 1 use the bundled default avatar, and all others load their avatar
                // URL through ImageLoader.
                if (petList.get(i).getType() == 1) {
                    imageView.setImageResource(R.drawable.default_pet);
                } else {
                    ImageLoader.getInstance().displayImage(petList.get(i).getAvatar(), imageView);
                }

                petViews.add(imageView);
            }

            // These trailing blanks let the last pet, at index size+1, be centred: the current
            // item size-1 shows pages size-1 to size+3.
            CircleImageView circleImageView0 = new CircleImageView(getActivity());

            petViews.add(circleImageView0);
            CircleImageView circleImageView2 = new CircleImageView(getActivity());
            petViews.add(circleImageView2);

            petPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return petViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public float getPageWidth(int position) {
                    return 0.2f;
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    // Page 1 is the add button; taps on the pet pages, from 2 to size+1, select
                    // the pet, and the padding pages get no listener.
                    if (position == 1) {
                        petViews.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_xjcw");
                                Intent intent = new Intent(getActivity(), EditPetActivity.class);
                                intent.putExtra("is_add", true);
                                startActivity(intent);
                            }
                        });
                    } else if (position > 1 && position < petList.size() + 2) {
                        // Position p maps to pet p-2; for example, with three pets page 4 is
                        // petList[2], and the current item 2 shows pages 2 to 6 with page 4 in the
                        // middle.
                        petViews.get(position).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                petPager.setCurrentItem(position - 2);
                                DebugLog.log("position is " + position);
                                tipText.setText("保存到" + petList.get(position - 2).getNick());
                                if (petList.get(position - 2).getType() == 1) {
                                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_mrcw");
                                } else {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("position", (position - 2) + "");
                                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_xzcw", map);
                                }
                                if (!tipText.isShown()) {
                                    tipText.setVisibility(View.VISIBLE);
                                    tipText.animate().alpha(1f).scaleX(1.0f).setDuration(300).start();
                                }
                                // Dropping any pending message restarts the two-second hide timer
                                // on every tap, so the tip stays up while the user keeps tapping.
                                tipHandler.removeMessages(0);
                                tipHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipHandler.sendEmptyMessage(0);
                                    }
                                }, 2 * 1000);
                                // The tapped pet becomes the publish target even when
                                // setCurrentItem does not change the page and onPageSelected does
                                // not fire.
                                petId = petList.get(position - 2).getId();
                            }
                        });
                    }
                    ((ViewPager) container).addView((View) petViews.get(position));
                    return petViews.get(position);
                }

                @Override
                public int getItemPosition(Object o) {
                    return POSITION_NONE;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View item = (View) object;
                    container.removeView(item);
                }
            });

            // A limit of 100 keeps every page attached, so the click listeners set in
            // instantiateItem stay on their views while the user scrolls.
            petPager.setOffscreenPageLimit(100);

            // Current item i centres page i+2, which is petList[i], so selectedPetIndex centres
            // the stored pet.
            petPager.setCurrentItem(selectedPetIndex);
            petPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    DebugLog.log("onPageSelected is " + i);
                    // The bound check drops current items at or past the list size, which only the
                    // two trailing padding pages can produce, so petId keeps its previous value.
                    if (petList == null || i >= petList.size()) {
                        return;
                    }
                    petId = petList.get(i).getId();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Message 1 is the 30-second auto-stop and message 3 the 100 ms animation tick; both are
     * removed before they are re-sent, so a new press never leaves two timers running.
     */
    private void startRecording() {
        MobclickAgent.onEvent(rootView.getContext(), "bianjizhaopian_yuyin");
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.INVISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
        recordTimeBackground.setVisibility(View.VISIBLE);
        hasRecording = false;
        isRecording = true;
        // The recorder is created lazily and is set to null when released, so each recording after
        // a stop or cancel gets a fresh instance writing to the same path.
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(null, AudioFileUtil.getFormat(), AudioFileUtil.getPath());
        }
        if (hasStartedRecording) {
        }
        audioRecorder.start();
        // The start time is taken after start() returns, so the measured length leaves out the
        // recorder's start-up time.
        recordStartTime = System.nanoTime();
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 30 * 1000L);
        rotationDegree = 0;
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(3, 100);
        hasStartedRecording = true;
    }

    /**
     * Starts playback of the file at AudioFileUtil.getPath() or stops it; the pause image is shown
     * before the asynchronous prepare completes.
     */
    private void togglePlayback() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                uiHandler.removeMessages(6);
                recordBackground.setImageResource(R.drawable.edit_record_bg);
            } else {
                recordBackground.setImageResource(R.drawable.edit_record_pause_bg);
                // setDataSource works only on an idle player, which the reset calls in the stop
                // branch and in the completion listener provide; otherwise the
                // IllegalStateException branch below catches it.
                mediaPlayer.setDataSource(AudioFileUtil.getPath());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        playedSeconds = 0;
                        uiHandler.sendEmptyMessage(6);
                    }
                });
                // Resetting on completion puts the player back to idle, so the next tap can set
                // the data source again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        }
                    }
                });
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException from setDataSource hides the recording UI and clears hasRecording, so
            // a publish after it sends no audio.
            recordTimeText.setVisibility(View.INVISIBLE);
            recordTimeBackground.setVisibility(View.GONE);
            recordLayout.setVisibility(View.INVISIBLE);
            hasRecording = false;
            ToastUtil.show(rootView.getContext(), "开启录音权限后重试");
            e.printStackTrace();
        }
    }

    /**
     * Both timers are removed first, so neither an animation tick nor the auto-stop can run
     * against a recorder that is being released.
     */
    private void stopRecording() {
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(1);
        recordStopTime = System.nanoTime();
        // Truncates to whole seconds: 0.9 s gives 0 and counts as too short, while 2.7 s gives 2.
        recordedSeconds = (int) ((float) (recordStopTime - recordStartTime) / 1e9f);
        // A recording under one second is cancelled and released on the main thread, the too-short
        // text is shown, and message 4 clears it after 800 ms.
        if (recordedSeconds == 0) {
            dismissProgress();
            countDownText.setVisibility(View.VISIBLE);
            countDownText.setText("录制时间过短");
            uiHandler.sendEmptyMessageDelayed(4, 800);
            if (audioRecorder != null) {
                audioRecorder.cancel();
                audioRecorder.setState(1);
                audioRecorder.release();
                audioRecorder = null;
                isRecording = false;
            }
        } else {
            durationText.setText(recordedSeconds + "″");
            // The stop and the file check run on a worker thread and report back only through
            // uiHandler messages 2 and 5; isRecording and audioRecorder are written from this
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (audioRecorder != null) {
                        audioRecorder.setState(2);
                        audioRecorder.stop();
                        audioRecorder.setState(1);
                        audioRecorder.release();
                        audioRecorder = null;
                        isRecording = false;
                        File file = new File(AudioFileUtil.getPath());
                        DebugLog.log("record file size is " + String.valueOf(file.length()));
                        // A file under 500 bytes is taken to mean nothing was captured and shows
                        // the permission hint (message 5); anything larger is accepted (message
                        // 2).
                        if (Integer.parseInt(String.valueOf(file.length())) < 500) {
                            dismissProgress();
                            uiHandler.sendEmptyMessage(5);
                        } else {
                            uiHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Its messages are 1 for auto-stop, 2 for a recording accepted, 3 for an animation tick, 4 to
     * reset the countdown UI, 5 for no audio captured, and 6 for a playback countdown tick.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing isRecording before stopRecording makes the finger's later release
                    // skip a second stop.
                    if (isRecording) {
                        isRecording = false;
                        showProgress();
                        stopRecording();
                        countDownText.setText("最长录音时间为30秒");
                        uiHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                    break;
                // Locks the mic and marks the recording done; hasRecording is what tells the
                // publish listener to send the audio file.
                case 2:
                    recordLayout.setVisibility(View.VISIBLE);
                    countDownText.setText("录制成功");
                    isRecordDone = true;
                    micButton.setClickable(false);
                    micButton.setImageResource(R.drawable.yhy_record_black);
                    uiHandler.sendEmptyMessageDelayed(4, 1000);
                    hasRecording = true;
                    dismissProgress();
                    break;
                case 3:
                    // 录制动画
                    rotationDegree += 1.2f;
                    // Each tick adds 1.2 degrees every 100 ms, which is 12 degrees a second, so
                    // 360 is reached after 300 ticks, or 30 seconds.
                    recordProgress = rotationDegree / 12;
                    // The cast binds before the division, so this is 30 minus whole seconds
                    // elapsed: at 60 degrees (50 ticks) it shows 25.
                    int i = 30 - (int) rotationDegree / 12;
                    recordTimeBackground.setVisibility(View.VISIBLE);
                    recordTimeText.setText(i + "″");
                    countDownText.setVisibility(View.INVISIBLE);
                    DebugLog.log("degree is " + rotationDegree);
                    // Ticks stop rescheduling themselves at 360 degrees, which matches the
                    // 30-second auto-stop sent by startRecording.
                    if (rotationDegree < 360) {
                        uiHandler.sendEmptyMessageDelayed(3, 100);
                    }
                    break;
                // Hides the count-down and timer views and sets the timer text back to 30 for the
                // next recording.
                case 4:
                    countDownText.setVisibility(View.INVISIBLE);
                    countDownText.setVisibility(View.INVISIBLE);
                    recordTimeText.setVisibility(View.INVISIBLE);
                    recordTimeBackground.setVisibility(View.GONE);
                    recordTimeText.setText("30″");
                    break;
                case 5:
                    countDownText.setText("请打开录音权限后重试");
                    uiHandler.sendEmptyMessageDelayed(4, 1000);
                    break;
                case 6:
                    // Ticks once a second from playback start: for 3 recorded seconds it shows 2,
                    // 1, 0, 0, then stops rescheduling once playedSeconds reaches 4.
                    if (recordedSeconds >= playedSeconds) {
                        uiHandler.sendEmptyMessageDelayed(6, 1000);
                        playedSeconds++;
                    }
                    // Clamped at zero, because the last ticks take playedSeconds past
                    // recordedSeconds.
                    int i1 = recordedSeconds - playedSeconds;
                    if (i1 < 0) {
                        i1 = 0;
                    }
                    durationText.setText(i1 + "″");
                    break;
            }
        }
    };


    /**
     * Handles the views registered with this fragment as their listener; the share cases keep at
     * most one of the three targets selected.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.yhy_iv_topback:
                MobclickAgent.onEvent(getActivity(), "fabu_fanhui");
                EventBus.getDefault().post(new IndexEvent(1));
                break;
            case R.id.yhy_tv_publish:
                MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_qd");
                // The pet is saved as the default for the next open, and the publish text is
                // disabled only when a pet is set, so with no pet the button stays tappable.
                if (!TextUtils.isEmpty(petId)) {
                    publishText.setClickable(false);
                    PrefsUtil.putString(getActivity(), "publish_pet_id", petId);
                }
                if (!TextUtils.isEmpty(descriptionInput.getText().toString())) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_wz");
                }
                if (hasRecording) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_yy");
                }
                if (saveToPhone) {
                    try {
                        // The file name is the MD5 of the current millisecond time, so repeated
                        // publishes do not overwrite each other; a failed save is only logged and
                        // publishing goes on.
                        if (pictureBitmap != null)
                            FileUtils.saveToGallery(getActivity(), pictureBitmap, Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The audio path is always passed; hasRecording tells the listener whether that
                // file belongs to this post.
                publishListener.onPublish(descriptionInput.getText().toString(), petId, isBanned, shareToQqZone, shareToWeixin, shareToSina, hasRecording, AudioFileUtil.getPath(), recordedSeconds + "");
                break;

            case R.id.yhy_edit_photo:
                if (descriptionInput != null && descriptionInput.hasFocus()) {
                    hideKeyboard();
                }
                break;
            // Flips saveToPhone and its icon and label; the flag is read only when publish is
            // tapped.
            case R.id.rl_choose_album:
                MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_xcxz");
                if (saveToPhone) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_bbcsj ");
                    addToAlbumIcon.setImageResource(R.drawable.yhy_donotallow);
                    toAlbumText.setText("不想保存到手机");
                    saveToPhone = false;
                } else {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_bcdsj ");
                    addToAlbumIcon.setImageResource(R.drawable.yhy_allow_other_people);
                    toAlbumText.setText("同时保存到手机");
                    saveToPhone = true;
                }
                break;
            // isBanned is sent to the listener as is; only the icon and label change here.
            case R.id.rl_is_ban:
                MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_jzty");
                if (isBanned) {
                    allowOthersIcon.setImageResource(R.drawable.yhy_allow_other_people);
                    allowOthersText.setText("允许他人涂鸦");
                    isBanned = false;
                } else {
                    allowOthersIcon.setImageResource(R.drawable.yhy_donotallow);
                    isBanned = true;
                    allowOthersText.setText("禁止他人涂鸦");
                }
                break;
            // Deselecting clears just this target, while selecting it clears the other two in both
            // the fields and preferences, so the stored choice always holds at most one target.
            case R.id.yhy_iv_shar_weixin:
                if (shareToWeixin) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_qxfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                    shareToWeixin = false;
                    weixinShareIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                } else {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_wyfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", true);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                    shareToWeixin = true;
                    weixinShareIcon.setImageResource(R.drawable.publish_share_wx_selected);
                    shareToSina = false;
                    shareToQqZone = false;
                    qqShareIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                    sinaShareIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                }
                break;
            case R.id.yhy_iv_shar_qq:
                if (shareToQqZone) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_qxfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                    shareToQqZone = false;
                    qqShareIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                } else {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_wyfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", true);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                    shareToQqZone = true;
                    qqShareIcon.setImageResource(R.drawable.publish_share_qqzone_selected);
                    shareToSina = false;
                    shareToWeixin = false;
                    weixinShareIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                    sinaShareIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                }
                break;
            case R.id.yhy_iv_shar_xinlang:
                if (shareToSina) {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_qxfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                    shareToSina = false;
                    sinaShareIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                } else {
                    MobclickAgent.onEvent(getActivity(), "pz_ty_wc_fb_wyfx");
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", true);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                    shareToSina = true;
                    sinaShareIcon.setImageResource(R.drawable.publish_share_sina_selected);
                    shareToWeixin = false;
                    shareToQqZone = false;
                    weixinShareIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                    qqShareIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard only when the activity has a focused view and the input exists.
     */
    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null && descriptionInput != null) {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
        }
    }

    /**
     * Fired when a pet is added; the list is fetched again and the new pet becomes the target.
     * selectedPetIndex is reset to 0 because onDataReceived no longer changes it once pager views
     * exist.
     */
    public void onEvent(PetAddEvent event) {
        requestPetList();
        petId = event.id;
        selectedPetIndex = 0;
    }

    /**
     * Takes the pet id from the second value of the pair; no fetch follows.
     */
    public void onEvent(PairEvent event) {
        petId = event.second;
    }

    /**
     * Only refreshes the list; petId is kept unless the new list has a single pet.
     */
    public void onEvent(PositionEvent positionEvent) {
        requestPetList();
    }

    /**
     * Requests are tagged with TAG, so onDestroy can cancel any still pending.
     */
    private void requestPetList() {
        requestJson("http://api.app.example/v1/photographuserpetlist", AppUtil.getUserParams(context), TAG);
    }

    /**
     * Unregisters the EventBus registration made in onCreate and recycles the bitmap, so no event,
     * publish or gallery save may reach this fragment after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }

        if (descriptionInput != null) {
            descriptionInput.setText("");
        }

        // Cancels pending requests tagged TAG so that onDataReceived does not run after the views
        // are gone.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
    }


    /**
     * Rebuilds petList from the list array; a JSON error leaves petList cleared and the pager
     * unchanged.
     */
    @Override
    protected void onDataReceived(JSONObject json) {
        super.onDataReceived(json);
        try {
            JSONArray jsonArray = json.getJSONArray("list");
            petList.clear();

            // One pet is always selected, overwriting whatever petId was before.
            if (jsonArray.length() == 1) {
                petId = jsonArray.getJSONObject(0).getString("id");
                SimplePet pet = gson.fromJson(jsonArray.getString(0), SimplePet.class);
                petList.add(pet);
            } else if (jsonArray.length() > 1) {
                // Element 0 is skipped here and appended last, so a server list A, B, C becomes B,
                // C, A, and element i sits at index i-1.
                for (int i = 1; i < jsonArray.length(); i++) {
                    SimplePet simplePet = gson.fromJson(jsonArray.getString(i), SimplePet.class);
                    petList.add(simplePet);
                    // For the list A, B, C with petId equal to C's id, selectedPetIndex becomes 1;
                    // this happens only before the pager has ever been built.
                    if (!TextUtils.isEmpty(petId) && petId.equals(simplePet.getId()) && petViews.size() == 0) {
                        selectedPetIndex = i - 1;
                    }
                }
                // With no pet chosen yet, the default becomes the first entry after the reorder,
                // which is server element 1.
                if (TextUtils.isEmpty(petId)) {
                    petId = petList.get(0).getId();
                }
                SimplePet simplePet = gson.fromJson(jsonArray.getString(0), SimplePet.class);
                petList.add(simplePet);
            }
            // The pager is rebuilt on every response, including refetches triggered by events.
            setupPetPager();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is created on every call, and the field keeps only the latest one.
     */
    protected void showProgress()
    {
        progressDialog = new LoadingDialog(getActivity());
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Dismisses the latest dialog from showProgress and does nothing if none has been created.
     */
    public void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
