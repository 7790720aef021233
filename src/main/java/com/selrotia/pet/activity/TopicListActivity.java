/*
 * Shows a paged list of hot topics and opens a topic's detail screen on tap. Scrolling near the
 * end raises currentPage and calls loadTopics. The response then sets currentPage and totalPages
 * from page_data, and an error rolls the raise back. newestKey is taken from the first response
 * and sent with every later page until pull-to-refresh clears it and starts again at page one. A
 * page-one response replaces the list; any other page appends to it.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TopicListAdapter;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.Topic;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends BaseContainerActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TopicListActivity.class.getSimpleName();

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomSwipeRefreshLayout swipeRefresh;
    TopicListAdapter adapter;

    public LoadingView footerView;

    /**
     * Taken from the first response after a reset and sent with every later page request;
     * onRefresh empties it.
     */
    private String newestKey;

    /**
     * Page last asked for; the scroll listener raises it before a request, and errors lower it
     * again, never below 1.
     */
    private int currentPage;
    /**
     * Zero until the first response, so scrolling cannot trigger a page load before then.
     */
    private int totalPages;

    ArrayList<Topic> topics;
    /**
     * Blocks scroll-triggered loads while any request, including the first load or a refresh, is
     * out.
     */
    private boolean isLoading = false;


    int firstVisibleItem;
    int totalItemCount;
    int visibleCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;

        topics = new ArrayList<Topic>();

        setContentView(R.layout.activity_topic_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.hot_topic));

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView)findViewById(R.id.rec_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleCount = layoutManager.findFirstVisibleItemPosition();

                // The sum of the child count and the first visible position is checked against the
                // item count, e.g. 5 + 15 >= 20 triggers a load.
                if (!isLoading && (firstVisibleItem + visibleCount >= totalItemCount)
                        && totalItemCount != 0) {
                    if(currentPage < totalPages) {
                        isLoading = true;
                        // Raised before loadTopics so the request sends the next page number.
                        currentPage ++;
                        loadTopics();
                        DebugLog.log("Last Item Wow !");
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(this, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DebugLog.log("position is " + position);
                Intent intent = new Intent(TopicListActivity.this, TopicDetailActivity.class);
                // Positions index directly into topics, the same list the adapter shows.
                intent.putExtra("topic_id", topics.get(position).getId());
                startActivity(intent);
            }
        }));

        // The adapter shares the topics list, which is changed in place and then announced with
        // notifyDataSetChanged.
        adapter = new TopicListAdapter(this, topics);
        recyclerView.setAdapter(adapter);
        setupRefresh();
        loadTopics();
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        setRefreshColors();
        setRefreshEnabled();
    }

    private void setRefreshColors() {
        swipeRefresh.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }

    public void setRefreshEnabled() {
        swipeRefresh.setEnabled(true);
    }

    public void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void loadTopics() {
        // Set here too so the first load and refreshes also hold off scroll loads.
        isLoading = true;
        HashMap<String, String> hashMap = AppUtil.getUserParams(this);
        hashMap.put("page", currentPage+"");
        if (!TextUtils.isEmpty(newestKey)) {
            hashMap.put("newest_key", newestKey);
        }
        postRequest("http://api.forum.example/v2/topiclist", hashMap, TAG);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) {
        super.onDataReceived(jsonObject);
        isLoading = false;
        hideRefreshing();
        try {
            // Server values overwrite the local page counters.
            currentPage = jsonObject.getJSONObject("page_data").getInt("page");
            totalPages = jsonObject.getJSONObject("page_data").getInt("page_total");
            JSONArray listArray = jsonObject.getJSONArray("list");
            // Only the first response after a reset sets the key; later pages keep it.
            if (TextUtils.isEmpty(newestKey)) {
                newestKey = jsonObject.getString("newest_key");
            }
            // A page-one response, from the first load or a refresh, replaces the old items
            // instead of appending.
            if (currentPage == 1) {
                topics.clear();
            }
            Topic topic;
            for (int i=0; i<listArray.length(); i++) {
                topic = gson.fromJson(listArray.getString(i), Topic.class);
                topics.add(topic);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleErrorCode(int errorCode, String errorMsg) {
        super.handleErrorCode(errorCode, errorMsg);
        isLoading = false;
        hideRefreshing();
        // Undoes the scroll listener's raise: if page 3 fails, currentPage returns to 2 and the
        // next scroll asks for 3 again.
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        isLoading = false;
        hideRefreshing();
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onRefresh() {
        // Restarts paging at page 1 and empties the key so the next response supplies a new one.
        currentPage = 1;
        newestKey = "";
        loadTopics();
    }
}
