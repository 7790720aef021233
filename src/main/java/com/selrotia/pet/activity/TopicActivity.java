/*
 * Shows one topic: a header with its name, intro, cover image, praise count and a row of praising
 * users' avatars, above a grid of album image URLs that are requested twelve at a time as the user
 * scrolls. Every network call goes through postRequest or postCustomRequest, and each one first
 * sets requestType so that onDataReceived, handleErrorCode and onRequestFailed know which reply
 * they are handling; a reply is read by whatever requestType holds when it arrives. The detail
 * load fills topic, topUsers, albumUrls and petPaths, binds the header and attaches the adapter,
 * and later album pages append to the same lists. Praise and unpraise change the header before the
 * server answers, and handleErrorCode reverses that change when the server returns an error code.
 * Joining opens an image picker, then optionally a cropper, uploads the chosen file and reloads
 * page one of the album.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.AddPetAdapter;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.GridViewWithHeaderAndFooter;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Pick;
import com.selrotia.pet.model.SimpleUser;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, scroll, grid item-click and AddPetAdapter callback listener, so every
 * user action in the screen lands in a method of this class.
 */
public class TopicActivity extends BaseContainerActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AddPetAdapter.AddPetCallback {

    /**
     * Values of requestType; each names the last request posted, and the response handlers branch
     * on it.
     */
    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_ALBUM_LIST = 1;
    private static final int TYPE_UPLOAD = 2;
    private static final int TYPE_PRAISE = 3;
    private static final int TYPE_UNPRAISE = 4;
    /**
     * Sort order chosen by the two order buttons; hot is the starting choice.
     */
    private static final int ORDER_HOT = 1;
    private static final int ORDER_NEW = 0;
    private static final String TAG = "TopicActivity";
    /**
     * Footer states handed to the adapter through setFooterState; only STATE_IDLE is passed
     * anywhere here.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_END = 3;
    private static final int GRID_COLUMNS = 2;
    private static final int HEADER_COUNT = 3;
    /**
     * Paging figures are copied from the page_data object of each detail or album reply;
     * currentPage and totalPages decide whether scrolling asks for another page.
     */
    private int dataTotal = 0;
    /**
     * Kind of request in flight; set before each post and read when the reply comes back.
     */
    private int requestType = TYPE_DETAIL;
    private int currentPage = 1;
    private int totalPages = 1;
    private int orderType = ORDER_HOT;
    private int pendingRequest = STATE_IDLE;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * albumUrls feeds the adapter and petPaths is handed to the pager screen; both receive the
     * same strings in the same order, so a grid position indexes either list.
     */
    private ArrayList<String> albumUrls;
    private ArrayList<String> petPaths;
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }

        }

    };
    private LinearLayout headerContainer;
    private android.view.View.OnClickListener emptyClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    private RelativeLayout titleBar;
    private TextView introView;
    private ImageView coverImage;
    private TextView praiseView;
    private ImageView backIcon;
    private ImageView moreIcon;
    private TextView titleView2;
    private TextView shareView;
    private TextView joinView;
    private android.view.View headerView;
    private android.view.View endHeaderView;
    private LinearLayout topAvatarLayout;
    private TextView shareButton;
    /**
     * Footer row under the grid that shows loading or end text; its state also gates the page
     * loads started in onScroll.
     */
    public LoadingView loadMoreFooter;
    /**
     * Topic parsed from the detail reply; it is null until that reply arrives, and the share,
     * praise, item-click and upload paths all read it.
     */
    private Pick topic;
    /**
     * Users taken from top_list; bindTopicData shows at most the first nine of them.
     */
    private ArrayList<SimpleUser> topUsers;
    private TextView subtitleView;
    AddPetAdapter adapter;
    private ImageView shareIcon;
    private TextView orderNewView;
    private TextView orderHotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // The detail request is posted right after the layout is set; its reply builds the header
        // and attaches the adapter.
        loadTopicDetail();
        com.selrotia.pet.util.ShareUtil.registerSocialHandlers(this);
        // The file name is the MD5 of the current millisecond time plus .jpg, so each activity
        // instance gets a fresh name inside the save directory.
        photoName = Md5Util.md5(System.currentTimeMillis() + "") + ".jpg";
        photoPath = BitmapUtil.getSaveDirectory() + photoName;
        DebugLog.log("petPath onCreate is " + photoPath);

        // topUsers has to exist by the time the detail reply arrives, since that reply clears and
        // fills it.
        topUsers = new ArrayList<SimpleUser>();
    }

    private void setupToolbar() {
    }

    private void setupScrollHandlers() {
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Initialize views.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_topic_top_notend, null);
        // The listener runs once: it removes itself on the first layout pass and then uses the
        // header's measured height, which is only known after layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only
                // offer the removeGlobalOnLayoutListener spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // white background as tall as the header, placed behind the grid
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_topic);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerView.getHeight());
                android.view.View whiteLayout = new android.view.View(TopicActivity.this);
                whiteLayout.setLayoutParams(frameLayoutParams);
                whiteLayout.setBackgroundColor(Color.WHITE);
                // Index 0 puts the white view under the frame's other children, so it sits behind
                // the header area of the grid.
                frameLayout.addView(whiteLayout, 0, frameLayoutParams);


            }
        });
        endHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_topic_top_end, null);
        titleView2 = ((TextView) findViewById(R.id.tv_title));
        backIcon = (ImageView) findViewById(R.id.bottom_back);
        backIcon.setOnClickListener(TopicActivity.this);
        shareButton = (TextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(TopicActivity.this);
        introView = (TextView) headerView.findViewById(R.id.intro);
        introView.setOnClickListener(this);
        // initGridView has to run before the grid is used below, since it is what assigns
        // gridView.
        initGridView();
        loadMoreFooter = new LoadingView(this);
        albumUrls = new ArrayList<String>();
        petPaths = new ArrayList<String>();
        // The adapter holds albumUrls itself, so appending to that list and calling
        // notifyDataSetChanged is how new images appear.
        adapter = new AddPetAdapter(this, albumUrls, this);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        // The footer is added now but kept hidden until onScroll starts a page load.
        gridView.addFooterView(loadMoreFooter.getView());
        loadMoreFooter.setState(LoadingView.LoadState.Idle);
        loadMoreFooter.hide();
        shareView = ((TextView) findViewById(R.id.tv_share));
        shareView.setOnClickListener(this);
        // Sharing stays off until onDataReceived switches it on after a reply.
        shareView.setClickable(false);
        joinView = ((TextView) findViewById(R.id.tv_join));
        joinView.setOnClickListener(this);
    }

    private void initGridView() {
        // The grid fills the frame with 15 dp side margins and a 100 dp bottom margin; spacing
        // between cells is also 15 dp.
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gridParams.leftMargin = dpToPx(15);
        gridParams.rightMargin = dpToPx(15);
        gridParams.bottomMargin = dpToPx(100);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_add_pet);
        gridView.setVerticalSpacing(dpToPx(15));
        gridView.setHorizontalSpacing(dpToPx(15));
        gridView.setLayoutParams(gridParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bottom_back:
                finish();
                break;
            case R.id.tv_share:
                MobclickAgent.onEvent(this, "ztxq_fenxiang");
                // The share image is the last loaded album URL, or the topic banner when no album
                // image has loaded; with three URLs it is index 2.
                ShareDialog shareDialog = new ShareDialog(TopicActivity.this, topic.getId(), albumUrls.isEmpty() ? topic.getBanner() : albumUrls.get(albumUrls.size() - 1), 2, topic.getName(), topic.getIntro(), null);
                shareDialog.show();
                break;
            case R.id.tv_join:
                MobclickAgent.onEvent(this, "ztxq_canyu");
                onAddClick();
                break;

            // Each order button disables itself, turns itself red and the other black, then
            // reloads from page 1, which makes onDataReceived clear the lists before adding the
            // new page.
            case R.id.order_new:
                orderNewView.setClickable(false);
                orderType = ORDER_NEW;
                orderNewView.setTextColor(getResources().getColor(R.color.main_font_red));
                orderHotView.setTextColor(getResources().getColor(R.color.main_font_black));
                loadAlbumPage(1);
                break;
            case R.id.order_hot:
                orderHotView.setClickable(false);
                orderType = ORDER_HOT;
                orderHotView.setTextColor(getResources().getColor(R.color.main_font_red));
                orderNewView.setTextColor(getResources().getColor(R.color.main_font_black));
                loadAlbumPage(1);
                break;
            case R.id.praise_num:
                MobclickAgent.onEvent(this, "ztxq_dianzan");
                // Nothing happens unless the user is logged in; the button stays disabled until a
                // reply or error enables it again, which blocks a second tap while a request is
                // out.
                if (AppUtil.checkLoginOrPrompt(this)) {
                    praiseView.setClickable(false);
                    // is_top of 1 means the current user has already praised, so the tap undoes
                    // it.
                    if (topic.getIs_top() == 1) {
                        unpraiseTopic();
                    } else {
                        praiseTopic();
                    }
                }
                break;
        }
    }

    private void onPostResult(int requestCode, String resultCode) {
    }

    private void unpraiseTopic() {
        // The header is changed before the server answers; handleErrorCode restores it if the
        // server reports an error code.
        requestType = TYPE_UNPRAISE;
        HashMap<String, String> params = AppUtil.getUserParams(this);
        params.put("pick_id", topic.getId() + "");
        postRequest("https://api.app.example/v1/fnpickuntop", params, TAG);

        topic.setIs_top(0);
        // The count drops by one, for example 12 to 11, and the user's own avatar is then taken
        // out of the row.
        topic.setTop_num(topic.getTop_num() - 1);
        showUnpraised(topic.getTop_num());
        removeSelfAvatar();
    }

    private void removeSelfAvatar() {
        for (int i = 0; i < topAvatarLayout.getChildCount(); i++) {
            // Avatars are matched by their tag, which createAvatarView sets to the user id,
            // against the user_id kept in preferences.
            if (topAvatarLayout.getChildAt(i).getTag().equals(PrefsUtil.getString(this, "user_id"))) {
                topAvatarLayout.removeViewAt(i);
            }
        }
    }

    private void praiseTopic() {
        requestType = TYPE_PRAISE;
        HashMap<String, String> params = AppUtil.getUserParams(this);
        params.put("pick_id", topic.getId() + "");
        postRequest("https://api.app.example/v1/fnpicktop", params, TAG);

        // The user's own avatar goes in first at index 0, then the flag and count are raised, for
        // example 11 to 12.
        addSelfAvatar();
        topic.setIs_top(1);
        topic.setTop_num(topic.getTop_num() + 1);
        showPraised(topic.getTop_num());
    }

    private void addSelfAvatar() {
        SimpleUser selfUser = new SimpleUser();
        selfUser.setId(PrefsUtil.getString(this, "user_id"));
        selfUser.setAvatar(PrefsUtil.getString(this, "user_avatar"));
        // This avatar is built from the id and avatar URL kept in preferences, not from server
        // data.
        topAvatarLayout.addView(createAvatarView(selfUser), 0);
    }

    private void loadTopicDetail() {
        currentPage = 1;
        requestType = TYPE_DETAIL;
        HashMap<String, String> params = new HashMap<String, String>();
        // The topic id comes from the starting intent's id extra and falls back to 0 when absent;
        // the first page of 12 is requested.
        int pickId = getIntent().getIntExtra("id", 0);
        params.put("pick_id", pickId + "");
        params.put("page", currentPage + "");
        params.put("pagesize", "12");
        postRequest("https://api.app.example/v2/pickdetail", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject data) {
        super.onDataReceived(data);
        // Any reply, of any type, enables sharing; the null check covers a reply arriving before
        // shareView is assigned.
        if (shareView != null) {
            shareView.setClickable(true);
        }
        hideLoadingFrame();
        try {
            if (requestType == TYPE_DETAIL) {
                // Detail replies carry page_data, pick, top_list and album_list; all are read with
                // throwing getters, so a missing key jumps to the catch and skips the remaining
                // steps.
                currentPage = data.getJSONObject("page_data").getInt("page");
                totalPages = data.getJSONObject("page_data").getInt("page_total");
                dataTotal = data.getJSONObject("page_data").getInt("data_total");
                String pickString = data.getString("pick");
                topic = gson.fromJson(pickString, Pick.class);
                // Page 1 starts the lists over so that a repeated detail load does not duplicate
                // entries.
                if (currentPage == 1) {
                    topUsers.clear();
                    albumUrls.clear();
                    petPaths.clear();
                }
                JSONArray topListArray = data.getJSONArray("top_list");
                for (int i = 0; i < topListArray.length(); i++) {
                    SimpleUser topUser = new SimpleUser();
                    topUser.setAvatar(topListArray.getJSONObject(i).getString("avatar"));
                    topUser.setId(topListArray.getJSONObject(i).getString("id"));
                    topUsers.add(topUser);
                }
                // Header binding comes before the album loop, and on the first bind it also
                // attaches the header and adapter to the grid.
                bindTopicData();

                // With one page only, for example page 1 of 1, the footer is removed from the grid
                // entirely; otherwise it returns to Idle after 600 ms.
                if (currentPage == totalPages) {
                    loadMoreFooter.setEndText("没有更多内容");
                    gridView.removeFooterView(loadMoreFooter.getView());
                } else {
                    loadMoreFooter.setStateDelayed(LoadingView.LoadState.Idle, 600);
                }

                // Each album entry is a plain string, added to both lists.
                JSONArray albumListArray = data.getJSONArray("album_list");
                for (int i = 0; i < albumListArray.length(); i++) {
                    albumUrls.add(albumListArray.getString(i));
                    petPaths.add(albumListArray.getString(i));
                }

                adapter.notifyDataSetChanged();
                // The cover shows the topic's top_album image, and the label beside it shows the
                // picture count with a suffix.
                coverImage = (ImageView) headerView.findViewById(R.id.pet_last);
                ImageLoader.getInstance().displayImage(topic.getTop_album(), coverImage, AppController.getInstance().getDefaultOptions());
                ((TextView) headerView.findViewById(R.id.tv_pic_num)).setText(topic.getCount() + "张图");

            } else if (requestType == TYPE_ALBUM_LIST) {
                // Album pages reuse the same paging fields, which onScroll compares before asking
                // for the next page.
                currentPage = data.getJSONObject("page_data").getInt("page");
                totalPages = data.getJSONObject("page_data").getInt("page_total");
                dataTotal = data.getJSONObject("page_data").getInt("data_total");
                // Page 1 arrives after an order change or an upload, so the old images are dropped
                // first.
                if (currentPage == 1) {
                    albumUrls.clear();
                    petPaths.clear();
                }
                adapter.setFooterState(STATE_IDLE);

                // On the last page the end text is set; both branches return the footer to Idle
                // after 600 ms.
                if (currentPage == totalPages) {
                    loadMoreFooter.setEndText("没有更多内容");
                    loadMoreFooter.setStateDelayed(LoadingView.LoadState.Idle, 600);
                } else {
                    loadMoreFooter.setStateDelayed(LoadingView.LoadState.Idle, 600);
                }
                JSONArray albumList = data.getJSONArray("list");
                for (int i = 0; i < albumList.length(); i++) {
                    albumUrls.add(albumList.getString(i));
                    petPaths.add(albumList.getString(i));
                }
                adapter.notifyDataSetChanged();
            } else if (requestType == TYPE_UPLOAD) {
                // After an upload, a toast is shown and page 1 of the album is reloaded so the new
                // picture appears.
                ToastUtil.show(TopicActivity.this, "上传成功");
                requestType = TYPE_ALBUM_LIST;
                loadAlbumPage(1);
            } else if (requestType == TYPE_PRAISE) {
                // Praise replies only enable the button again; the header already shows the new
                // state.
                praiseView.setClickable(true);
            } else if (requestType == TYPE_UNPRAISE) {
                praiseView.setClickable(true);
            }
        } catch (JSONException ex) {
            // A parse error is only printed, so the paging fields and lists stay as far as they
            // got.
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        // Transport errors only enable praising again, and the header keeps whatever state it
        // shows; praiseView is null until the first detail reply binds it.
        if (praiseView != null) {
            praiseView.setClickable(true);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request tagged with TAG, so no reply is delivered to
        // this destroyed screen.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        // A failed album load sets the adapter's footer state back to idle and redraws the grid.
        if (requestType == TYPE_ALBUM_LIST) {
            adapter.setFooterState(STATE_IDLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleErrorCode(int errorCode, String errorMsg) {
        super.handleErrorCode(errorCode, errorMsg);
        if (requestType == TYPE_ALBUM_LIST) {
            // Code 203 on an album load also resets the footer state; other codes leave it as it
            // is.
            if (errorCode == 203) {
                adapter.setFooterState(STATE_IDLE);
                adapter.notifyDataSetChanged();
            }
        } else if (requestType == TYPE_PRAISE) {
            // the praise failed, roll back the optimistic update
            praiseView.setClickable(true);
            // This reverses praiseTopic step by step: avatar out, flag to 0, count back down, for
            // example 12 to 11.
            removeSelfAvatar();
            topic.setIs_top(0);
            topic.setTop_num(topic.getTop_num() - 1);
            showUnpraised(topic.getTop_num());
        } else if (requestType == TYPE_UNPRAISE) {
            // When unpraising fails, the user's own avatar goes back at index 0, the flag returns
            // to 1 and the count rises again.
            praiseView.setClickable(true);
            addSelfAvatar();
            topic.setIs_top(1);
            topic.setTop_num(topic.getTop_num() + 1);
            showPraised(topic.getTop_num());
        }
    }

    private void loadAlbumPage(int pageNum) {
        // Uses the same pick id and page size as the detail request but takes any page; scrolling,
        // reordering and uploads all call it.
        requestType = TYPE_ALBUM_LIST;
        HashMap<String, String> params = new HashMap<String, String>();
        int pickId = getIntent().getIntExtra("id", 0);
        params.put("pick_id", pickId + "");
        params.put("page", pageNum + "");
        params.put("pagesize", "12");
        postRequest("https://api.app.example/v2/pickalbumlist", params, TAG);
    }

    private void bindTopicData() {
        titleView2.setText(topic.getName());

        // Header views are looked up on each bind; the avatar row and praise view fields stay null
        // until the first detail reply.
        topAvatarLayout = (LinearLayout) headerView.findViewById(R.id.linear_top);
        introView = (TextView) headerView.findViewById(R.id.intro);
        introView.setText(topic.getIntro());
        praiseView = (TextView) headerView.findViewById(R.id.praise_num);
        praiseView.setOnClickListener(this);
        if (topic.getIs_top() == 1) {
            showPraised(topic.getTop_num());
        } else {
            showUnpraised(topic.getTop_num());
        }

        // The row is rebuilt from topUsers each time; indexes 0 through 8 pass the check, so ten
        // users give nine avatars.
        topAvatarLayout.removeAllViews();
        for (int i = 0; i < topUsers.size(); i++) {
            if (i <= 8) {
                CircleImageView avatarView = createAvatarView(topUsers.get(i));
                topAvatarLayout.addView(avatarView);
            }
        }
        // The header and adapter are attached on the first bind only; later detail loads just
        // refresh the header's views.
        if (gridView.getHeaderViewCount() <= 0) {

            gridView.addHeaderView(headerView);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Selected look: filled background, selected icon and white text, with num as the label.
     */
    private void showPraised(int num) {
        praiseView.setBackgroundResource(R.drawable.btn_round_praise_selected);
        Drawable praiseDrawable = getResources().getDrawable(R.drawable.topic_praise_icon_selected);
        // Compound drawables need bounds, so the icon's own minimum size is set before it is
        // placed to the left of the count.
        praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
        praiseView.setCompoundDrawables(praiseDrawable, null, null, null);
        praiseView.setTextColor(Color.WHITE);
        praiseView.setText(num + "");
    }

    /**
     * Normal look: the unselected background and icon with red text.
     */
    private void showUnpraised(int num) {
        praiseView.setBackgroundResource(R.drawable.btn_round_praise_normal);
        Drawable praiseDrawable = getResources().getDrawable(R.drawable.topic_praise_icon_normal);
        praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
        praiseView.setCompoundDrawables(praiseDrawable, null, null, null);
        praiseView.setTextColor(getResources().getColor(R.color.main_font_red));
        praiseView.setText(num + "");
    }

    private CircleImageView createAvatarView(final SimpleUser topUser) {
        // Each avatar is 65 dp square with a 10 dp gap on its left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(65), dpToPx(65));
        params.leftMargin = dpToPx(10);
        CircleImageView avatarView = new CircleImageView(this);
        avatarView.setLayoutParams(params);
        avatarView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an avatar opens that user's profile by id.
                AppUtil.goToUserInfo(TopicActivity.this, topUser.getId());
            }
        });
        ImageLoader.getInstance().displayImage(topUser.getAvatar(), avatarView, AppController.getInstance().getBgOptions());
        // The tag holds the user id so that removeSelfAvatar can find the current user's view.
        avatarView.setTag(topUser.getId());
        return avatarView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        if (position >= 0) { // the grid's positions already leave out the header row
            MobclickAgent.onEvent(this, "ztxq_dainji");
            Intent intent = new Intent();
            intent.putExtra("position", position);
            // The pager gets the whole petPaths list with the tapped position as its starting
            // index, plus the topic name, id and intro.
            intent.putExtra("petlist", petPaths);
            intent.putExtra("title", topic.getName());
            intent.putExtra("pick_id", topic.getId());
            intent.putExtra("topic_title", topic.getName());
            intent.putExtra("topic_intro", topic.getIntro());
            intent.setClass(this, ViewPagerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No load starts while a page is already loading or while the footer shows the end.
        if (loadMoreFooter.getState() != LoadingView.LoadState.Loading && loadMoreFooter.getState() != LoadingView.LoadState.TheEnd) {
            // Fires when the last visible item reaches the item count, for example items 10
            // through 13 visible out of 14; an empty grid with count 0 never triggers it.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
                // For example, page 1 of 3 asks for page 2, while on page 3 of 3 nothing is sent.
                if (adapter.getCount() > 0 && currentPage < totalPages) {
                    loadMoreFooter.setState(LoadingView.LoadState.Loading);
                    loadMoreFooter.show();
                    loadAlbumPage(currentPage + 1);
                }
            }

        }

    }

    @Override
    public void onAddClick() {
        // The picker opens only for a logged-in user, with request code 2, which onActivityResult
        // handles.
        if (AppUtil.checkLoginOrPrompt(TopicActivity.this)) {
            Intent intent = new Intent(TopicActivity.this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            // 设置模式
            intent.putExtra("select_count_mode", 0);
            intent.putExtra("is_need_set_result", true);
            startActivityForResult(intent, 2);
        }
    }

    PopupWindow popupWindow;
    private String photoPath;
    private String photoName;
    Uri photoUri;
    public Uri cropUri;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Results go first to the social SDK's single sign-on handler when one is registered for
        // this request code, before the picker and crop codes are checked.
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().
                getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> dataList;
                StringBuilder sb;
                // Only the first selected path is used below.
                dataList = data.getStringArrayListExtra("select_result");
                sb = new StringBuilder();
                for (String path : dataList) {
                    sb.append(path);
                    sb.append("\n");
                }
                DebugLog.log("choose pic path is " + dataList.get(0));
                // A from value of 0 uploads the first pick as it is; any other value, including
                // the default 1 when the extra is absent, sends it to CropActivity under request
                // code 3.
                int fromMulti = data.getIntExtra("from", 1);
                if (fromMulti == 0) {
                    String petPath = dataList.get(0);
                    requestType = TYPE_UPLOAD;
                    HashMap<String, String> params = new HashMap<String, String>();
                    HashMap<String, String> userParams = AppUtil.getUserParams(TopicActivity.this);
                    userParams.put("pick_id", topic.getId() + "");
                    // The hash sent with the upload is the file's SHA-256; when that is null, an
                    // MD5 of the current time plus a random value from 100000 up to just under
                    // 1000000 is used instead.
                    if (FileUtils.fileSha256(petPath) != null) {
                        userParams.put("picture_hash", FileUtils.fileSha256(petPath));
                    } else {
                        userParams.put("picture_hash", Md5Util.md5("" + (System.currentTimeMillis() + (Math.random() * 9 + 1) * 100000)));
                    }
                    // The picture path goes in the first map and the user and pick fields in the
                    // second; postCustomRequest receives both.
                    params.put("picture", petPath + "");
                    postCustomRequest("https://api.app.example/v1/fnpickalbumadd", params, userParams, TAG);

                } else {
                    Intent intent = new Intent(TopicActivity.this, CropActivity.class);
                    intent.putExtra("path", dataList.get(0));
                    intent.putExtra("is_need_set_result", true);
                    this.startActivityForResult(intent, 3);
                }
            }
        } else if (requestCode == 3) {
            // Crop result: the cropped file path from the path extra is uploaded the same way as
            // an uncropped pick.
            if (resultCode == RESULT_OK) {
                String petPath = data.getStringExtra("path");
                requestType = TYPE_UPLOAD;
                HashMap<String, String> params = new HashMap<String, String>();
                HashMap<String, String> userParams = AppUtil.getUserParams(TopicActivity.this);
                userParams.put("pick_id", topic.getId() + "");
                if (FileUtils.fileSha256(petPath) != null) {
                    userParams.put("picture_hash", FileUtils.fileSha256(petPath));
                } else {
                    userParams.put("picture_hash", Md5Util.md5("" + (System.currentTimeMillis() + (Math.random() * 9 + 1) * 100000)));
                }
                params.put("picture", petPath + "");
                postCustomRequest("https://api.app.example/v1/fnpickalbumadd", params, userParams, TAG);

            }
        }
    }

}
