/*
 * Lets the user place sticker views (SingleTouchView) on a photo. The stickers are then either
 * published with the photo as a new album entry, when the pet_album_id extra is 0 or absent, or
 * saved as the graffito of an existing album entry. initViews shows a local picture and fetches
 * the sticker config, or shows a remote picture and first asks the server for that entry's
 * existing graffito, which in turn triggers the config fetch. Stickers arrive through EventBus
 * events from the tab fragments, are stacked by level and are serialized by buildGraffitoJson. One
 * requestType field records the last request sent, and onDataReceived, onErrorResponse and
 * onRetryClicked branch on it.
 */
package com.selrotia.pet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.PublishListener;
import com.selrotia.pet.callback.TouchViewListener;
import com.selrotia.pet.customview.SingleTouchView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.event.ChartletListEvent;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.event.IndexEvent;
import com.selrotia.pet.event.SizeEvent;
import com.selrotia.pet.event.StickerViewEvent;
import com.selrotia.pet.event.TimeEvent;
import com.selrotia.pet.fragment.BubbleFontFragment;
import com.selrotia.pet.fragment.GraffitoGuideFragment;
import com.selrotia.pet.fragment.GraffitoShareFragment;
import com.selrotia.pet.fragment.PublishRecordFragment;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.greendao.ChartletDao;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.greendao.ChartletDataDao;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.ChartletUtils;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler, as the touch callback target of every SingleTouchView it
 * creates (each is handed the activity through setParentView), and as the publish listener of
 * PublishRecordFragment.
 */
