/*
 * Shows a paged list of articles for one tag on top of the list/refresh base. It uses the
 * recommend list endpoint when the tag id is 0 and the tag article list endpoint otherwise. The
 * tag-0 list loads as soon as its view is prepared, while other tags wait for initRefreshLayout.
 * The first page replaces the shared articles list and stores a newest_key cursor that later page
 * requests send; later pages are appended. A tap opens ArticleDetailActivity, titled with this
 * tag's entry in a string array.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.ArticleDetailActivity;
import com.selrotia.pet.adapter.ArticleListAdapter;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.Article;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleTagFragment extends ListRefreshFragment {

    private static final String TAG = "ArticleTagFragment";
    private static final int PAGE_SIZE = 15;
    private static final int RECOMMEND_TAG_ID = 0;
    private int tagId;


    ArrayList<Article> articles;
    ArticleListAdapter adapter;

    /**
     * Stays true until the first initRefreshLayout call starts a load; onDestroy resets it so a
     * re-created fragment loads again.
     */
    private boolean loadPending = true;

    public static ArticleTagFragment newInstance(int tagId) {

        ArticleTagFragment userListFragment = new ArticleTagFragment();
        Bundle args = new Bundle();
        args.putInt("tag_id", tagId);
        userListFragment.setArguments(args);
        return userListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tagId = getArguments().getInt("tag_id");
        articles = new ArrayList<>();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_article_tag);


        // Only the tag-0 list loads right away; the others rely on initRefreshLayout.
        if (tagId == RECOMMEND_TAG_ID) loadData();
    }

    // 只在第一次调用时加载数据
    public void initRefreshLayout() {
        if (loadPending) {
            loadPending = false;
            loadData();
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        final String tagNames[] = getResources().getStringArray(R.array.article_list_tag);

        titleView.setVisibility(View.GONE);

        adapter = new ArticleListAdapter(getActivity(), articles);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {


                DebugLog.log("position is " + pos);

                MobclickAgent.onEvent(getActivity(), "fx_cwkt_lb_dj");

                // Taps at or past the list size are ignored.
                if (articles.size() > pos) {

                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    // tagId is also an index into article_list_tag, so that array needs an entry
                    // for every tag id used.
                    intent.putExtra("top_title", tagNames[tagId]); //设置标题
                    intent.putExtra("article_id", "" + articles.get(pos).getId());
                    startActivity(intent);
                }

            }
        }));

    }


    @Override
    protected void loadData() {
        super.loadData();

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pagesize", PAGE_SIZE + "");
        // pageTag is empty on a first-page load, so newest_key is sent only when continuing from a
        // stored cursor.
        if (!TextUtils.isEmpty(pageTag)) params.put("newest_key", pageTag);

        if (tagId != RECOMMEND_TAG_ID) {
            params.put("tag_id", tagId + "");
            // The request tag is TAG plus the tag id, which matches the cancelRequests call in
            // onDestroy, so only this tag's requests are cancelled.
            requestJson("http://api.app-backend.example/v2/articlelist", params, TAG + tagId);
        } else {
            requestJson("http://api.app-backend.example/v2/articlerecommendlist", params, TAG + tagId);
        }
    }

    @Override
    protected void onDataReceived(JSONObject data) {
        super.onDataReceived(data);

        try {
            // Paging fields are parsed in their own try, so a missing page_data skips only this
            // update and the list is still processed.
            page = data.getJSONObject("page_data").getInt("page");
            pageTotal = data.getJSONObject("page_data").getInt("page_total");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            //如果是第一页, 需要清空
            boolean cleared = TextUtils.isEmpty(pageTag);
            // An empty pageTag marks a first-page load: the list is replaced and the cursor is
            // stored for the pages that follow.
            if (cleared) {
                articles.clear();
                pageTag = data.getString("newest_key");
            }
            JSONArray jsonArray = data.getJSONArray("list");
            // For example, 15 existing plus 15 new articles gives an inserted range starting at 15
            // with length 15, and then index 30, one past the data, is refreshed.
            int startIndex = articles.size();
            for (int i = 0; i < jsonArray.length(); i++) {
                articles.add(gson.fromJson(jsonArray.getString(i), Article.class));
            }

            // The end counts as reached when the returned page equals page_total.
            adapter.setReachedEnd(page == pageTotal);

            if (cleared) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(startIndex, jsonArray.length());
                adapter.notifyItemChanged(articles.size());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clearing the cursor and returning to page 1 makes onDataReceived treat the reply as a
        // first page and replace the list.
        pageTag = null;
        page = 1;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadPending = true;
        AppController.getInstance().cancelRequests(TAG + tagId);
    }
}
