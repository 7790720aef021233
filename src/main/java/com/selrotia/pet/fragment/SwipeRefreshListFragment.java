/*
 * Base for list fragments with pull-to-refresh and paged loading. prepareView inflates a shell
 * layout that holds a SwipeRefreshLayout, and the overridden setContentLayout and setContentView
 * place the subclass content inside it and enable refreshing. onScroll advances page and calls
 * loadNextPage when the last row shows, while the response and failure callbacks settle the
 * LoadingView footer and roll page back after a failed page load. onRefresh resets page to 1.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.GenericListAdapter;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.customview.LoadingView.LoadState;
import com.selrotia.pet.util.DebugLog;

import org.json.JSONObject;

public abstract class SwipeRefreshListFragment<T> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    protected GenericListAdapter<T> adapter;
    /**
     * Page number of the last requested page, starting at 1. totalPages is never set in this
     * class, so it stays 0 until a subclass assigns it, and until then onScroll loads no further
     * page.
     */
    protected int page = 1;
    protected int totalPages;

    /**
     * Set to false once a next-page load starts; while it is true, responses and failures leave
     * page and the footer alone.
     */
    private boolean isRefreshing = true;
    public LoadingView loadMoreFooter;
    private SwipeRefreshLayout refreshLayout;

    public SwipeRefreshListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        // Calls the base setContentView directly because the override below adds into
        // refreshLayout, which is still null at this point; subclasses must call setContentLayout
        // only after this line.
        super.setContentView(inflater.inflate(R.layout.activity_swipe_refresh, container, false));
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        DebugLog.log("mRefreshLayout is " + refreshLayout);
    }

    @Override
    public void setContentLayout(int layoutResId) {
        // Inflated with refreshLayout as the parent for layout params but not attached, because
        // addContentView adds it.
        setContentView(inflater.inflate(layoutResId, refreshLayout, false));
    }

    @Override
    public void setContentView(View view) {
        addContentView(view, view.getLayoutParams());
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        refreshLayout.addView(view, params);
        // Refreshing is wired and enabled each time content is added.
        setupRefresh();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        loadMoreFooter = new LoadingView(context);
        loadMoreFooter.setState(LoadState.Idle);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        enableRefresh();
    }

    private void setRefreshColors() {
        // 设置刷新时动画的颜色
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

    public void disableRefresh() {
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No new request is sent while one is running or after the footer has reached its end
        // state.
        if (loadMoreFooter.getState() == LoadState.Loading || loadMoreFooter.getState() == LoadState.TheEnd)
            return;

        // Fires when the last row is visible in a non-empty list; e.g. rows 10 to 19 visible out
        // of 20 gives 10 + 10 >= 20.
        if (adapter != null && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0 && adapter.getCount() > 0) {
            // With totalPages 3, scrolling to the end loads page 2, then page 3, then stops
            // because 3 < 3 is false.
            if (page < totalPages) {
                loadMoreFooter.setState(LoadState.Loading);
                loadMoreFooter.show();
                page++;
                isRefreshing = false;
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    protected void onDataReceived(JSONObject responseJSON) {
        super.onDataReceived(responseJSON);
        // On the last page beyond the first, the footer shows the end text; a single-page list
        // leaves the footer unchanged.
        if (page == totalPages && page != 1)
            loadMoreFooter.setEndText("没有更多内容");
        if (!isRefreshing)
            loadMoreFooter.setStateDelayed(LoadState.Idle, 600L);
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMsg) {
        super.onRequestFailed(errorCode, errorMsg);
        // A failed next-page load undoes the increment, so the next scroll asks for the same page
        // again; e.g. a failure on page 3 drops back to 2.
        if (!isRefreshing && page > 1) page--;
        if (!isRefreshing)
            loadMoreFooter.setStateDelayed(LoadState.Idle, 600L);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Applies the same rollback as onRequestFailed to network errors reported by Volley.
        if (!isRefreshing && page > 1) page--;
        if (!isRefreshing)
            loadMoreFooter.setStateDelayed(LoadState.Idle, 600L);
    }

    @Override
    protected void retryLoad() {
        super.retryLoad();
        // A retry starts again from page 1 through onRefresh.
        onRefresh();
    }

    /**
     * Called from onScroll after page has been incremented; implementations request the page now
     * held in page.
     */
    protected abstract void loadNextPage();
}
