/*
 * Drives a vertically scrolling list that loads data one page at a time and supports
 * pull-to-refresh. initViews builds the footer, list and refresh widgets. A scroll listener
 * advances curPage and calls the loadData hook when the list end is reached. onDataReceived copies
 * the page numbers from the response's "page_data". The error handlers step curPage back after a
 * failed page load. curPage and totalPage are shared with subclasses, so a loadData override can
 * read which page to request.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedRecyclerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Must be assigned in initViews before setupViews runs, because every refresh helper below
     * uses it.
     */
    private CustomSwipeRefreshLayout swipeRefresh;
    /**
     * Added to the swipe container's LinearLayout and hidden at first; its state shows Loading
     * during a page fetch and goes back to Idle after each reply.
     */
    public LoadingView footerView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Scratch values recomputed on every scroll event and used only by the end-of-list check.
     */
    int visibleCount;
    int itemCount;
    int firstVisibleItem;
    /**
     * Starts at 1 and is replaced by the server's "page" value after each successful reply.
     */
    protected int curPage = 1;
    /**
     * Stays 0 until the first reply arrives, so curPage < totalPage is false and scrolling cannot
     * start a page load before then.
     */
    protected int totalPage;
    private boolean errorShown = false;
    /**
     * True only while a scroll-triggered page load is in flight; it blocks duplicate loads and
     * tells the error handlers whether to roll curPage back.
     */
    protected boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(){

        super.initViews();

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
        //foot layout
        footerView = new LoadingView(this);
        // Set to Idle here because the scroll listener and reply handlers only switch its state,
        // never initialise it.
        footerView.setState(LoadingView.LoadState.Idle);
        LinearLayout linear = (LinearLayout)findViewById(R.id.linear_container_swipe);
        linear.addView(footerView.getView());
        footerView.getView().setVisibility(View.GONE);

        recyclerView = (RecyclerView)findViewById(R.id.rec_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // For example, with 10 items, the first visible at position 3 and 7 on screen, 3 + 7 >= 10
        // triggers the next page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                // load the next page once the last item becomes visible
                visibleCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // itemCount != 0 keeps an empty adapter from triggering a load, and curPage <
                // totalPage stops loading after the last page.
                if (!loading && (visibleCount + firstVisibleItem) >= itemCount && itemCount != 0 && curPage < totalPage){
                    loading = true;
                    // Incremented before loadData so the subclass requests the next page; the
                    // error handlers undo this if the request fails.
                    curPage++;
                    loadData();
                    footerView.setState(LoadingView.LoadState.Loading);
                    DebugLog.log("Last Item Wow !");


                }
            }
        });

        setupViews();
    }

    /**
     * Hook for subclasses to issue the request for curPage; this base version sends nothing.
     */
    protected void loadData(){

    }

    private void setupViews(){
        swipeRefresh.setOnRefreshListener(this);
        setupColorScheme();
        enableRefresh();
    }

    private void setupColorScheme(){
        swipeRefresh.setColorSchemeResources(R.color.main_font_red,
                R.color.main_font_grey);
    }

    public void showRefresh(){
        swipeRefresh.setRefreshing(true);
    }

    public void hideRefresh(){
        swipeRefresh.setRefreshing(false);
    }

    public void enableRefresh(){
        swipeRefresh.setEnabled(true);
    }

    public void disableRefresh(){
        swipeRefresh.setEnabled(false);
    }

    /**
     * Pull-to-refresh restarts from page 1; the reply then overwrites curPage and totalPage.
     */
    @Override
    public void onRefresh() {
        curPage = 1;
        loadData();
    }

    @Override
    protected void onDataReceived(JSONObject data) {
        super.onDataReceived(data);

        // Cleared first so that the next scroll to the end can load again, even if the page fields
        // below fail to parse.
        loading = false;

        hideRefresh();

        try {
            // If "page_data" or either key is missing, the exception is printed and the previous
            // curPage and totalPage stay in place.
            curPage = data.getJSONObject("page_data").getInt("page");
            totalPage = data.getJSONObject("page_data").getInt("page_total");

        } catch (JSONException e){
            e.printStackTrace();
        }

        DebugLog.log("mCurPage is "+curPage);
        DebugLog.log("mTotalPage is "+totalPage);

        if (curPage == totalPage && curPage != 1) {
        }

        // Footer returns to Idle after a 600 ms delay.
        footerView.setStateDelayed(LoadingView.LoadState.Idle, 600);

    }

    /**
     * Failure path for server error codes; it mirrors onErrorResponse.
     */
    @Override
    protected void handleErrorCode(int code, String msg) {
        super.handleErrorCode(code, msg);

        // Rolls back the increment made by the scroll listener, e.g. a failed load of page 3
        // leaves curPage at 2 so the next scroll retries page 3; the curPage > 1 check keeps it
        // from going below 1.
        if (loading && curPage > 1) {
            curPage--;
        }
        loading = false;

        hideRefresh();

        // While errorShown is false, the footer is reset to Idle after 600 ms.
        if(!errorShown){
            footerView.setStateDelayed(LoadingView.LoadState.Idle, 600);
        }
    }

    /**
     * Volley network failure path, with the same rollback and reset as handleErrorCode.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);

        if (loading && curPage > 1) {
            curPage--;
        }
        loading = false;

        hideRefresh();

        if(!errorShown){
            footerView.setStateDelayed(LoadingView.LoadState.Idle, 600);
        }
    }

    @Override
    protected void onRetryClicked(){
        super.onRetryClicked();
        // A retry always reloads from page 1 rather than repeating the failed page.
        onRefresh();
    }
}
