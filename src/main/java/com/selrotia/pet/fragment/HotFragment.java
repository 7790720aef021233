/*
 * Shows a paged grid of popular pet entries whose first three entries also fill a large header of
 * one big and two small images. loadData asks the hot-list endpoint for the current page, 15
 * entries per page. onDataReceived rebuilds the list on page 1, attaches the header and adapter
 * once, splices an optional ad into the list and fills the header. Header taps go through
 * HotItemClickListener, which opens detail, topic or web screens by jump type, or hands plain
 * entries to onSizeChanged. The loaded flag lets setRefreshColors fetch only until the first
 * response arrives, and onDestroy clears it.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.TopicNewActivity;
import com.selrotia.pet.activity.WebActivity;
import com.selrotia.pet.adapter.HotAdapter;
import com.selrotia.pet.callback.SizeListener;
import com.selrotia.pet.customview.GridViewWithHeaderAndFooter;
import com.selrotia.pet.model.ListItemAll;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFragment extends SwipeRefreshListFragment implements SizeListener {
    private static final String TAG = "TabHotFragment";
    private static final int PAGE_SIZE = 15;
    GridViewWithHeaderAndFooter gridView;
    private ArrayList<ListItemAll> items;
    /**
     * Set by onDataReceived and cleared in onDestroy; setRefreshColors loads only while it is
     * false.
     */
    private boolean loaded = false;
    private View headerView;
    private TextView leftLikeText;
    private ImageView championIcon;
    private TextView rightTopLikeText;
    private TextView rightBottomLikeText;
    private ImageView leftImage;
    private ImageView rightTopImage;
    private ImageView rightBottomImage;
    /**
     * Set when page 1 placed a valid ad. While true, each page response keeps its last entry back
     * in adItem and the next page adds it first, so every page still adds 15 rows after the ad
     * took one slot.
     */
    private boolean hasAd = false;
    /**
     * Either the entry moved out of page 1 by the ad, or the last entry of the latest later page,
     * waiting to be added at the start of the next page.
     */
    private ListItemAll adItem;


    public static HotFragment setupRefresh() {
        return new HotFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_tab_hot);
    }

    @Override
    protected void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pagesize", PAGE_SIZE + "");
        // The version value is sent as the string "2"; page is overwritten from the response's
        // page_data in onDataReceived.
        params.put("version", 2 + "");
        requestJson("http://api.sample.example/v1/hallhotlist", params, TAG);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        titleView.setVisibility(View.GONE);
        gridView = (GridViewWithHeaderAndFooter) findView(R.id.grid_view);
        gridView.addFooterView(ListAdapterFactory.create());


        gridView.getLayoutParams();

        // Column width and spacing come from AppUtil.getConfigValue for 236 and 10, and the header
        // sizes below reuse the same two values so the header lines up with the grid columns.
        gridView.setColumnWidth(AppUtil.getConfigValue(236));
        gridView.setHorizontalSpacing(AppUtil.getConfigValue(10));
        gridView.setVerticalSpacing(AppUtil.getConfigValue(10));

        items = new ArrayList<>();
        // Inflated with no parent; onDataReceived adds it to the grid only while the grid has no
        // header, so it is attached at most once.
        headerView = inflater.inflate(R.layout.fragment_tab_hot_header, null);

        // The left image spans two columns plus one gap, for example 236*2+10 = 482 before
        // conversion, and it is square.
        FrameLayout.LayoutParams params_left = new FrameLayout.LayoutParams(AppUtil.getConfigValue(236) * 2 + AppUtil.getConfigValue(10),
                AppUtil.getConfigValue(236) * 2 + AppUtil.getConfigValue(10));

        leftImage = (ImageView) headerView.findViewById(R.id.pet_left);
        leftLikeText = (TextView) headerView.findViewById(R.id.tv_like_left);
        championIcon = (ImageView) headerView.findViewById(R.id.iv_champion);

        leftImage.setLayoutParams(params_left);

        FrameLayout.LayoutParams params_right_top = new FrameLayout.LayoutParams(AppUtil.getConfigValue(236),
                AppUtil.getConfigValue(236));
        // Each right image gets half a gap on its inner side, so the two stacked squares plus
        // their margins come to about the left image's height.
        params_right_top.bottomMargin = AppUtil.getConfigValue(10) / 2;

        rightTopImage = (ImageView) headerView.findViewById(R.id.pet_right_top);
        rightTopLikeText = (TextView) headerView.findViewById(R.id.tv_like_right_top);
        rightTopImage.setLayoutParams(params_right_top);

        FrameLayout.LayoutParams params_right_bottom = new FrameLayout.LayoutParams(AppUtil.getConfigValue(236),
                AppUtil.getConfigValue(236));
        params_right_bottom.topMargin = AppUtil.getConfigValue(10) / 2;

        rightBottomImage = (ImageView) headerView.findViewById(R.id.pet_right_bottom);
        rightBottomLikeText = (TextView) headerView.findViewById(R.id.tv_like_right_bottom);
        rightBottomImage.setLayoutParams(params_right_bottom);
    }

    /**
     * Handles taps on the header images. position is an index into items that is read at tap time,
     * so it follows whatever the list holds then.
     */
    class HotItemClickListener implements View.OnClickListener {

        int position;

        HotItemClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            Map<String, String> map = new HashMap<>();
            map.put("position", position + "");
            ListItemAll item = items.get(position);
            // The event is logged here only for non-plain entries, because jump type 0 goes to
            // onSizeChanged, which logs its own event.
            if (item.getJump_type() != 0)
                MobclickAgent.onEvent(getActivity(), "renqi_lbdj", map);
            // Jump type 0 opens the pet detail for the entry id, type 1 opens it for the album id,
            // type 2 opens the topic for the pick id and type 3 opens the web page for the url.
            // Any other type only logs the event.
            if (item.getJump_type() == 0) {
                HotFragment.this.onSizeChanged(items.get(position).getId(), position);
            } else if (item.getJump_type() == 1) {
                Intent intent1;
                intent1 = new Intent();
                intent1.setClass(context, PetDetailActivity.class);
                intent1.putExtra("id", item.getPet_album_id());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else if (item.getJump_type() == 2) {
                Intent intent2 = new Intent(context, TopicNewActivity.class);
                intent2.putExtra("id", item.getPick_id());
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } else if (item.getJump_type() == 3) {
                Intent intent3 = new Intent();
                intent3.setClass(context, WebActivity.class);
                intent3.putExtra("url", item.getUrl());
                intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent3);
            }
        }
    }


    public void onSelected(int position) {

    }


    /**
     * Logs the tap with a 1-based position, for example index 0 is sent as "1". It then opens the
     * pet detail with the entry id and the 0-based position.
     */
    @Override
    public void onSizeChanged(int id, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("position", (position + 1) + "");
        MobclickAgent.onEvent(getActivity(), "renqi_lbdj", map);
        Intent intent = new Intent(getActivity(), PetDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        // Marking loaded before parsing means setRefreshColors will not fetch again, even if
        // parsing below fails.
        loaded = true;
        hideRefreshing();
        hideSorry();
        hideRefreshing();
        try {
            page = response.getJSONObject("page_data").getInt("page");
            totalPages = response.getJSONObject("page_data").getInt("page_total");
            // Page 1 starts a fresh list and drops the ad state. The header and adapter are
            // attached only the first time, and later refreshes reuse them over the same items
            // list.
            if (page == 1) {
                items.clear();
                hasAd = false;
                if (gridView.getHeaderViewCount() == 0) {
                    gridView.addHeaderView(headerView);
                    adapter = new HotAdapter(context, items, this);
                    gridView.setAdapter(adapter);
                    gridView.setOnScrollListener(this);
                }
            }

            // A held-back entry from the previous page is added ahead of this page's entries, so
            // the order stays as the server sent it.
            if (hasAd && page != 1) {
                items.add(adItem);
            }

            JSONArray array = response.getJSONArray("list");
            int itemCount;
            // With an ad active, the last entry of the array is held for the next page instead of
            // being shown now. On page 1 hasAd was just reset, so all entries are added.
            if (hasAd) {
                itemCount = array.length() - 1;
                adItem = gson.fromJson(array.getString(array.length() - 1), ListItemAll.class);
            } else {
                itemCount = array.length();
            }
            for (int i = 0; i < itemCount; i++) {
                String o = array.getString(i);
                items.add(gson.fromJson(o, ListItemAll.class));
            }
            // Example with ad location 4 and 15 entries: the ad goes in at index 3 and makes 16
            // rows, then the last entry is moved into adItem and 15 rows stay. hasAd is set for
            // any location from 1 to 15, even when the list was too short to insert the ad.
            if (page == 1) {
                if (response.has("ad")) {
                    ListItemAll temp = gson.fromJson(response.getString("ad"), ListItemAll.class);
                    if (TextUtils.isEmpty(temp.getPicture())) {
                        hasAd = false;
                    } else {
                        if (temp.getLocation() >= 1 && temp.getLocation() <= 15) {
                            if (items.size() > temp.getLocation() - 1) {
                                items.add(temp.getLocation() - 1, temp);
                                adItem = items.get(items.size() - 1);
                                items.remove(items.size() - 1);
                            }
                            hasAd = true;
                        }
                    }
                } else {
                    hasAd = false;
                }

                // The header fills only when at least three rows exist after the ad is placed, so
                // an ad at location 1 to 3 can appear in the header. Like counts show only for
                // plain entries (jump type 0); for other entries the like text is hidden, and for
                // the left slot the champion icon too.
                if (items.size() >= 3) {
                    ImageLoader.getInstance().displayImage(items.get(0).getPicture(), leftImage, AppController.getInstance().getDefaultOptions());
                    ImageLoader.getInstance().displayImage(items.get(1).getPicture(), rightTopImage, AppController.getInstance().getDefaultOptions());
                    ImageLoader.getInstance().displayImage(items.get(2).getPicture(), rightBottomImage, AppController.getInstance().getDefaultOptions());
                    if (items.get(0).getJump_type() == 0) {
                        leftLikeText.setText(items.get(0).getLike_num() + "");
                    } else {
                        leftLikeText.setVisibility(View.GONE);
                        championIcon.setVisibility(View.GONE);
                    }
                    if (page == 1) {
                        leftImage.setOnClickListener(new HotItemClickListener(0));
                        rightTopImage.setOnClickListener(new HotItemClickListener(1));
                        rightBottomImage.setOnClickListener(new HotItemClickListener(2));
                    }
                    if (items.get(1).getJump_type() == 0) {
                        rightTopLikeText.setText(items.get(1).getLike_num() + "");
                    } else {
                        rightTopLikeText.setVisibility(View.GONE);
                    }
                    if (items.get(2).getJump_type() == 0) {
                        rightBottomLikeText.setText(items.get(2).getLike_num() + "");
                    } else {
                        rightBottomLikeText.setVisibility(View.GONE);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        DebugLog.log("onRefresh");
        loadData();
    }

    @Override
    protected void loadNextPage() {
        loadData();
    }

    @Override
    protected void onRequestFailed(int error, String extra) {
        super.onRequestFailed(error, extra);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
    }

    /**
     * Loads only until the first response has been received; after that, calls do nothing until
     * onDestroy resets loaded.
     */
    public void setRefreshColors() {
        if (!loaded) {
            DebugLog.log("Hot isVisible");
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        loaded = false;
        super.onDestroy();
    }

    /**
     * Needs bindViews to have run first, since gridView is assigned there.
     */
    public void scrollToTop() {
        gridView.smoothScrollToPosition(0);
    }
}
