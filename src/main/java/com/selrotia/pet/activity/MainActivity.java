/*
 * Runs the four-tab main screen: each tab's fragment shares one content frame and is hidden or
 * shown so it keeps its state, and the centre tab opens a publish menu. On create it posts a
 * version check and registers a broadcast receiver and an EventBus subscriber. The requestStep
 * field records which request is pending, and onDataReceived parses each response by it, so only
 * one request can be told apart at a time. Publish-menu events start the camera, image picker or
 * video recorder; a recorded video triggers a pet-list request and then a multipart upload.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.android.volley.VolleyError;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.customview.UpdateDialog;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.event.EnabledEvent;
import com.selrotia.pet.event.RefreshEvent;
import com.selrotia.pet.event.SwitchEvent;
import com.selrotia.pet.event.VisibilityEvent;
import com.selrotia.pet.fragment.MenuDialogFragment;
import com.selrotia.pet.fragment.MessageFragment;
import com.selrotia.pet.fragment.PersonInfoFragment;
import com.selrotia.pet.fragment.TabFindFragment;
import com.selrotia.pet.fragment.TopicFragment;
import com.selrotia.pet.service.DownloadFontService;
import com.selrotia.pet.service.UpdateService;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.ShareUtil;
import com.selrotia.pet.util.VideoConfig;
import com.selrotia.pet.util.VideoPickResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Static, so other classes can read it; it is set true in onCreate and onResume and false in
     * onPause and onDestroy.
     */
    public static boolean isInForeground = false;
    private final static int TAB_HOME = 0;
    private final static int TAB_TOPIC = 1;
    private final static int TAB_MSG = 2;
    private final static int TAB_MY = 3;
    private static final int STEP_IDLE = 1;
    private static final int STEP_NONE = 2;
    private static final int STEP_VERSION_CHECK = 2;
    private static final int STEP_UPLOAD_VIDEO = 3;
    private static final int STEP_PET_LIST = 4;
    /**
     * Indexed by the TAB_ constants. Slot 2 is overwritten at runtime, with a dot icon by
     * ActionReceiver and the plain icon by the message-tab click, and the change outlives this
     * instance because the array is static.
     */
    private static final int[] tabUnselectedIcons = {R.drawable.tab_home_unselected,
            R.drawable.tab_topic_unselected, R.drawable.tab_msg_unselected, R.drawable.tab_my_unselected};
    private static final int[] tabSelectedIcons = {R.drawable.tab_home_selected, R.drawable.tab_topic_selected,
            R.drawable.tab_msg_selected, R.drawable.tab_my_selected};
    public static String JUMP_MSG_EXTRA = "is_jump_msg";
    ImageView publishTab;
    /**
     * Request code for the video recorder page, matched in onActivityResult.
     */
    public static int qupaiRequestCode = 10001;
    ActionReceiver actionReceiver;
    MenuDialogFragment publishMenu;
    /**
     * Assigned just before each postRequest so that onDataReceived can pick the branch that parses
     * the reply.
     */
    private int requestStep = STEP_IDLE;
    TextView[] tabViews = new TextView[tabUnselectedIcons.length];
    private TabFindFragment homeFragment;
    private TopicFragment topicFragment;
    private MessageFragment messageFragment;
    private PersonInfoFragment myFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private TextView tvNotice;
    private long lastBackPressTime = 0;
    /**
     * videoPath and picturePath come from the recorder result and petId from the pet-list reply;
     * uploadVideo needs all three to be set.
     */
    private String videoPath;
    private String picturePath;
    private String petId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUtil.registerSocialHandlers(this);
        isInForeground = true;
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_main);

        // Runs after setContentView, so the maintenance or update overlay built from the reply can
        // find R.id.container.
        requestVersionCheck();
        registerReceivers();

        // The font download starts only when getNetworkType returns 1 and the stored font_id is 0,
        // which is what getLong returns here when none has been saved.
        if (AppUtil.getNetworkType(this) == 1 && PrefsUtil.getLong(getApplicationContext(), "font_id") == 0) {
            startService(new Intent(this, DownloadFontService.class));
        }
        // Delivers the onEvent methods below; it is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
    }

    /**
     * Registered in onCreate and unregistered only in onDestroy, so broadcasts still arrive while
     * the activity is paused.
     */
    private void registerReceivers() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pet.publishsuccess.broadcast");
        filter.addAction("com.pet.receivemsg.broadcast");
        filter.addAction("com.pet.userlogin.broadcast");
        registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(contentContainer!=null){
            contentContainer.setBackgroundColor(getResources().getColor(R.color.bg_color));
        }
        bindTabViews();
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        // The casts and gravity assume the badge's parent is a FrameLayout; its size and margins
        // are scaled through AppUtil.getConfigValue and measured from the bottom-left corner.
        FrameLayout.LayoutParams noticeParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(30),
                AppUtil.getConfigValue(30));
        noticeParams.gravity = Gravity.BOTTOM;
        noticeParams.bottomMargin = AppUtil.getConfigValue(64);
        noticeParams.leftMargin = AppUtil.getConfigValue(522);
        tvNotice.setLayoutParams(noticeParams);
        tvNotice.setTextSize(AppUtil.getConfigValue(6));

        // Badge rule: a count of 0 hides it, 1 to 99 shows the number, and anything above 99 shows
        // "..."; for example 7 shows "7" and 150 shows "...".
        int msgCount = PrefsUtil.getInt(this, "message_count");
        if (msgCount == 0) {
            tvNotice.setVisibility(View.GONE);
        } else {
            if (msgCount > 99) {
                tvNotice.setText("...");
            } else {
                tvNotice.setText(msgCount + "");
            }
            tvNotice.setVisibility(View.VISIBLE);
        }
        if(PrefsUtil.getBoolean(this,"has_enter_main")==false){
            PrefsUtil.putBoolean(this,"has_enter_main",true);
        }
        // Must come before the jump handling, because that code compares against currentFragment
        // and uses messageFragment, both set here.
        showInitialFragment();

        boolean isJumpToMsg = getIntent().getBooleanExtra(JUMP_MSG_EXTRA, false);
        // checkLoginOrPrompt is evaluated only when the jump extra is true, so no login prompt
        // appears on a normal start.
        if (isJumpToMsg && AppUtil.checkLoginOrPrompt(this)) {
            if (currentFragment != messageFragment) {
                resetTabStates();
                setTabSelected(TAB_MSG, true);
                if (messageFragment == null) {
                    messageFragment = MessageFragment.initRefreshLayout();
                    messageFragment.setRefreshColors();
                } else {
                    messageFragment.setRefreshColors();
                }
                switchFragment(currentFragment, messageFragment);
            } else {
                messageFragment.onRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Because lastBackPressTime starts at 0, the first press
        // always shows the toast. Example: a press at t=10000 records the time, a second at 11500
        // (difference 1500) finishes, but one at 12500 (difference 2500) only shows the toast
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Only the home fragment is added to the container; the others are added the first time
     * switchFragment reaches them.
     */
    private void showInitialFragment() {
        initFragments();
        currentFragment = homeFragment;
        fragmentManager.beginTransaction().add(R.id.content_frame, homeFragment).commitAllowingStateLoss();
    }

    /**
     * myFragment is left null here and is created on the first tap of the My tab, because it needs
     * the stored user_id.
     */
    private void initFragments() {
        homeFragment = TabFindFragment.newInstance();
        topicFragment = TopicFragment.getInstance();
        messageFragment = MessageFragment.initRefreshLayout();
    }

    /**
     * The publish tab is not put in tabViews, so it is never highlighted; all five clicks go to
     * this activity's onClick.
     */
    private void bindTabViews() {
        TextView homeTab = (TextView) findViewById(R.id.tab_home);
        TextView topicTab = (TextView) findViewById(R.id.tab_topic);
        publishTab = (ImageView) findViewById(R.id.tab_publish);
        TextView msgTab = (TextView) findViewById(R.id.tab_msg);
        TextView myTab = (TextView) findViewById(R.id.tab_my);
        tabViews[TAB_HOME] = homeTab;
        tabViews[TAB_TOPIC] = topicTab;
        tabViews[TAB_MSG] = msgTab;
        tabViews[TAB_MY] = myTab;
        homeTab.setOnClickListener(this);
        topicTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        publishTab.setOnClickListener(this);
    }

    /**
     * Sends the platform value "2" and the installed version code; the reply is handled in the
     * STEP_VERSION_CHECK branch.
     */
    private void requestVersionCheck() {
        requestStep = STEP_VERSION_CHECK;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("system", "2");
        params.put("version_code", AppUtil.getVersionCode(this) + "");
        postRequest("http://api.animalapp.example/v1/otherversionnewest", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        switch (requestStep) {
            case STEP_IDLE:
                if (PrefsUtil.getInt(this, "account_type") == 1
                        || PrefsUtil.getInt(this, "account_type") == 3
                        || PrefsUtil.getInt(this, "account_type") != 2) {
                }
                if (AppUtil.isLoggedIn(this)) {
                }
                break;
            case STEP_VERSION_CHECK:
                try {
                    // A missing version, version_code, is_force or is_maintenance key throws
                    // JSONException, which the catch below logs, so nothing later in this branch
                    // runs. The link formats are stored only when present and non-empty, and
                    // share_url whenever it is present.
                    JSONObject versionObj = response.getJSONObject("version");
                    final int versionCode = versionObj.getInt("version_code");
                    int currentVersionCode = AppUtil.getVersionCode(this);
                    int isUpdateForce = versionObj.getInt("is_force");
                    int isMaintenance = response.getInt("is_maintenance");
                    if (response.has("article_link_format")) {
                        String articleLinkFormat = response.getString("article_link_format");
                        if (!TextUtils.isEmpty(articleLinkFormat)) {
                            PrefsUtil.putString(this, "article_link_format", articleLinkFormat);
                        }
                    }
                    if (response.has("topic_link_format")) {
                        String topicLinkFormat = response.getString("topic_link_format");
                        if (!TextUtils.isEmpty(topicLinkFormat)) {
                            PrefsUtil.putString(this, "topic_link_format", topicLinkFormat);
                        }
                    }
                    if (response.has("share_url")) {
                        PrefsUtil.putString(this, "share_url", response.getString("share_url"));
                    }

                    // Maintenance takes precedence over any update. A full-screen image covers the
                    // container, and tapping it closes the activity.
                    if (isMaintenance == 1) {
                        FrameLayout layout = (FrameLayout) findViewById(R.id.container);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ImageView iv = new ImageView(this);
                        iv.setLayoutParams(params);
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iv.setImageResource(R.drawable.error_server);
                        iv.setBackgroundColor(Color.WHITE);
                        layout.addView(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        // Prompts only when the server's code is higher; for example, installed 12
                        // and server 13 prompts, while equal or lower codes do nothing.
                        if (currentVersionCode < versionCode) {
                            final String downloadUrl = versionObj.getString("download");
                            String description = versionObj.getString("description");
                            // A forced update blocks the UI with an image. Tapping it starts
                            // UpdateService with the app name followed by the version code as
                            // title, plus the download URL, and then finishes.
                            if (isUpdateForce == 1) {
                                FrameLayout layout = (FrameLayout) findViewById(R.id.container);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                ImageView iv = new ImageView(this);
                                iv.setLayoutParams(params);
                                iv.setImageResource(R.drawable.update);
                                iv.setBackgroundColor(Color.WHITE);
                                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                layout.addView(iv);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, UpdateService.class);
                                        intent.putExtra("title", getResources().getString(R.string.app_name)+versionCode);
                                        intent.putExtra("download_url", downloadUrl);
                                        startService(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // The optional dialog appears only while is_need_update is false.
                                // Dismissing it sets the flag to true, and this code never clears
                                // it, so later optional updates are not offered again. Confirming
                                // starts the download but keeps the activity open.
                                if (!PrefsUtil.getBoolean(this, "is_need_update")) {
                                        UpdateDialog dialog = new UpdateDialog(this, new UpdateDialog.UpdateListener() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(MainActivity.this, UpdateService.class);
                                            intent.putExtra("title", getResources().getString(R.string.app_name)+versionCode);
                                            intent.putExtra("download_url", downloadUrl);
                                            startService(intent);
                                        }

                                        @Override
                                        public void onDismissed() {
                                            PrefsUtil.putBoolean(MainActivity.this, "is_need_update", true);
                                        }
                                    }, "版本更新", description);
                                    dialog.showUpdateDialog();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Closes the loading dialog that uploadVideo opened, then opens the detail page for
            // the returned id; id stays 0 if the reply has none.
            case STEP_UPLOAD_VIDEO:
                ToastUtil.show(MainActivity.this, "视频上传成功");
                dismissLoadingDialog();
                int id = 0;
                try {
                    id = response.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, PetDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            // Uses the first pet in the list. An empty or missing list throws JSONException, so
            // the failure toast shows and no upload starts. On success, uploadVideo moves
            // requestStep to STEP_UPLOAD_VIDEO.
            case STEP_PET_LIST:
                try {
                    JSONArray petArray = response.getJSONArray("list");
                    JSONObject petObj = petArray.getJSONObject(0);
                    petId = petObj.getString("id");
                    DebugLog.log("pet id is" + petId);
                    uploadVideo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(MainActivity.this, "视频上传失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A RefreshEvent is posted on every click, including the publish tab and a repeat tap on
        // the current tab.
        super.onClick(v);
        EventBus.getDefault().post(new RefreshEvent());
        switch (v.getId()) {
            case R.id.tab_home:
                // Each tab switches only when it is not already current, so a repeat tap changes
                // nothing apart from the RefreshEvent above.
                if (currentFragment != homeFragment) {
                    MobclickAgent.onEvent(this, "shouye_dating");

                    resetTabStates();
                    setTabSelected(TAB_HOME, true);
                    switchFragment(currentFragment, (Fragment) homeFragment);
                }
                break;
            case R.id.tab_topic:
                if (currentFragment != topicFragment) {
                    MobclickAgent.onEvent(this, "shouye_zhuanti");
                    resetTabStates();
                    setTabSelected(TAB_TOPIC, true);
                    switchFragment(currentFragment, (Fragment) topicFragment);
                }
                break;
            case R.id.tab_msg:
                // The stored count and the badge are cleared before the login check, so they clear
                // even if the user is only prompted to log in.
                PrefsUtil.putInt(this, "message_count", 0);
                tvNotice.setVisibility(View.GONE);
                if (AppUtil.checkLoginOrPrompt(this)) {
                    if (currentFragment != messageFragment) {
                        MobclickAgent.onEvent(this, "shouye_tongzhi");
                        // Puts back the plain icon in slot 2, undoing the dot icon that
                        // ActionReceiver sets on a new message.
                        MainActivity.tabUnselectedIcons[2] = com.selrotia.pet.R.drawable.tab_msg_unselected;
                        resetTabStates();
                        setTabSelected(TAB_MSG, true);
                        if (messageFragment == null) {
                            messageFragment = MessageFragment.initRefreshLayout();
                        }
                        switchFragment(currentFragment, (Fragment) messageFragment);
                    }
                }
                break;
            case R.id.tab_my:
                if (AppUtil.checkLoginOrPrompt(this)) {
                    if (currentFragment != myFragment) {
                        MobclickAgent.onEvent(this, "wo");
                        resetTabStates();
                        setTabSelected(TAB_MY, true);
                        if (myFragment == null) {
                            // Built lazily with the stored user_id, then cached for later taps.
                            myFragment = myFragment.newInstance(PrefsUtil.getString(this, "user_id"), false);
                        }
                        switchFragment(currentFragment, (Fragment) myFragment);
                    }
                }
                break;
            case R.id.tab_publish:
                MobclickAgent.onEvent(this, "pz");
                if (AppUtil.checkLoginOrPrompt(this)) {
                    // The menu is created once and reused; it is shown only when not already
                    // visible, so a second tap does not show it twice.
                    if (publishMenu == null) {
                        publishMenu = MenuDialogFragment.newInstance();
                        publishMenu.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                    }
                    if (!publishMenu.isVisible()) {
                        publishMenu.show(getSupportFragmentManager(), "menu");
                    }
                }
                break;
        }
    }

    /**
     * A CountEvent closes the publish menu if it is open.
     */
    public void onEvent(CountEvent event) {
        if (publishMenu != null && publishMenu.isVisible()) {
            publishMenu.dismiss();
        }
    }

    public void onEvent(SwitchEvent event) {
        startActivity(new Intent(this, CameraActivity.class));
    }

    /**
     * Opens the picker in single mode with the camera enabled; request code 2 is handled in
     * onActivityResult.
     */
    public void onEvent(VisibilityEvent event) {
        Intent intent1 = new Intent(MainActivity.this, MultiImageSelectorActivity.class);
        intent1.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent1.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent1, 2);
    }

    /**
     * Opens the recorder, whose result returns under qupaiRequestCode.
     */
    public void onEvent(EnabledEvent event) {
        QupaiManager.getQupaiService(this).showRecordPage(this, qupaiRequestCode, false);
    }

    /**
     * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to the
     * drawable's minimum size first; the icon goes on top of the text.
     */
    private void setTabSelected(int position, boolean isSelected) {
        Drawable drawable;
        if (isSelected) {
            tabViews[position].setTextColor(getResources().getColor(R.color.main_font_red));
            drawable = getResources().getDrawable(tabSelectedIcons[position]);
        } else {
            tabViews[position].setTextColor(getResources().getColor(R.color.main_font_grey));
            drawable = getResources().getDrawable(tabUnselectedIcons[position]);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tabViews[position].setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Clears all four tabs before the caller highlights one.
     */
    private void resetTabStates() {
        for (int i = 0; i < tabViews.length; i++) {
            setTabSelected(i, false);
        }
    }

    /**
     * currentFragment is updated before the commit. A fragment not yet added is added to the
     * frame; one already added is shown, and its onResume is called directly because hide and show
     * do not resume it. The caller must pass the current fragment as from, since that is the one
     * hidden.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.content_frame, to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
                to.onResume();
            }
        }
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Retrying repeats the version check, which also resets requestStep.
        requestVersionCheck();
    }

    @Override
    public void onErrorResponse(VolleyError request) {
        super.onErrorResponse(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("MainAcitivty resultCode is " + resultCode);
        DebugLog.log("MainAcitivty Result data is " + data);
        // Every result is first offered to the social SSO handler registered for its request code,
        // whatever the code.
        SocializeConfig cfg = AppController.getInstance().getSocialService().getConfig();
        UMSsoHandler wx = cfg.getSsoHandler(requestCode);
        if (wx != null) {
            wx.authorizeCallBack(requestCode, resultCode, data);
        }
        // Picker result: only the first path is used. A from value of 0 (camera shot) opens
        // EditPhotoActivity, and any other value, defaulting to 1, opens CropActivity.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_SELECT_RESULT);
                StringBuilder sb = new StringBuilder();
                for (String p : pathList) {
                    sb.append(p);
                    sb.append("\n");
                }
                DebugLog.log("choose pic path is " + pathList.get(0));
                int from = data.getIntExtra("from", 1);
                if (from == 0) {
                    Intent intent = new Intent(this, EditPhotoActivity.class);
                    intent.putExtra("path", pathList.get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("path", pathList.get(0));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 10) {
            if (resultCode == 11) {
                int pos = data.getIntExtra("position", -1);
                homeFragment.removeAllItem(pos);
            }
        } else if (requestCode == 11) {
            if (resultCode == 11) {
                int pos = data.getIntExtra("position", -1);
                homeFragment.removeAllItem(pos);
            }
        } else if (requestCode == 12) {
            if (resultCode == 11) {
                int pos = data.getIntExtra("position", -1);
                homeFragment.removeAllItem(pos);
            }
        } else if (requestCode == 13) {
            if (resultCode == 11) {
                int pos = data.getIntExtra("position", -1);
                homeFragment.removeAllItem(pos);
            }
        } else if (requestCode == qupaiRequestCode) {
            // 录制/编辑页面返回
            if (resultCode == RESULT_OK) {
                // The video and cover-picture paths are stored for uploadVideo, which runs only
                // after the pet-list reply arrives.
                VideoPickResult result = new VideoPickResult(data);
                // 短视频
                videoPath = result.getVideoPath();
                // 图片
                String[] picPaths = result.getImagePaths();
                picturePath = picPaths[0];
                DebugLog.log("视频路径:" + videoPath);
                DebugLog.log("图片路径:" + picPaths[0]);
                requestPetList();

            }
        }
    }

    private void requestPetList() {
        // The reply is routed to STEP_PET_LIST, which reads petId and chains into uploadVideo.
        requestStep = STEP_PET_LIST;
        String url = "http://api.animalapp.example/v1/photographuserpetlist";
        HashMap<String, String> params = AppUtil.getUserParams(this);
        postRequest(url, params, TAG);
    }

    private void uploadVideo() {
        showLoadingDialogWithText(" 视频上传中，请稍候");
        requestStep = STEP_UPLOAD_VIDEO;
        HashMap<String, String> forms = new HashMap<>();
        HashMap<String, String> normalParams = AppUtil.getUserParams(this);
        // picture_hash is the SHA-256 of the cover picture. If that is null, an MD5 is taken of
        // the current time plus a random number in [100000, 1000000); for example, a random 0.5
        // gives (0.5*9+1)*100000 = 550000.0.
        String video_hash = FileUtils.fileSha256(picturePath);
        if (video_hash != null) {
            normalParams.put("picture_hash", video_hash);
        } else {
            String num = "" + (Math.random() * 9 + 1) * 100000;
            normalParams.put("picture_hash", Md5Util.md5("" + (System.currentTimeMillis() + Double.parseDouble(num))));
        }
        normalParams.put("pet_id", petId + "");
        forms.put("picture", picturePath);
        forms.put("video", videoPath);
        normalParams.put("video_duration", VideoConfig.getVideoDuration(videoPath) + "");
        normalParams.put("version", "2");
        normalParams.put("type", "2");
        // forms always holds two entries at this point, so the multipart call is the one that
        // runs.
        if (forms.size() > 0) {
            postCustomRequest("http://api.animalapp.example/v1/fnpetalbumaddv2", forms, normalParams, null);
        } else {
            postRequest("http://api.animalapp.example/v1/fnpetalbumaddv2", normalParams, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations (social listeners, receiver, EventBus) and clears the
        // foreground flag.
        super.onDestroy();
        AppController.getInstance().getSocialService().getConfig().cleanListeners();
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        isInForeground = false;
    }

    /**
     * Publish success opens the detail page with the broadcast id, defaulting to 0. A new message
     * either marks tab 2 with the dot icon or, if the message tab is showing, refreshes it. A
     * login reloads the user id in myFragment and refreshes whichever of the My or home tabs is
     * showing.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pet.publishsuccess.broadcast")) {
                Intent detailIntent = new Intent(MainActivity.this, PetDetailActivity.class);
                detailIntent.putExtra("id", intent.getIntExtra("id", 0));
                startActivity(detailIntent);
            } else if (action.equals("com.pet.receivemsg.broadcast")) {
                DebugLog.log("receive msg broadcast ");
                if (currentFragment != messageFragment) {
                    if (messageFragment == null) {
                        messageFragment = MessageFragment.initRefreshLayout();
                        messageFragment.setRefreshColors();
                    } else {
                        messageFragment.setRefreshColors();
                    }
                    MainActivity.tabUnselectedIcons[2] = R.drawable.tab_msg_point_unselected;
                    Drawable drawable = getResources().getDrawable(tabUnselectedIcons[2]);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tabViews[2].setCompoundDrawables(null, drawable, null, null);
                } else {
                    messageFragment.onRefresh();
                }
            } else if (action.equals("com.pet.userlogin.broadcast")) {
                if (myFragment != null) {
                    myFragment.loadUserId();
                }
                if (currentFragment == myFragment) {
                    myFragment.refresh();
                }
                if (homeFragment != null) {
                    if (currentFragment == homeFragment) {
                        homeFragment.onTabsRefresh();
                    }

                }
            }
        }
    }
}
