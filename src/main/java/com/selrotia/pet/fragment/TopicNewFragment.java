/*
 * Shows one topic (a "pick") with a collapsing banner header, a row of praise avatars, and a
 * two-column staggered grid of albums, with pull-to-refresh and paging as the user scrolls.
 * loadData posts the first request, which returns the topic, the first page of albums, the top
 * users and a newest-album key. loadAlbumList then fetches later pages using that key. Every
 * response arrives in onDataReceived and is interpreted by requestMode, which each request path
 * sets just before it sends. Picking a photo through the join button uploads it, and a successful
 * upload reloads the whole topic. Praise toggles from the adapter update the count and the avatar
 * row in place.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.adapter.TopicListAdapter2;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Pick;
import com.selrotia.pet.model.SimpleUser;
import com.selrotia.pet.model.TopicListAlbum;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【专辑】信息页面
 */

public class TopicNewFragment extends BaseFragment implements
        AppBarLayout.OnOffsetChangedListener,
        SwipeRefreshLayout.OnRefreshListener,
        TopicListAdapter2.AlbumClickListener {

    private static final String TAG = "TopicNewFragment";

    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    TopicListAdapter2 adapter;
    private CustomSwipeRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout returnTopLayout;
    ImageView backdrop;
    TextView titleView4, introView, picNumView, browseNumView, praiseNumView;
    private TextView joinView, shareView;
    LinearLayout praiseLayout;

    Bitmap bitmap;
    /**
     * topicId comes from the "id" argument set by newInstance and is sent as pick_id with every
     * request.
     */
    int topicId, unusedCounter;
    /**
     * How many avatar slots fit in the praise row; computed once in onCreate and sent as
     * album_top_num so the server returns no more users than fit.
     */
    private int maxAvatarCount;

    private static final int MODE_TOP_LOAD = 0,
            MODE_LIST_LOAD = 1,
            MODE_UPLOAD = 2,
            MODE_UNUSED_3 = 3,
            MODE_UNUSED_4 = 4;

    int childCount, itemCount;
    /**
     * Tells onDataReceived how to read the next response, so it must be set before each request
     * goes out; it is a single value, so overlapping requests of different kinds share it.
     */
    private int lastVisiblePosition, requestMode = MODE_TOP_LOAD;
    private int[] lastVisiblePositions;

    // Pagination
    private int page = 1, pageTotal = 1, dataTotal = 0;
    /**
     * Guards against firing a second page request while one is pending; set by the scroll listener
     * and cleared first thing in onDataReceived.
     */
    protected boolean loading = false;
    private static final int ALBUM_PAGE_SIZE = 12;
    private String newestAlbumKey; // get newest_album_key per initial load, to be sent to list loads

    // Image File Upload
    private static final int REQUEST_PICK_IMAGE = 2;
    private String photoFileName, photoPath;

    // Data
    private Pick pick;
    private ArrayList<String> pendingPaths;
    private ArrayList<SimpleUser> topUsers; // praise avatars at the top
    private ArrayList<TopicListAlbum> albums;

    /**
     * Only the topic id travels in the arguments Bundle, so onCreate can read it back when the
     * fragment is recreated.
     */
    public static TopicNewFragment newInstance(int id) {
        TopicNewFragment fragment = new TopicNewFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getArguments().getInt("id");
        topUsers = new ArrayList<>();
        albums = new ArrayList<>();

        // Builds a file name from the MD5 of the current time, giving each fragment instance its
        // own name under the image directory.
        photoFileName = com.selrotia.pet.util.Md5Util.md5("" + System.currentTimeMillis()) + ".jpg";
        photoPath = BitmapUtil.getImageDirectory() + photoFileName;
        int avatarContainerW = (int) AppController.getInstance().getAppSettings().getScreenWidth() - AppUtil.getConfigValue(30);
        // The row width is the screen width minus an outer margin; one leading margin is
        // subtracted and the rest is split into 80-unit slots (70 image plus 10 margin, matching
        // addTopUserAvatars). If getConfigValue returned its argument on a 1080-wide screen: (1050
        // − 10) / 80 = 13 slots.
        maxAvatarCount = (avatarContainerW - AppUtil.getConfigValue(10)) / AppUtil.getConfigValue(80);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_topic_new);
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar); // to show topic name on collapse
        // A transparent expanded title leaves the banner text to titleView4; the topic name shows
        // in the toolbar only once it collapses.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        appBar = (AppBarLayout) findView(R.id.appbar);
        returnTopLayout = (LinearLayout) findView(R.id.ll_return_top);
        returnTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be tapped before bindViews has created the list.
                if (recyclerView == null) return;
                recyclerView.smoothScrollToPosition(0);
                returnTopLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        });
        // texts on the album's header
        titleView4 = (TextView) findView(R.id.tv_title);
        introView = (TextView) findView(R.id.tv_intro);
        praiseLayout = (LinearLayout) findView(R.id.ll_praise);
        picNumView = (TextView) findView(R.id.tv_pic_num);
        browseNumView = (TextView) findView(R.id.tv_browse_num);
        praiseNumView = (TextView) findView(R.id.tv_praise_num);

        // The first request goes out here, while the view is being prepared, so the topic appears
        // without a pull to refresh.
        loadData();
    }

    private void loadBanner() {
        backdrop = (ImageView) findView(R.id.backdrop);
        new com.nostra13.universalimageloader.core.assist.ImageSize(AppUtil.getConfigValue(300), AppUtil.getConfigValue(150));
        // Loads the banner URL from the current pick into the backdrop; bindTopicInfo calls this
        // after pick is parsed, so pick is non-null here.
        com.bumptech.glide.Glide.with(context).load(pick.getBanner()).asBitmap().into(backdrop);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        recyclerView = (RecyclerView) findView(R.id.rec_list);
        // Both -1 values are MATCH_PARENT, so the refresh layout fills the coordinator.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
        refreshLayout = (CustomSwipeRefreshLayout) findView(R.id.swipe_container);

        int bottomBarH = AppUtil.dipToPx(getResources(), 50),
                padding = AppUtil.getConfigValue(7); // align with contentView above the bottom bar
        // The bottom padding reserves the 50dp bottom bar plus the shared 7-unit padding, so the
        // last grid row is not hidden behind the bar.
        refreshLayout.setPadding(padding, 0, padding, bottomBarH + padding);

        // ScrollingViewBehavior places the refresh layout below the AppBarLayout and lets list
        // scrolling collapse and expand it.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior()); // wire the AppBarLayout and refreshLayout
        refreshLayout.setLayoutParams(params);
        initRefresh();

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the same albums list object, so onDataReceived only has to change that
        // list and notify the adapter.
        adapter = new TopicListAdapter2(getActivity(), albums, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                childCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                if (lastVisiblePositions == null) {
                    lastVisiblePositions = new int[layoutManager.getSpanCount()];
                }
                // A staggered grid reports one last-visible position per span, so the array is
                // sized to the span count (2) and reduced to its maximum.
                layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                lastVisiblePosition = findMaxPosition(lastVisiblePositions);

                // Past position 24 the return-to-top button appears, and below 24 it is hidden; at
                // exactly 24 its state is left unchanged. The isShown checks keep visibility from
                // being reset on every scroll event.
                if (lastVisiblePosition > 24 && !returnTopLayout.isShown()) returnTopLayout.setVisibility(View.VISIBLE);
                else if (lastVisiblePosition < 24 && returnTopLayout.isShown()) returnTopLayout.setVisibility(View.GONE);

                // A next page is fetched only when no request is pending, there are more pages,
                // and the last item is visible. Example: page 1 of 3 with 12 items and last
                // visible position 11 sets page to 2 and calls loadAlbumList.
                if (!loading && childCount > 0 && page < pageTotal && lastVisiblePosition >= itemCount - 1) {
                    DebugLog.log("Last Item Wow !");
                    loading = true;
                    page++;
                    loadAlbumList(); // pagination
                }
            }
        });

        // bottom nav bar
        findView(R.id.bottom_back).setOnClickListener(this);
        shareView = (TextView) findView(R.id.tv_share);
        shareView.setOnClickListener(this);
        joinView = (TextView) findView(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        enableRefresh();
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }

    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // Sharing needs the topic loaded by the first response; before that the tap does
                // nothing.
                if (pick == null) break;
                MobclickAgent.onEvent(getActivity(), "fx_zt_mgztxq_fx");
                ShareDialog dialog = new ShareDialog(getActivity(), pick.getId(), pick.getBanner(),
                        2, pick.getName(), pick.getIntro(), null);
                dialog.show();
                break;
            case R.id.tv_join:
                MobclickAgent.onEvent(getActivity(), "ztxq_canyu");
                // Joining means picking a photo; the result comes back in onActivityResult under
                // REQUEST_PICK_IMAGE.
                openImageSelector();
                break;
            case R.id.bottom_back:
                getActivity().finish();
                break;
        }
    }

    public void openImageSelector() {
        // A user who is not logged in gets the login prompt and no selector opens.
        if (!AppUtil.checkLoginOrPrompt(getActivity())) return;
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        intent.putExtra("is_need_set_result", true);
        intent.putExtra("is_use_sys_camera", true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    // largest of the positions from StaggeredGridLayoutManager.findLastVisibleItemPositions(int[] into)
    private int findMaxPosition(int[] lastPositions) {
        // Example: span positions {10, 13} give 13. Starting from element 0 means the array must
        // hold at least one element.
        int max = lastPositions[0];
        for (int value : lastPositions) if (value > max) max = value;
        return max;
    }

    @Override
    protected void loadData() {
        // A reload always starts from page 1. In onDataReceived, page 1 is what triggers clearing
        // the old lists and avatar views.
        page = 1;
        requestMode = MODE_TOP_LOAD;
        HashMap<String, String> params = new HashMap<>();
        params.put("pick_id", "" + topicId);
        params.put("page", "" + page);
        params.put("album_pagesize", "" + ALBUM_PAGE_SIZE);
        params.put("album_top_num", "" + maxAvatarCount);
        // The TAG passed with each request is the same one onDestroy uses to cancel pending
        // requests.
        requestJson("http://api.app.example/v2/pickdetail", params, TAG);
    }

    private void loadAlbumList() {
        // Later pages use another endpoint and read "page_data" and "list" instead of the first
        // response's "album_page_data" and "album_list".
        requestMode = MODE_LIST_LOAD;
        HashMap<String, String> params = AppUtil.getUserParams(getActivity());
        params.put("pick_id", "" + topicId);
        params.put("page", "" + page);
        params.put("pagesize", "" + ALBUM_PAGE_SIZE);
        // The key saved from the last top load is sent so the server can page from the same
        // snapshot; it is left out while no top load has returned one.
        if (!TextUtils.isEmpty(newestAlbumKey)) params.put("newest_key", newestAlbumKey);
        requestJson("http://api.app.example/v2/pickalbumlist", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject json) {
        // Cleared before any parsing, so a response that fails to parse still lets the scroll
        // listener ask for the next page.
        loading = false;
        super.onDataReceived(json);
        hideRefreshing();
        try {
            switch (requestMode) {
                case MODE_TOP_LOAD:
                    if (shareView != null) shareView.setClickable(true);
                    // Pick Data Loading
                    page = json.getJSONObject("album_page_data").getInt("page");
                    pageTotal = json.getJSONObject("album_page_data").getInt("page_total");
                    dataTotal = json.getJSONObject("album_page_data").getInt("data_total");
                    String picks = json.getString("pick");
                    pick = gson.fromJson(picks, Pick.class);

                    // Only a first-page response starts over; the avatar views are cleared
                    // together with topUsers so the row's child order keeps matching that list.
                    if (page == 1) { // init list
                        topUsers.clear();
                        albums.clear();
                        praiseLayout.removeAllViews();
                    }

                    // top users' avatar resources
                    JSONArray users = json.getJSONArray("album_top_list_user_list");
                    for (int i = 0; i < users.length(); i++) {
                        SimpleUser user = new SimpleUser();
                        user.setAvatar(users.getJSONObject(i).getString("avatar"));
                        user.setId(users.getJSONObject(i).getString("id"));
                        topUsers.add(user);
                    }

                    // Saved here and sent by loadAlbumList; each top load replaces it.
                    newestAlbumKey = json.getString("newest_album_key");
                    // bind whole topic info, showing the topic name on toolbar, etc.
                    bindTopicInfo();

                    if (page == pageTotal) {
                    }
                    // album list
                    JSONArray albumList = json.getJSONArray("album_list");
                    for (int i = 0; i < albumList.length(); i++) {
                        TopicListAlbum album = gson.fromJson(albumList.getString(i), TopicListAlbum.class);
                        albums.add(album);
                    }

                    // The adapter is given the pick along with the albums, and a full notify
                    // redraws the grid after the list may have been cleared.
                    adapter.setPick(pick);
                    adapter.notifyDataSetChanged();
                    break;
                case MODE_LIST_LOAD:
                    // Pick Data Loading
                    page = json.getJSONObject("page_data").getInt("page");
                    pageTotal = json.getJSONObject("page_data").getInt("page_total");
                    dataTotal = json.getJSONObject("page_data").getInt("data_total");
                    // Reaching page 3 shows the return-to-top button even if the scroll listener
                    // has not shown it yet.
                    if (page == 3) returnTopLayout.setVisibility(LinearLayout.VISIBLE);

                    // album list
                    JSONArray albumArray = json.getJSONArray("list");
                    // New rows are inserted after the existing ones. Example: with 12 albums and
                    // 12 new ones, notifyItemRangeInserted(12, 12) adds rows 12 to 23 without
                    // rebinding the first page.
                    int posStart = albums.size();
                    for (int i = 0; i < albumArray.length(); i++) {
                        albums.add(gson.fromJson(albumArray.getString(i), TopicListAlbum.class)); // add to adapter
                    }
                    adapter.notifyItemRangeInserted(posStart, albumArray.length());
                    break;
                case MODE_UPLOAD:
                    ToastUtil.show(getActivity(), "上传成功");
                    requestMode = MODE_LIST_LOAD;
                    // loadData sets requestMode to MODE_TOP_LOAD again, so the reload after an
                    // upload is handled as a first-page load that clears and rebuilds everything.
                    loadData();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // binds banner, users and texts of the topic
    private void bindTopicInfo() {
        collapsingToolbar.setTitle(pick.getName());
        loadBanner();

        // topUsers avatars
        addTopUserAvatars();

        titleView4.setText(pick.getName());
        introView.setText(pick.getIntro());

        // The picture count is the album total dataTotal from the page data, not a field of pick.
        picNumView.setText(getString(R.string.picture) + " " + dataTotal);
        browseNumView.setText(getString(R.string.browse) + " " + pick.getAlbum_click_sum_num());
        praiseNumView.setText(getString(R.string.click_praise) + " " + pick.getAlbum_top_sum_num());
    }

    private void addTopUserAvatars() {
        // When the fragment has no context yet, the application context of the host activity is
        // used; if there is no activity, no avatars are added.
        if (context == null) {
            if (getActivity() == null) return;
            context = getActivity().getApplicationContext();
        }
        for (int i = 0; i < topUsers.size(); i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The slot at maxAvatarCount − 1 gets the "more" icon instead of that user's avatar,
            // so a full row shows maxAvatarCount − 1 faces and the icon. The icon opens the user
            // list for this topic with type 5.
            if (i == maxAvatarCount - 1) {
                image.setImageResource(R.drawable.main_like_more);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserListActivity.class);
                        intent.putExtra("target_id", "" + topicId);
                        intent.putExtra("type", 5);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(topUsers.get(i).getAvatar(), image, AppController.getInstance().getBgOptions());
                final String userId = topUsers.get(i).getId();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToUserInfo(getActivity(), userId);
                    }
                });
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
            params.rightMargin = AppUtil.getConfigValue(10);
            image.setLayoutParams(params);
            praiseLayout.addView(image);
        }
        // If the list came back with a different count than the slot total, a "more" icon is added
        // after the avatars. Example: 13 slots and 5 users give 5 faces and the icon; with exactly
        // 13 users the icon from the loop is used, so none is added here.
        if (topUsers.size() > 0 && maxAvatarCount != topUsers.size()) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.main_like_more);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserListActivity.class);
                    intent.putExtra("target_id", "" + topicId);
                    intent.putExtra("type", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
            params.rightMargin = AppUtil.getConfigValue(10);
            image.setLayoutParams(params);
            praiseLayout.addView(image);
        }
    }

    // handles the returned result from MultiImageSelectorActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(TAG + " onActivityResult");
        // Cancelled or other requests are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // takes the 1st image
            ArrayList<String> path = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String p : path) { sb.append(p); sb.append("\n");}
            DebugLog.log("choose pic path is " + path.get(0));

            // Only the first selected path is uploaded.
            String uploadPath = path.get(0);
            requestMode = MODE_UPLOAD;
            HashMap<String, String> fileParams = new HashMap<>();
            HashMap<String, String> textParams = AppUtil.getUserParams(getActivity());
            // The upload is tied to the loaded pick's id, so a topic response must have arrived
            // before the selector was opened.
            textParams.put("pick_id", "" + pick.getId());
            // The SHA-256 of the file is sent as picture_hash when it can be computed; otherwise
            // an MD5 of the current time plus a random offset between 100000 and 1000000 is used,
            // so some hash is always sent.
            if (FileUtils.fileSha256(uploadPath) != null) {
                textParams.put("picture_hash", FileUtils.fileSha256(uploadPath));
            } else {
                double nonce = Math.random() * 9 + 1; // fallback hash when the file hash is unavailable
                textParams.put("picture_hash", com.selrotia.pet.util.Md5Util.md5("" + (System.currentTimeMillis() + nonce * 100000)));
            }
            fileParams.put("picture", "" + uploadPath);
            // The picture goes as a file part and the user and pick fields as text parts; the
            // reply returns to onDataReceived as MODE_UPLOAD.
            requestWithParams("http://api.app.example/v1/fnpickalbumadd", fileParams, textParams, TAG);
        }
    }

    // praise toggled on an item: updates the praise count and the avatars
    @Override
    public void onPraiseToggled(int position, String targetId, int type) {
        // Type 1 lowers the count and removes the current user's avatar; any other type raises it
        // and puts the avatar first. The count changes only when the stored text is all digits.
        if (type == 1) {
            MobclickAgent.onEvent(getActivity(), "fx_zt_mgztxq_dzs");
            if (isNumeric(pick.getAlbum_top_sum_num()))
                pick.setAlbum_top_sum_num("" + (Integer.parseInt(pick.getAlbum_top_sum_num()) - 1));
            int index = findCurrentUserIndex();
            if (index != -1) {
                topUsers.remove(index);
                // topUsers and praiseLayout children are removed at the same index, so this
                // depends on the row's views staying in the same order as the list.
                praiseLayout.removeViewAt(index);
            }
        } else {
            if (isNumeric(pick.getAlbum_top_sum_num()))
                pick.setAlbum_top_sum_num("" + (Integer.parseInt(pick.getAlbum_top_sum_num()) + 1));
            final int index = findCurrentUserIndex();
            // The user is added only when not already listed, so praising twice does not show two
            // copies of the same avatar.
            if (index == -1) {
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final SimpleUser user = new SimpleUser();
                user.setAvatar(PrefsUtil.getString(getActivity(), "user_avatar"));
                user.setId(PrefsUtil.getString(getActivity(), "user_id"));
                // The user is inserted at index 0 of both the list and the row, which keeps their
                // positions matched for later removal.
                topUsers.add(0, user);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PrefsUtil.getString(getActivity(), "user_avatar"), image, AppController.getInstance().getBgOptions());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToUserInfo(getActivity(), user.getId());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
                params.rightMargin = AppUtil.getConfigValue(10);
                image.setLayoutParams(params);
                praiseLayout.addView(image, 0);
            }
        }
        // The label is rebuilt from the updated pick, so both branches end with the shown count
        // matching pick.
        praiseNumView.setText(getString(R.string.click_praise) + " " + pick.getAlbum_top_sum_num());
    }

    public static boolean isNumeric(String str) {
        // Scans from the last character to the first and stops at the first non-digit, for example
        // "12a" returns false at 'a'; "42" returns true.
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private int findCurrentUserIndex() {
        int index = -1;
        for (int i = 0; i < topUsers.size(); i++)
            if (topUsers.get(i).getId().equals(PrefsUtil.getString(getActivity(), "user_id")))
                return i;
        return index;
    }

    @Override
    public void onPictureClick(String targetId, int position) {

    }

    @Override
    public void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Cancels all pending requests made with this fragment's TAG, so no response is handled
        // after the fragment is gone.
        AppController.getInstance().cancelRequests(TAG);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // loadData also resets page, so a refresh always reloads from the first page.
        page = 1;
        loadData();
    }

    // refresh is only enabled while the app bar is fully expanded
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded. When it is partly collapsed, a
        // downward swipe expands the bar instead of starting a refresh.
        refreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the listener is attached only while
        // the fragment is in the foreground and is never added twice.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }
}