public class EditPhotoActivity extends BaseActivity
        implements View.OnClickListener, TouchViewListener, PublishListener {
    private static final String TAG = "EditPhotoActivity";
    String shareWord;
    int position;
    /**
     * Holds the kind of the last request posted. Each request method sets it just before posting,
     * so a response is always read as belonging to the most recent request. It starts at 3, the
     * REQUEST_CONFIG value.
     */
    private int requestType = 3;
    /**
     * Values for requestType. The handlers compare against REQUEST_CONFIG, REQUEST_PUBLISH,
     * REQUEST_ADD, REQUEST_EDIT and REQUEST_STATUS.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_PUBLISH = 2;
    private static final int REQUEST_CONFIG = 3;
    private static final int REQUEST_EDIT = 4;
    private static final int REQUEST_STATUS = 5;
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_CHECK = 5;
    /**
     * Highest level handed out so far. Each added or released sticker gets maxLevel + 1. Loading a
     * stored graffito first raises it to the largest stored level: with stored levels 2, 5 and 3
     * it becomes 5, and the next sticker gets 6.
     */
    private int maxLevel = 0;
    ChartletDataDao chartletDataDao;
    ChartletDao chartletDao;
    TagDao tagDao;
    /**
     * True when the tag table was empty before the config reload. Only then is combinationFragment
     * told to refresh its tags after the new rows are inserted.
     */
    boolean needsTagSeed;
    Bitmap pictureBitmap;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * Indexes into tabTextViews, UNSELECTED_ICONS and SELECTED_ICONS, so the order of both icon
     * arrays must match these values.
     */
    private static final int TAB_COMBINATION = 0;
    private static final int TAB_PICTURE = 1;
    private static final int TAB_SERIES = 2;
    private static final int TAB_BUBBLE = 3;

    private GraffitoGuideFragment combinationFragment;
    private GraffitoGuideFragment pictureFragment;
    private GraffitoGuideFragment seriesFragment;
    private BubbleFontFragment bubbleFragment;
    private static final int[] UNSELECTED_ICONS = {
            R.drawable.menu_combination_unselect,
            R.drawable.menu_graffito_unselect,
            R.drawable.menu_series_unselect,
            R.drawable.menu_bubble_unselect
    };
    private static final int[] SELECTED_ICONS = {
            R.drawable.menu_combination_selected,
            R.drawable.menu_graffito_selected,
            R.drawable.menu_series_selected,
            R.drawable.menu_bubble_selected
    };
    /**
     * Created on the first confirm tap of a new photo and then only shown or hidden. It is reused
     * with a fresh snapshot, and a visible instance is what makes back press hide it instead of
     * leaving.
     */
    PublishRecordFragment editFragment;
    LinearLayout bubbleLayout;
    FrameLayout editArea;
    /**
     * A non-empty picturePath selects the local-file mode in initViews. Otherwise pictureUrl is
     * loaded from the network.
     */
    String pictureUrl;
    String picturePath;
    private String petId;
    String voicePath;
    String voiceDuration;
    private String word;
    private int banGraffito;
    String graffitoId;
    /**
     * Id returned by a successful publish. While it is 0, onEvent(SizeEvent) does nothing.
     */
    private int publishedId;
    private boolean hasVoice = false;
    /**
     * 0 means a new photo is being published, any other value means the graffito of that album
     * entry is added or edited. It chooses the title in initViews and the action of the confirm
     * button.
     */
    int albumId = 0;
    int screenWidth;
    EditText bubbleEditText;
    private boolean shareQzone = false;
    private boolean shareSina = false;
    private boolean shareWeixin = false;
    String shareContent;

    /**
     * Set once the share preview is opened. The next back press that reaches super.onBackPressed
     * then also finishes the activity with a result.
     */
    private boolean pendingPreview = false;
    ArrayList<Graffito> graffitos = new ArrayList<>();
    /**
     * Rebuilt by every buildGraffitoJson call. The preview fragment and the Weixin share read
     * whatever it held after the last build.
     */
    ArrayList<ChartletData> chartletDataList = new ArrayList<>();
    /**
     * Filled by bindTabs in TAB_ order. setTabSelected indexes it directly.
     */
    TextView[] tabTextViews = new TextView[4];
    private long fontId = 0;        // 气泡字体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // Bubble font chosen last time. onEvent(TimeEvent) writes it back under the same key.
        fontId = PrefsUtil.getLong(this, "font_id");
        screenWidth = AppController.getInstance().getAppSettings().getScreenWidth();
        setContentView(R.layout.activity_edit_photo);
        petId = getIntent().getStringExtra("pet_id");
        position = getIntent().getIntExtra("position", -1);
        // The guidance animation runs only while the is_has_edit flag is unset, and the flag is
        // written right after, so it shows once. It must follow setContentView because
        // showGuidance looks up its view.
        if (!PrefsUtil.getBoolean(this, "is_has_edit")) {
            showGuidance();
            PrefsUtil.putBoolean(this, "is_has_edit", true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        topBackView.setImageResource(R.drawable.top_back);
        titleLayout.setBackgroundResource(R.color.camera_bg);
        findViewById(R.id.title_divider).setVisibility(View.GONE);
        // Missing extra reads as 0, which selects the publish-new-photo path everywhere below.
        albumId = getIntent().getIntExtra("pet_album_id", 0);
        titleView.setTextColor(Color.WHITE);
        if (albumId == 0) {
            titleView.setText(getResources().getString(R.string.edit_photo));
        } else {
            titleView.setText(getResources().getString(R.string.modify_graffito));
        }
        hideLoadingFrame();
        editArea = (FrameLayout) findViewById(R.id.frame_edit_area);
        bindTabs();
        // Width -1 is MATCH_PARENT and the height is the configured photo size. That same size
        // divides the sticker centers in buildGraffitoJson, so stored centers are fractions of the
        // area.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                (int) (AppController.getInstance().getAppSettings().getPhotoSize()));
        editArea.setLayoutParams(layoutParams);
        editArea.setOnClickListener(this);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.edit_photo);
        pictureUrl = getIntent().getStringExtra("picture");
        picturePath = getIntent().getStringExtra("path");
        // Remote mode shows the URL with Glide and asks for the entry's graffito status; the
        // status handler requests the config afterwards. Local mode decodes the file, keeps the
        // bitmap for recycling in onDestroy and requests the config at once.
        if (TextUtils.isEmpty(picturePath)) {
            Glide.with(this).load(pictureUrl).crossFade().into(imageView);
            loadGraffitoStatus();
        } else {
            pictureBitmap = BitmapUtil.decodeFile(picturePath);
            if (pictureBitmap != null) {
                imageView.setImageBitmap(pictureBitmap);
            }
            requestChartletConfigs();
        }
        // Runs synchronously before any response can arrive, so combinationFragment already exists
        // when the config handler calls refreshTags.
        showDefaultFragment();
    }

    /**
     * createFragments must run first. currentFragment starts at the combination fragment, which
     * switchFragment later hides when another tab is chosen.
     */
    private void showDefaultFragment() {
        createFragments();
        currentFragment = combinationFragment;
        fragmentManager
                .beginTransaction()
                .add(R.id.menu_content_frame, currentFragment)
                .commitAllowingStateLoss();
    }

    /**
     * The three GraffitoGuideFragment instances differ only in the number passed to newInstance.
     * All four are created up front and added to the container lazily by switchFragment.
     */
    private void createFragments() {
        combinationFragment = GraffitoGuideFragment.newInstance(1);
        pictureFragment = GraffitoGuideFragment.newInstance(2);
        seriesFragment = GraffitoGuideFragment.newInstance(3);
        bubbleFragment = BubbleFontFragment.newInstance();
    }

    /**
     * Clicks are taken on the frame around each tab, while the text views are kept only for
     * restyling in setTabSelected.
     */
    private void bindTabs() {
        TextView combinationTab = (TextView) findViewById(R.id.tv_combination);
        TextView pictureTab = (TextView) findViewById(R.id.tv_picture);
        TextView seriesTab = (TextView) findViewById(R.id.tv_series);
        TextView bubbleTab = (TextView) findViewById(R.id.tv_bubble);
        FrameLayout combination = (FrameLayout) findViewById(R.id.frame_combination);
        FrameLayout picture = (FrameLayout) findViewById(R.id.frame_picture);
        FrameLayout series = (FrameLayout) findViewById(R.id.frame_series);
        FrameLayout bubble = (FrameLayout) findViewById(R.id.frame_bubble);
        combination.setOnClickListener(this);
        picture.setOnClickListener(this);
        series.setOnClickListener(this);
        bubble.setOnClickListener(this);
        tabTextViews[TAB_COMBINATION] = combinationTab;
        tabTextViews[TAB_PICTURE] = pictureTab;
        tabTextViews[TAB_SERIES] = seriesTab;
        tabTextViews[TAB_BUBBLE] = bubbleTab;
    }

    /**
     * Clears every tab to its unselected colour and icon before onClick highlights the chosen one.
     */
    private void resetTabs() {
        for (int i = 0; i < tabTextViews.length; i++) {
            setTabSelected(i, false);
        }
    }

    /**
     * Sets the text colour and left icon for the tab at index, which must be one of the TAB_
     * values.
     */
    private void setTabSelected(int index, boolean flag) {
        Drawable drawable;
        if (flag) {
            tabTextViews[index].setTextColor(getResources().getColor(R.color.main_font_red));
            drawable = getResources().getDrawable(SELECTED_ICONS[index]);
        } else {
            tabTextViews[index].setTextColor(getResources().getColor(R.color.main_font_grey));
            drawable = getResources().getDrawable(UNSELECTED_ICONS[index]);
        }
        // setCompoundDrawables draws a drawable at its current bounds, so without this the icon
        // would have empty bounds and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tabTextViews[index].setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Asks the server whether the album entry already has a graffito. The TAG lets onDestroy
     * cancel it, and the result is handled in the REQUEST_STATUS branch of onDataReceived.
     */
    private void loadGraffitoStatus() {
        requestType = REQUEST_STATUS;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefsUtil.getString(this, "user_id"));
        params.put("token", PrefsUtil.getString(this, "token"));
        params.put("pet_album_id", "" + albumId);
        postRequest("https://api.app-backend.example/v1/fnpetalbumgraffitov2status", params, TAG);
    }

    /**
     * Publishes the photo as a new album entry. Called only from onPublish, after the publish
     * fragment has supplied word, pet, ban and share options, and the response goes to the
     * REQUEST_PUBLISH branch.
     */
    private void publishGraffito() {
        requestType = REQUEST_PUBLISH;
        // Files to upload keyed by form field. The picture is always added, and the voice
        // recording is added when hasVoice is set.
        HashMap<String, String> filePath = new HashMap<>();
        HashMap<String, String> params = AppUtil.getUserParams(this);
        String sha256 = FileUtils.fileSha256(picturePath);
        if (sha256 != null) {
            params.put("picture_hash", sha256);
        } else {
            // When the file cannot be hashed, a value built from the current time and a random
            // number between 100000 and 1000000 is passed through Md5Util.md5 and sent in its place. This
            // gives each upload a distinct picture_hash.
            params.put("picture_hash", Md5Util.md5("" + (System.currentTimeMillis() + (Math.random() * 9 + 1) * 100000)));
        }
        if (!TextUtils.isEmpty(word)) {
            params.put("word", word);
        }
        if (!TextUtils.isEmpty(petId)) {
            params.put("pet_id", "" + petId);
        }
        // banGraffito was turned from a boolean into 1 or 0 by onPublish.
        params.put("is_ban_graffito", "" + banGraffito);
        params.put("version", "2");
        params.put("type", "" + 1);
        filePath.put("picture", picturePath);
        // The graffito field is sent only when the area holds children beyond the first one.
        // buildGraffitoJson can still return an empty string if none of them is a SingleTouchView.
        if (editArea.getChildCount() + 0 > 1) {
            params.put("graffito", buildGraffitoJson());
        }
        // voicePath and voiceDuration are only updated by onPublish when a voice was reported, so
        // stale values are not sent while hasVoice is false.
        if (hasVoice) {
            filePath.put("voice", voicePath);
            if (!TextUtils.isEmpty(voiceDuration)) {
                params.put("voice_duration", voiceDuration);
            }
        }
        if (filePath.size() > 0) {
            postCustomRequest("https://api.app-backend.example/v1/fnpetalbumaddv2", filePath, params, null);
        } else {
            postRequest("https://api.app-backend.example/v1/fnpetalbumaddv2", params, null);
        }
    }

    /**
     * Used when the status response supplied a graffitoId. Sends the whole current sticker list
     * under that id.
     */
    private void editGraffito() {
        requestType = REQUEST_EDIT;
        HashMap<String, String> ps = new HashMap<>();
        ps.put("user_id", PrefsUtil.getString(this, "user_id"));
        ps.put("token", PrefsUtil.getString(this, "token"));
        ps.put("id", graffitoId + "");
        ps.put("graffito", buildGraffitoJson());
        postRequest("https://api.app-backend.example/v1/fnpetalbumgraffitov2editv2", ps, null);
    }

    /**
     * Used when the album entry had no graffito, that is graffitoId is still empty. Sends the
     * sticker list under the album id.
     */
    private void addGraffito() {
        requestType = REQUEST_ADD;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefsUtil.getString(this, "user_id"));
        params.put("token", PrefsUtil.getString(this, "token"));
        params.put("pet_album_id", albumId + "");
        params.put("graffito", buildGraffitoJson());
        postRequest("https://api.app-backend.example/v1/fnpetalbumgraffitov2addv2", params, null);
    }

    /**
     * Walks the edit area's children in their current order, skipping anything that is not a
     * SingleTouchView. Because onReleased brings a touched view to the front, the last touched
     * sticker is listed last.
     */
    private String buildGraffitoJson() {
        // Cleared first, so the list reflects only the stickers present at this call.
        chartletDataList.clear();
        for (int i = 0; i < editArea.getChildCount(); i++) {
            if (editArea.getChildAt(i) instanceof SingleTouchView) {
                SingleTouchView singleTouchView = (SingleTouchView) editArea.getChildAt(i);
                ChartletData data = new ChartletData();
                data.setType(singleTouchView.getmType());
                data.setChartlet_id(singleTouchView.getmChartletId());
                data.setChartlet_font_id(singleTouchView.getmChartletFontId());
                data.setLevel(singleTouchView.getLevel());
                // The boolean flip state is stored as 1 or 0.
                if (singleTouchView.getIsTurn()) {
                    data.setIs_turn(1);
                } else {
                    data.setIs_turn(0);
                }
                // The text rectangle is only recorded for stickers carrying text. Stickers without
                // text get an empty word and leave the rect fields unset.
                if (TextUtils.isEmpty(singleTouchView.getWord())) {
                    data.setWord("");
                } else {
                    data.setWord(singleTouchView.getWord());
                    data.setRect_upper_left_x(singleTouchView.getmAvailableSpaceRect().left);
                    data.setRect_upper_left_y(singleTouchView.getmAvailableSpaceRect().top);
                    data.setRect_width((int) singleTouchView.getmAvailableSpaceRect().width());
                    data.setRect_height((int) singleTouchView.getmAvailableSpaceRect().height());
                }
                // center coordinates are stored relative to the photo size
                data.setCenter_x(singleTouchView.getCenterX() / AppController.getInstance().getAppSettings().getPhotoSize());
                data.setCenter_y(singleTouchView.getCenterY() / AppController.getInstance().getAppSettings().getPhotoSize());
                // Zoom and angle are copied as the view reports them, without scaling to the photo
                // size.
                data.setZoom(singleTouchView.getZoom());
                data.setAngle(singleTouchView.getAngle());
                if (!TextUtils.isEmpty(singleTouchView.getmPicture())) {
                    data.setPicture(singleTouchView.getmPicture());
                }
                chartletDataList.add(data);
            }
        }
        // With no sticker the result is an empty string rather than a JSON array.
        return chartletDataList.size() > 0 ? gson.toJson(chartletDataList) : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topback:
                MobclickAgent.onEvent(this, "pz_ty_fh");
                finish();
                break;
            // A tap on the bare edit area closes the bubble editor without writing its text, then
            // takes every sticker out of the editable state. The text was already copied to the
            // view while typing.
            case R.id.frame_edit_area:
                if (bubbleLayout != null && bubbleLayout.isShown()) {
                    hideBubbleEditor(null);
                }
                disableEditing();
                break;
            case R.id.frame_combination:
                MobclickAgent.onEvent(this, "pz_ty_st");
                // Re-tapping the active tab does nothing. Otherwise the tabs are restyled and the
                // fragments swapped.
                if (currentFragment != combinationFragment) {
                    resetTabs();
                    setTabSelected(TAB_COMBINATION, true);
                    switchFragment(currentFragment, combinationFragment);
                }
                break;
            case R.id.frame_picture:
                MobclickAgent.onEvent(this, "pz_ty_tz");
                if (currentFragment != pictureFragment) {
                    resetTabs();
                    setTabSelected(TAB_PICTURE, true);
                    switchFragment(currentFragment, pictureFragment);
                }
                break;
            case R.id.frame_series:
                MobclickAgent.onEvent(this, "pz_ty_xl");
                if (currentFragment != seriesFragment) {
                    resetTabs();
                    setTabSelected(TAB_SERIES, true);
                    switchFragment(currentFragment, seriesFragment);
                }
                break;
            case R.id.frame_bubble:
                MobclickAgent.onEvent(this, "pz_ty_qp");
                if (currentFragment != bubbleFragment) {
                    resetTabs();
                    setTabSelected(TAB_BUBBLE, true);
                    switchFragment(currentFragment, bubbleFragment);
                }
                break;
            // When the bubble editor is open with empty text, the first tap only closes it and
            // nothing is published or saved.
            case R.id.tv_confirm:
                MobclickAgent.onEvent(this, "pz_ty_wc");
                if (bubbleEditText != null && bubbleEditText.isShown()
                        && TextUtils.isEmpty(bubbleEditText.getText())) {
                    hideBubbleEditor(null);
                } else {
                    if (albumId == 0) {
                        // Stickers are made non-editable before the snapshot, so none is captured
                        // in its editable state.
                        disableEditing();
                        // First time: create the publish fragment with a snapshot path and
                        // register as its listener. Later: hand it a new snapshot and show it
                        // again.
                        if (editFragment == null) {
                            editFragment = PublishRecordFragment.newInstance(createViewBitmap(), petId);
                            editFragment.setPublishListener(this);
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                                    .add(R.id.base_container, editFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            editFragment.setPicture(createViewBitmap());
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                                    .show(editFragment)
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        // For an existing album entry the stickers go to the server directly. Add
                        // or edit is chosen by whether the status response gave a graffitoId.
                        showLoadingDialog();
                        if (TextUtils.isEmpty(graffitoId)) {
                            addGraffito();
                        } else {
                            editGraffito();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Hides from and either adds to on its first use or shows it again. Nothing happens when to is
     * already current.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.menu_content_frame, to)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(from)
                        .show(to)
                        .commitAllowingStateLoss();
                // A hide/show pair does not run the fragment's own onResume, so it is called
                // directly after a re-show.
                to.onResume();
            }
        }
    }

    /**
     * Renders the edit area with its photo and stickers into a JPEG and returns that file's path,
     * or picturePath when no bitmap could be made.
     */
    private String createViewBitmap() {
        // Measures with UNSPECIFIED specs and lays the area out at the origin at its measured size
        // before reading the drawing cache.
        editArea.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        editArea.layout(0, 0, editArea.getMeasuredWidth(), editArea.getMeasuredHeight());
        editArea.buildDrawingCache(true);
        Bitmap bmp = editArea.getDrawingCache();
        // Falls back to drawing the view onto a fresh bitmap. Any exception there leaves bmp null.
        if (bmp == null) {
            try {
                bmp = captureEditArea(editArea, editArea.getWidth(), editArea.getHeight());
            } catch (Exception ignored) {}
        }
        if (bmp == null) {
            return picturePath;
        } else {
            // The file name is the MD5 of the current time in milliseconds, so snapshots taken at
            // different times do not overwrite each other.
            String path = BitmapUtil.getSaveDirectory() + Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
            BitmapUtil.saveBitmap(bmp, new File(path));
            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
            }
            return path;
        }
    }

    /**
     * Returns null instead of throwing when the bitmap cannot be created or drawn. For example, a
     * width or height of 0 makes Bitmap.createBitmap throw IllegalArgumentException, which is
     * caught here.
     */
    public static Bitmap captureEditArea(View view, int width, int height) {
        Bitmap screenshot = null;
        try {
            // RGB_565 has no alpha channel and uses 2 bytes per pixel.
            screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(screenshot);
            view.draw(c);
        } catch (Exception e) {
            screenshot = null;
        }
        return screenshot;
    }

    /**
     * Shows the share preview over the whole screen after a graffito add or edit succeeds.
     */
    private void openPreview() {
        // Marks that the next back press reaching super.onBackPressed must also finish the
        // activity.
        pendingPreview = true;
        dismissLoadingDialog();
        GraffitoShareFragment graffitoShareFragment =
                GraffitoShareFragment.newInstance(albumId, pictureUrl, position, chartletDataList);
        // Added to the back stack, so that back press first pops this fragment inside
        // super.onBackPressed before the finish logic runs.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out)
                .addToBackStack(null)
                .add(android.R.id.content, graffitoShareFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the social SDK's SSO handler registered for this request code.
        // Codes with no handler are ignored.
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the publish fragment is visible, back only hides it and keeps the activity and its
        // stickers.
        if (editFragment != null && !editFragment.isHidden()) {
            hidePreviewFragment();
        } else {
            super.onBackPressed();
            // The bubble panel is hidden without writing its text to any sticker.
            if (bubbleEditText != null && bubbleEditText.isShown()) {
                bubbleLayout.setVisibility(View.GONE);
            }
            // After a preview, leaving also reports the list position back to the caller, when one
            // was passed in, then finishes.
            if (pendingPreview) {
                pendingPreview = false;
                if (position != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    /**
     * Makes every sticker non-editable. Non-sticker children are skipped.
     */
    private void disableEditing() {
        for (int i = 0; i < editArea.getChildCount(); i++) {
            if (editArea.getChildAt(i) instanceof SingleTouchView) {
                SingleTouchView singleTouchView = (SingleTouchView) editArea.getChildAt(i);
                singleTouchView.setEditable(false);
            }
        }
    }

    /**
     * Fetches the sticker, tag, bubble and font configuration. It is tagged with TAG, so onDestroy
     * cancels it.
     */
    private void requestChartletConfigs() {
        requestType = REQUEST_CONFIG;
        postRequest("https://api.app-backend.example/v2/chartletconfig", null, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject object) {
        super.onDataReceived(object);
        try {
            // Rebuilds the local sticker tables from the config. Chartlet data, chartlets and tags
            // are wiped and reinserted, while fonts are only added for ids not yet stored.
            if (requestType == REQUEST_CONFIG) {
                JSONObject config = object.getJSONObject("config");
                long startTime = System.currentTimeMillis();
                // The config's share_url is kept in preferences.
                PrefsUtil.putString(this, "share_url", config.getString("share_url"));
                chartletDataDao = AppController.getDaoSession(this).getChartletDataDao();
                DebugLog.log("success a cost " + (System.currentTimeMillis() - startTime));
                // The old rows are removed before inserting, so nothing from an earlier config
                // survives in these tables.
                if (chartletDataDao.count() > 0) {
                    chartletDataDao.deleteAll();
                }
                chartletDao = AppController.getDaoSession(this).getChartletDao();
                chartletDao.deleteAll();
                tagDao = AppController.getDaoSession(this).getTagDao();
                needsTagSeed = false;
                // Read before the tags are deleted. After deleteAll the count would always be 0
                // and this check would always be true.
                if (tagDao.queryBuilder().count() == 0) {
                    needsTagSeed = true;
                }
                if (tagDao.count() > 0) {
                    tagDao.deleteAll();
                }

                // Each combination entry becomes one tag with a fixed menu name, plus a group of
                // ChartletData rows linked to it by combination_id, which is set to the entry's
                // id.
                JSONArray combinationArray = config.getJSONArray("combination");
                Tag[] tags = new Tag[combinationArray.length()];
                ArrayList<ChartletData> dataList = new ArrayList<>();
                for (int i = 0; i < combinationArray.length(); i++) {
                    JSONObject jsonObject = combinationArray.getJSONObject(i);
                    Tag tag = new Tag();
                    tag.setId(jsonObject.getLong("id"));
                    tag.setMenu_name("闪图");
                    tag.setName(jsonObject.getString("name"));
                    tag.setIs_lock(jsonObject.getInt("is_lock"));
                    tag.setPicture(jsonObject.getString("picture"));
                    tag.setSort(jsonObject.getInt("sort"));
                    tag.setUse_num(jsonObject.getString("use_num"));
                    tags[i] = tag;
                    JSONObject content = jsonObject.getJSONObject("content");
                    JSONArray array = content.getJSONArray("chartlet_list");
                    for (int j = 0; j < array.length(); j++) {
                        ChartletData chartletData = gson.fromJson(array.getString(j), ChartletData.class);
                        chartletData.setCombination_id(jsonObject.getLong("id"));
                        dataList.add(chartletData);
                    }
                }
                // Each list is inserted in one transaction.
                tagDao.insertInTx(tags);
                chartletDataDao.insertInTx(dataList);
                // Refreshed only when the table was empty beforehand.
                if (needsTagSeed) {
                    combinationFragment.refreshTags();
                }
                DebugLog.log("success a cost " + (System.currentTimeMillis() - startTime));
                // Each chartlet menu adds one header tag with a fixed menu name and is_lock 0,
                // followed by its tag_list entries, whose menu name is set to the menu's own name.
                JSONArray chartletArray = config.getJSONArray("chartlet");
                ArrayList<Tag> tagList = new ArrayList<>();
                for (int i = 0; i < chartletArray.length(); i++) {
                    JSONArray tagArray = chartletArray.getJSONObject(i).getJSONArray("tag_list");
                    String menuName = chartletArray.getJSONObject(i).getString("name");
                    Tag tag = new Tag();
                    tag.setMenu_name("贴图");
                    tag.setIs_lock(0);
                    tag.setName(chartletArray.getJSONObject(i).getString("name"));
                    tag.setPicture(chartletArray.getJSONObject(i).getString("picture"));
                    tagList.add(tag);
                    for (int j = 0; j < tagArray.length(); j++) {
                        Tag chartlet = gson.fromJson(tagArray.getString(j), Tag.class);
                        chartlet.setMenu_name(menuName);
                        tagList.add(chartlet);
                    }
                }
                // Series tags go into the same list and share the single insert below.
                ArrayList<Tag> seriesList = new ArrayList<>();
                JSONArray seriesArray = config.getJSONObject("series").getJSONArray("tag_list");
                for (int i = 0; i < seriesArray.length(); i++) {
                    Tag tag = gson.fromJson(seriesArray.getString(i), Tag.class);
                    tag.setMenu_name("系列");
                    tag.setIs_lock(0);
                    tagList.add(tag);
                }
                tagDao.insertInTx(tagList);
                // Bubble chartlets are stored with type 2. Type 2 is what makes addChartletFromTag
                // open the bubble editor and apply fontId.
                JSONArray bubbleTags = config.getJSONArray("bubble");
                ArrayList<Chartlet> bubbleList = new ArrayList<>();
                for (int i = 0; i < bubbleTags.length(); i++) {
                    Chartlet chartlet = gson.fromJson(bubbleTags.getString(i), Chartlet.class);
                    chartlet.setType(2);
                    bubbleList.add(chartlet);
                }
                chartletDao.insertInTx(bubbleList);
                ArrayList<Font> fontArrayList = new ArrayList<>();
                JSONArray fonts = config.getJSONArray("font");
                FontDao fontDao = AppController.getDaoSession(this).getFontDao();
                // Each font is looked up by id first. Rows already stored are left untouched, and
                // only unseen ids are inserted with is_download false.
                for (int i = 0; i < fonts.length(); i++) {
                    Font font = gson.fromJson(fonts.getString(i), Font.class);
                    font.setIs_download(false);
                    Font execute = fontDao.queryBuilder().where(FontDao.Properties.Id.eq(font.getId()))
                            .unique();
                    if (execute == null) {  // 本地数据库中没有才加入列表
                        fontArrayList.add(font);
                    }
                }
                fontDao.insertInTx(fontArrayList);
                DebugLog.log("success a cost " + (System.currentTimeMillis() - startTime));
            } else if (requestType == REQUEST_PUBLISH) {
                ToastUtil.show(this, "发布成功");
                publishedId = object.getInt("id");
                String picture = object.getString("picture");
                if (shareSina || shareWeixin || shareQzone) {
                    MobclickAgent.onEvent(this, "fabu_fenxiang");
                    shareContent = AppUtil.formatTitle(this, null);
                    // Without a user word, a random share text is used.
                    if (TextUtils.isEmpty(word)) {
                        shareWord = AppUtil.randomShareContent(this, null);
                    } else {
                        shareWord = word;
                    }
                    if (shareSina) {
                        ShareUtil.shareToSinaWithCallback(this, publishedId, picture, 1, new ShareUtil.ShareCallback() {
                            @Override
                            public void onFinish() {
                                finishPublish();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, shareContent, shareWord);
                    } else if (shareWeixin) {
                        // When the client is present, nothing here finishes the activity.
                        // Finishing is left to onEvent(SizeEvent), which calls finishPublish once
                        // publishedId is non-zero.
                        boolean isInstalled = AppController.getInstance().getSocialService().getConfig()
                                .getSsoHandler(10085).isClientInstalled();
                        if (isInstalled) {
                            ShareUtil.shareChartletToWeixinCircle(getApplicationContext(), picture, chartletDataList);
                        } else {
                            ToastUtil.show(this, "请安装微信客户端");
                            finishPublish();
                        }
                    } else if (shareQzone) {
                        ShareUtil.shareToQZoneWithCallback(this, publishedId, picture, 1, new ShareUtil.ShareCallback() {
                            @Override
                            public void onFinish() {
                                finishPublish();
                            }
                        }, shareContent, shareWord);
                    }
                } else {
                    finishPublish();
                }
            } else if (requestType == REQUEST_ADD) {
                // Adding and editing end the same way: the preview opens and the publishgraffito
                // broadcast is sent.
                openPreview();
                Intent intent = new Intent();
                intent.setAction("com.pet.publishgraffito.broadcast");
                sendBroadcast(intent);
            } else if (requestType == REQUEST_EDIT) {
                openPreview();
                Intent intent = new Intent();
                intent.setAction("com.pet.publishgraffito.broadcast");
                sendBroadcast(intent);
            } else if (requestType == REQUEST_STATUS) {
                // The config is requested before the status body is read. requestType is therefore
                // already REQUEST_CONFIG, and the next response is handled as the config.
                requestChartletConfigs();
                int is_exists = object.getInt("is_exists");
                if (is_exists == 1) {
                    titleView.setText(getString(R.string.modify_graffito));
                    ArrayList<ChartletData> dataList = new ArrayList<>();
                    JSONObject graffito = object.getJSONObject("graffito");
                    graffitoId = graffito.getString("id");
                    JSONArray array = graffito.getJSONArray("chartlet_list");
                    for (int k = 0; k < array.length(); k++) {
                        dataList.add(gson.fromJson(array.getString(k), ChartletData.class));
                    }
                    // Collects each picture URL already seen, separated by commas. The check is a
                    // substring search, so a URL contained in an earlier one also counts as seen.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < dataList.size(); i++) {
                        final ChartletData data = dataList.get(i);
                        final SingleTouchView touchView = new SingleTouchView(this);
                        String url = data.getPicture();
                        // A repeated picture is loaded under a URL with a time query appended. For
                        // example, two stickers using picture A load A and then A?<millis>. The
                        // listener still stores the plain URL as mPicture.
                        if (sb.indexOf(data.getPicture()) != -1) {
                            url = data.getPicture() + "?" + System.currentTimeMillis();
                        } else {
                            sb.append(data.getPicture()).append(",");
                        }
                        ChartletUtils.bindChartletData(data, touchView);
                        touchView.setLevel(data.getLevel());
                        // Tracks the highest stored level, so stickers added later stack above all
                        // loaded ones.
                        if (maxLevel < data.getLevel()) {
                            maxLevel = data.getLevel();
                        }
                        // Loaded stickers can be touched but start non-editable. The bitmap is set
                        // later, when the asynchronous load completes.
                        touchView.setTouchable(true);
                        touchView.setParentView(this);
                        touchView.setEditable(false);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, AppController.getInstance().getDefaultOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                touchView.setImageBitmap(loadedImage);
                                touchView.setmPicture(data.getPicture());
                                touchView.setHasBg(true);
                            }
                        });
                        editArea.addView(touchView);
                    }
                    disableEditing();
                } else {
                    titleView.setText(getString(R.string.add_graffito));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Comes only from a tap on a selected chartlet's delete corner: the chartlet is taken out.
     * Other taps end in onReleased, which makes it the only editable view, moves it to the front
     * and gives it the next level, so the last one touched stacks highest.
     */
    @Override
    public void onTouched(SingleTouchView view) {
        // Removing the view also drops it from the next buildGraffitoJson, which only walks
        // current children.
        editArea.removeView(view);
        // The editor is closed without writing text, since its sticker is gone.
        if (bubbleLayout != null && bubbleLayout.isShown()) {
            hideBubbleEditor(null);
        }
    }

    @Override
    public void onReleased(SingleTouchView touchView) {
        // Leaves exactly this sticker editable among all SingleTouchView children.
        disableEditing();
        touchView.setEditable(true);
        // Moves the view to the last child index, so it draws on top and is listed last by
        // buildGraffitoJson.
        editArea.bringChildToFront(touchView);
        editArea.postInvalidate();
        maxLevel += 1;
        touchView.setLevel(maxLevel);
    }

    /**
     * Announces the published id by broadcast, posts CountEvent(1) on EventBus, and leaves with
     * RESULT_OK.
     */
    private void finishPublish() {
        Intent intent = new Intent();
        intent.setAction("com.pet.publishsuccess.broadcast");
        intent.putExtra("id", publishedId);
        sendBroadcast(intent);
        de.greenrobot.event.EventBus.getDefault().post(new CountEvent(1));
        setResult(RESULT_OK);
        finish();
    }

    private void hideKeyboard() {
        // Skipped when nothing has focus or the bubble editor was never opened.
        if (this.getCurrentFocus() != null && bubbleEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    bubbleEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The onEvent methods below receive events only between onStart and onStop. Events posted
        // while the activity is stopped are not delivered here.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Ends the publish flow once a publish has succeeded, and is ignored before that.
     */
    public void onEvent(SizeEvent event) {
        if (publishedId != 0) {
            finishPublish();
        }
    }

    private void hidePreviewFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(editFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Hides the publish fragment when an IndexEvent arrives.
     */
    public void onEvent(IndexEvent event) {
        hidePreviewFragment();
    }

    /**
     * Opens the bubble editor for the view carried by the event.
     */
    public void onEvent(StickerViewEvent event) {
        showBubbleEditor(event.view);
    }

    /**
     * The event's time value is taken as the new bubble font id and persisted.
     */
    public void onEvent(TimeEvent event) {
        fontId = event.time;
        PrefsUtil.putLong(this, "font_id", fontId);
        SingleTouchView singleTouchView = null;
        int count = 0;
        // Each type-2 sticker that is editable gets the new font. If there is exactly one type-2
        // sticker, it gets the font even when not editable. Example: two bubbles with one editable
        // means only that one changes; a single non-editable bubble still changes.
        for (int i = 0; i < editArea.getChildCount(); i++) {
            if (editArea.getChildAt(i) instanceof SingleTouchView) {
                SingleTouchView touchView = (SingleTouchView) editArea.getChildAt(i);
                if (touchView.getmType() == 2) {
                    count++;
                    if (count == 1) {
                        singleTouchView = touchView;
                    }
                    if (touchView.getEditable()) {
                        touchView.setmChartletFontId(fontId);
                        touchView.invalidate();
                    }
                }
            }
        }
        if (count == 1 && singleTouchView != null) {
            singleTouchView.setmChartletFontId(fontId);
            singleTouchView.invalidate();
        }
    }

    /**
     * Adds the single chartlet picked in a tab fragment.
     */
    public void onEvent(ChartletEvent event) {
        addChartletFromTag(event.chartlet);
    }

    /**
     * Adds one sticker for a chartlet once its image has loaded. If the load fails, nothing is
     * added, because only onLoadingComplete is handled.
     */
    private void addChartletFromTag(final Chartlet chartlet) {
        // The child count is checked when the request is made, before the asynchronous load adds
        // the view. Adding is refused once the area already holds more than five children.
        if (editArea.getChildCount() > 5) {
            ToastUtil.show(this, "最多添加五个涂鸦");
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(chartlet.getPicture(), AppController.getInstance().getDefaultOptions(),
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Other stickers leave the editable state before the new one is placed
                            // on top with the next level.
                            disableEditing();
                            SingleTouchView touchView = new SingleTouchView(EditPhotoActivity.this);
                            ChartletUtils.bindChartlet(chartlet, touchView);
                            touchView.setImageBitmap(loadedImage);
                            maxLevel += 1;
                            touchView.setLevel(maxLevel);
                            touchView.setParentView(EditPhotoActivity.this);
                            editArea.addView(touchView, editArea.getChildCount() + 0);
                            // A bubble opens the text editor at once and takes the current font.
                            if (chartlet.getType() == 2) {
                                showBubbleEditor(touchView);
                                touchView.setmChartletFontId(fontId);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the bubble text panel filled with the sticker's current word, cursor at the end, and
     * forces the keyboard up.
     */
    private void showBubbleEditor(final SingleTouchView touchView) {
        bubbleLayout = (LinearLayout) findViewById(R.id.ll_bubble_text);
        bubbleLayout.setVisibility(View.VISIBLE);
        bubbleEditText = (EditText) findViewById(R.id.edit_bubble_text);
        if (touchView.getWord() != null) {
            bubbleEditText.setText(touchView.getWord());
            bubbleEditText.setSelection(touchView.getWord().length());
        } else {
            bubbleEditText.setText("");
        }
        bubbleEditText.requestFocus();
        // While the sticker allows word editing, each change is copied to it and redrawn as the
        // user types.
        bubbleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (touchView != null && touchView.isWordEditable()) {
                    touchView.setWord(bubbleEditText.getText().toString());
                    touchView.invalidate();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bubbleEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Enter on key-down closes the editor and writes the final text. Other keys are
                // not consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideBubbleEditor(touchView);
                    flag = true;
                }
                return flag;
            }
        });
        InputMethodManager inputMethodManager = (InputMethodManager) bubbleEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(bubbleEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shows the one-time hint image and bounces it.
     */
    private void showGuidance() {
        final ImageView guidanceView = (ImageView) findViewById(R.id.id_iv_guidance_edit);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins come from AppUtil.getConfigValue for the given values.
        layoutParams.topMargin = AppUtil.getConfigValue(750) - AppUtil.getConfigValue(80);
        layoutParams.leftMargin = AppUtil.getConfigValue(50);
        guidanceView.setVisibility(View.VISIBLE);
        guidanceView.setLayoutParams(layoutParams);
        // Moves between +10 and -10 pixels vertically. One run plus three reverse repeats gives
        // four passes of 600 ms, 2400 ms in all, after which the hint is hidden.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 10f, -10f);
        animation.setDuration(600);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        guidanceView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guidanceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * With a sticker, its word is set to the editor text before hiding. With null, only the
     * keyboard and panel are hidden. Every caller reaches this after showBubbleEditor has set
     * bubbleLayout and bubbleEditText.
     */
    private void hideBubbleEditor(SingleTouchView touchView) {
        if (touchView != null) {
            touchView.setWord(bubbleEditText.getText().toString());
            touchView.invalidate();
        }
        hideKeyboard();
        bubbleLayout.setVisibility(View.GONE);
    }

    /**
     * Adds one sticker from a stored ChartletData after its image loads. The sticker is placed
     * touchable but non-editable, on the next level, and takes fontId only when it is a bubble.
     */
    private void addChartletData(final ChartletData data) {
        // Same child-count limit as addChartletFromTag, also checked before the asynchronous load.
        if (editArea.getChildCount() > 5) {
            ToastUtil.show(this, "最多添加五个涂鸦");
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(data.getPicture(), AppController.getInstance().getDefaultOptions(),
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            SingleTouchView touchView = new SingleTouchView(EditPhotoActivity.this);
                            ChartletUtils.bindChartletData(data, touchView);
                            if (data.getType() == 2) {
                                touchView.setmChartletFontId(fontId);
                            }
                            touchView.setImageBitmap(loadedImage);
                            maxLevel += 1;
                            touchView.setLevel(maxLevel);
                            touchView.setTouchable(true);
                            touchView.setParentView(EditPhotoActivity.this);
                            touchView.setEditable(false);
                            editArea.addView(touchView);
                        }
                    });
        }
    }

    /**
     * Replaces every child after index 0 with the stickers of the chosen combination. The child at
     * index 0 is kept.
     */
    public void onEvent(ChartletListEvent event) {
        if (editArea.getChildCount() > 1) {
            editArea.removeViews(1, editArea.getChildCount() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < event.chartlets.size(); i++) {
            // A picture already used earlier in this list gets a time query appended to its own
            // URL before loading, so repeats load separately.
            if (sb.toString().contains(event.chartlets.get(i).getPicture())) {
                event.chartlets.get(i).setPicture(
                        event.chartlets.get(i).getPicture() + "?" + System.currentTimeMillis());
            }
            addChartletData(event.chartlets.get(i));
            sb.append(event.chartlets.get(i).getPicture());
        }
    }

    /**
     * A crop the app wrote at picturePath is removed when the activity is destroyed; a picture
     * picked straight from the gallery (a GIF) is the user's own and stays.
     */
    @Override
    protected void onDestroy() {
        // The keyboard is closed if the bubble panel is still shown.
        if (bubbleLayout != null && bubbleLayout.isShown()) {
            hideKeyboard();
        }
        // The decoded local picture is recycled and the reference dropped.
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if (!TextUtils.isEmpty(picturePath) && picturePath.startsWith(BitmapUtil.getImageDirectory())) {
            FileUtils.deleteRecursively(new File(picturePath));
        }
        editFragment = null;
        // Cancels only requests tagged with TAG, which are the status and config requests.
        AppController.getInstance().cancelRequests(TAG);
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Config and status failures go to the base activity's error handling.
        if (requestType == REQUEST_CONFIG) {
            super.onErrorResponse(error);
        } else if (requestType == REQUEST_STATUS) {
            super.onErrorResponse(error);
        } else if (requestType == REQUEST_PUBLISH || requestType == REQUEST_ADD || requestType == REQUEST_EDIT) {
            // Publish, add and edit failures only dismiss the loading indicators and leave the
            // screen as it is.
            dismissLoadingDialog();
            hideLoadingFrame();
        }
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Retry re-sends only the config or status request. For publish, add and edit nothing is
        // sent again.
        if (requestType == REQUEST_CONFIG) {
            requestChartletConfigs();
        } else if (requestType == REQUEST_PUBLISH || requestType == REQUEST_ADD || requestType == REQUEST_EDIT) {
        } else if (requestType == REQUEST_STATUS) {
            loadGraffitoStatus();
        }
    }

    // 发布涂鸦
    @Override
    public void onPublish(String word, String petId, boolean banGraffito,
                          boolean shareQzone, boolean shareWeixin, boolean shareSina,
                          boolean hasVoice, String voicePath, String voiceDuration) {
        MobclickAgent.onEvent(this, "fabu_queding");
        this.word = word;
        this.petId = petId;
        // Stored as 1 or 0 for the is_ban_graffito parameter.
        this.banGraffito = banGraffito ? 1 : 0;
        this.shareQzone = shareQzone;
        this.shareSina = shareSina;
        this.shareWeixin = shareWeixin;
        this.hasVoice = hasVoice;
        // The voice path and duration are only replaced when a voice is reported.
        if (this.hasVoice) {
            this.voiceDuration = voiceDuration;
            this.voicePath = voicePath;
        }
        showLoadingDialog();
        publishGraffito();
    }
}
