/*
 * Shows a paged topic screen backed by a pull-to-refresh list. The first request, in pick mode,
 * returns pick items, slides, topics and articles; the response builds a TopicTabAdapter over four
 * lists. After that, isPickMode is false and later requests fetch further pages of pick items,
 * which are appended to the same lists. onRefresh switches back to pick mode and page 1, which
 * rebuilds everything. A timer task, gated by the isResumed flag from the lifecycle callbacks,
 * posts messages to a Handler that advances the slide pager.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.TopicNewActivity;
import com.selrotia.pet.adapter.TopicTabAdapter;
import com.selrotia.pet.customview.LoopViewPager;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.Article;
import com.selrotia.pet.model.PickListItem;
import com.selrotia.pet.model.Topic;
import com.selrotia.pet.model.TopicSlide;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends ListRefreshFragment {
    private static final String TAG = "TopicFragment";
    private Timer slideTimer;
    /**
     * True means the next request and response are the first-page pick payload rather than a plain
     * page of pick items.
     */
    private boolean isPickMode = true;
    private boolean isResumed = true;
    private LoopViewPager viewPager;
    /**
     * Grows past the slide count between wraps, and the handler reduces it modulo the number of
     * slides.
     */
    private int slideIndex = 0;
    private ArrayList<PickListItem> pickList;
    private ArrayList<TopicSlide> slideList;
    private ArrayList<Topic> topicList;
    private ArrayList<Article> articleList;
    /**
     * Created only in the pick-mode branch of onDataReceived, so a pick response must arrive
     * before the list branch can notify it.
     */
    TopicTabAdapter adapter;

    public static TopicFragment getInstance(){
        return new TopicFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        isPickMode = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_topic);

    }

    @Override
    protected void loadData() {
        // The pick request sends no parameters, while the list request sends the page value held
        // by the base class.
        if (isPickMode){
            requestJson("http://api.sample-app.example/v1/pick", new HashMap<String, String>(), TAG);
        }
        else {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", "" + page);
            requestJson("http://api.sample-app.example/v1/picklist", params, TAG);
        }



    }


    @Override
    protected void bindViews() {
        super.bindViews();
        titleText.setText(getResources().getString(R.string.title_topic));
        titleView.setVisibility(View.VISIBLE);
        ImageView backBtn = (ImageView)findView(R.id.iv_topback);
        // The lists are created before loadData so the response can fill them, and the adapter is
        // given these same list objects.
        pickList = new ArrayList<>();
        slideList = new ArrayList<>();
        topicList = new ArrayList<>();
        articleList = new ArrayList<>();

        backBtn.setVisibility(View.GONE);
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // Positions 3 and 8 are ignored, and index is the position minus 3, accepted only
                // from 0 to 4 when pickList is large enough; for example, position 6 gives index 3
                // and opens pickList item 3.
                if (position == 3 || position == 8)
                    return;
                int index = position - 3;
                DebugLog.log("position is " + index);
                if (index > -1 && index <= 4 && pickList.size() > index) {
                    MobclickAgent.onEvent(TopicFragment.this.getActivity(), "zhuanti_dakai");

                    Intent intent = new Intent(context, TopicNewActivity.class);
                    intent.putExtra("id", pickList.get(index).getId());
                    startActivity(intent);
                }

            }
        }));

        // Starts the first load once the lists and click handling are in place.
        loadData();

    }




    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        hideSorry();
        hideRefresh();
        isLoading = false;
        try {
            // Page 1 clears all four lists, so a refresh replaces the data instead of appending to
            // it.
            page = response.getJSONObject("page_data").getInt("page");
            pageTotal = response.getJSONObject("page_data").getInt("page_total");
            if (page == 1) {
                pickList.clear();
                slideList.clear();
                articleList.clear();
                topicList.clear();
            }
            JSONArray list;
            if (isPickMode) {
                list = response.getJSONArray("pick_list");
            } else {
                list = response.getJSONArray("list");
            }

            int itemOrigin = pickList.size();
            PickListItem item;
            // Each array entry is read back as a string and parsed by Gson into a PickListItem.
            for (int i = 0; i < list.length(); i++) {
                String result = list.getString(i);
                item = gson.fromJson(result, PickListItem.class);
                pickList.add(item);
            }

            if (isPickMode) {
                JSONArray slideListJson = response.getJSONArray("slide_list");
                // With zero or one slide, slideList stays empty.
                if (slideListJson.length() > 1) {
                    // the last slide goes first, the others follow shifted by one
                    TopicSlide slide = gson.fromJson(slideListJson.getString(slideListJson.length() - 1), TopicSlide.class);
                    slide.setPosition(0);
                    slideList.add(slide);

                    // For slides A, B and C, this gives C at position 0, A at 1 and B at 2.
                    for (int i = 0; i < slideListJson.length() - 1; i++) {
                        slide = gson.fromJson(slideListJson.getString(i), TopicSlide.class);
                        slide.setPosition(i + 1);
                        slideList.add(slide);
                    }
                }


                String topicTitle = response.getString("topic_title");
                JSONArray topicListJson = response.getJSONArray("topic_list");
                Topic topic;
                for (int i = 0; i < topicListJson.length(); i++) {
                    String result = topicListJson.getString(i);
                    topic = gson.fromJson(result, Topic.class);
                    topicList.add(topic);
                }

                String articleTitle = response.getString("article_title");
                JSONArray articleListJson = response.getJSONArray("article_list");
                Article article;
                for (int i = 0; i < articleListJson.length(); i++) {
                    String result = articleListJson.getString(i);
                    article = gson.fromJson(result, Article.class);
                    articleList.add(article);
                }

                // Each pick response builds a new adapter with the section titles and replaces the
                // previous one on the RecyclerView.
                adapter = new TopicTabAdapter(pickList, slideList, topicList, articleList, getChildFragmentManager());
                adapter.setHotTopicTitle(topicTitle);
                adapter.setPetCourseTitle(articleTitle);
                recyclerView.setAdapter(adapter);
                // Called only when the received page is the last one reported by page_data.
                if (page == pageTotal) adapter.setLoading(true);
                // Later loads go to the list endpoint and take the else branch below.
                isPickMode = false;
            } else {
                if (page == pageTotal)adapter.setLoading(true);
                // The adapter's rows are offset by its header rows, so the whole data set is
                // reported as changed to show the appended items.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A parse error is only printed, so lists filled before the failing key keep their new
            // entries.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here also stops the timer task from posting after destruction.
        isResumed = false;
    }

    /**
     * Runs on the thread that created the fragment. For message 1 with three slides, slideIndex
     * moving from 2 to 3 hits 3 % 3 == 0, so it resets to 0 and jumps without animation. Any other
     * value selects slideIndex % size.
     */
    private Handler slideHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    slideIndex++;
                    if(viewPager != null && slideList != null){
                        if(slideIndex > 0 && slideIndex%slideList.size() == 0){
                            slideIndex = 0;
                            viewPager.setCurrentItem(slideIndex, false);
                        }else{
                            viewPager.setCurrentItem(slideIndex%slideList.size());
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Runs on the Timer's thread, so it only posts a message and lets the handler move the pager.
     * It posts only while isResumed is true.
     */
    class SlideTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isResumed) {
                Message message = slideHandler.obtainMessage(1, "Timer");
                slideHandler.sendMessage(message);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops slide advances until onResume sets the flag again.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        DebugLog.log("onRefresh");
        // Resetting to page 1 in pick mode makes the next response clear the lists and build a
        // fresh adapter; enableBinding is called on any existing adapter first.
        page = 1;
        isPickMode = true;
        if (adapter!= null)adapter.enableBinding();
        loadData();
    }

    @Override
    protected void onRequestFailed(int errCode, String errMsg) {
        // Failure handling is left to the base class, and isLoading is not reset here.
        super.onRequestFailed(errCode, errMsg);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Volley errors are likewise handled only by the base class.
        super.onErrorResponse(error);

    }

}
