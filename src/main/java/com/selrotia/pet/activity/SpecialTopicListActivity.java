/*
 * Keeps one growing list of picks that TopicAdapter shows. Page 1 loads at start, then page + 1
 * whenever the list is scrolled to its end while no request is in flight and more pages remain.
 * The loading flag is set before each request and cleared by a reply, an error code or a network
 * error, so scrolling starts at most one request at a time.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TopicAdapter;
import com.selrotia.pet.model.PickListItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All special topics ("更多" on the topic tab): /v1/picklist pages in TopicAdapter's cards.
 */
public class SpecialTopicListActivity extends BaseContainerActivity {
    private static final String TAG = "SpecialTopicListActivity";
    /**
     * Owned here and handed to TopicAdapter, which reads it directly; pages are only appended.
     */
    private ArrayList<PickListItem> picks = new ArrayList<>();
    private TopicAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The current page and total as the server reports them; starting both at 1 keeps the scroll
     * listener idle until the first reply.
     */
    private int page = 1, pageTotal = 1;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.pet_topic);
        // The swipe container is disabled, so new pages come only from the scroll listener below.
        findViewById(R.id.swipe_container).setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rec_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter(this, picks);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position picks.size() lies past the last pick, so it is reached only when a row
                // after the picks is visible; e.g. with 10 picks on page 1 of 3, showing position
                // 10 asks for page 2.
                if (!loading && page < pageTotal && layoutManager.findLastVisibleItemPosition() >= picks.size()) {
                    loadPicks(page + 1);
                }
            }
        });
        loadPicks(1);
    }

    // page only moves on with a received page, so a failed one is asked for again
    private void loadPicks(int page) {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        postRequest("http://api.sample-app.example/v1/picklist", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        loading = false;
        try {
            page = response.getJSONObject("page_data").getInt("page");
            pageTotal = response.getJSONObject("page_data").getInt("page_total");
            JSONArray list = response.getJSONArray("list");
            // Items are added after those of earlier pages; a JSONException part way keeps the
            // items added so far and skips the adapter refresh.
            for (int i = 0; i < list.length(); i++) picks.add(gson.fromJson(list.getString(i), PickListItem.class));
            // The adapter is told once the last page is in, e.g. page 3 of 3.
            adapter.setNoMore(page >= pageTotal);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleErrorCode(int code, String msg) {
        super.handleErrorCode(code, msg);
        // Cleared on failure too, or the scroll listener would never ask again.
        loading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        loading = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_topback) finish();
    }
}
