/*
 * Base for list screens that wraps a subclass layout in a pull-to-refresh container and keeps
 * paging state that subclasses read and write. prepareView installs the swipe container,
 * setContentLayout inflates the subclass layout into it, and bindViews wires the RecyclerView, a
 * return-to-top button and a scroll listener that increments page and calls loadData near the end
 * of the list. onRefresh only resets paging; subclasses issue the request themselves. The response
 * callbacks hide the spinner, clear isLoading, roll page back after a failed next-page load and
 * return statusView to Idle after 600 ms.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 带下拉刷新和分页加载的列表Fragment基类
 */
public abstract class ListRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;    //列表视图
    LinearLayoutManager layoutManager;

    public LoadingView statusView; //加载状态视图
    /**
     * Starts at 1 and is reset to 1 by onCreate and onRefresh. The scroll listener increments it
     * before loadData, and the failure handlers decrement it again.
     */
    protected int page = 1;  //当前页码
    protected int pageTotal; //总页码
    protected int pageSize;
    private boolean suppressStatus = false; //为true时不重置statusView状态
    /**
     * True while a refresh or next-page request is outstanding; it stops the scroll listener from
     * starting a second request.
     */
    protected boolean isLoading = false;
    /**
     * Overwritten on every scroll by the listener below; subclass scroll listeners write the same
     * fields.
     */
    int firstVisibleItem,visibleItemCount,totalItemCount;

    private CustomSwipeRefreshLayout refreshLayout;  //下拉刷新容器，内容视图添加到其中
    FrameLayout emptyContainer;
    ImageView emptyTextImage;
    protected LinearLayout returnTopLayout;

    protected LinearLayout numNowLayout;
    protected TextView currentNumText;
    protected TextView totalNumText;
    protected String pageTag;
    LinearLayout emptyLayout;
    ImageView emptyTipImage;


    /**
     * 准备视图
     */
    @Override protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);


        // Calls the superclass setContentView directly, because this class's override adds views
        // into refreshLayout, which is still null at this point.
        super.setContentView(inflater.inflate(R.layout.activity_swipe_refresh, container, false));
        refreshLayout = (CustomSwipeRefreshLayout) findView(R.id.swipe_container);
        DebugLog.log("mRefreshLayout is " + refreshLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
    }

    /**
     * 设置布局资源Id
     */
    @Override public void setContentLayout(int layoutResId) {
        // refreshLayout is passed only as the parent for building layout params (attach is false);
        // addContentView does the actual adding.
        setContentView(inflater.inflate(layoutResId, refreshLayout, false));
    }

    @Override public void setContentView(View view) {
        addContentView(view, view.getLayoutParams());

    }

    /**
     * 添加子视图view，传入LayoutParams定制子视图布局属性
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        refreshLayout.addView(view, params);
        // Runs on every added view, so the listener, colours and enabled state are set again each
        // time.
        initRefreshLayout();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Looked up after the content layouts are inflated, so these ids may come from either the
        // swipe layout or the subclass layout.
        numNowLayout = (LinearLayout)findView(R.id.ll_num_now);
        currentNumText = (TextView)findView(R.id.tv_cur_num);
        totalNumText = (TextView)findView(R.id.tv_total_num);
        returnTopLayout = (LinearLayout)findView(R.id.ll_return_top);
        returnTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recyclerView!=null) {
                    MobclickAgent.onEvent(getActivity(), "dating_fhdb");
                    // Jumping to row 5 first keeps the smooth scroll short, however far down the
                    // list is.
                    recyclerView.scrollToPosition(5);
                    recyclerView.smoothScrollToPosition(0);
                    returnTopLayout.setVisibility(View.GONE);
                }
            }
        });


        // Built in code rather than found in a layout, and starts Idle.
        statusView = new LoadingView(context);
        statusView.setState(LoadingView.LoadState.Idle);
        emptyContainer = (FrameLayout) findView(R.id.frame_empty_tip);
        emptyLayout = (LinearLayout)findView(R.id.id_linear_empty);
        emptyTipImage = (ImageView)findView(R.id.iv_empty_tip);
        emptyTextImage = (ImageView)findView(R.id.iv_empty_text);
        recyclerView=(RecyclerView)findView(R.id.rec_list);
        layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount=layoutManager.getChildCount();
                totalItemCount=layoutManager.getItemCount();
                firstVisibleItem=layoutManager.findFirstVisibleItemPosition();
                // Loads the next page once the last visible row reaches the end. Example: first
                // 10, visible 5, total 15, page 1 of 3 gives page 2 and a request; when page
                // equals pageTotal nothing happens.
                if (!isLoading && (visibleItemCount+firstVisibleItem) >= totalItemCount
                        && totalItemCount != 0&&page<pageTotal) {
                    isLoading = true;
                    page++;
                    loadData();
                    DebugLog.log("Last Item Wow !");
                }


            }
        });



    }

    /**
     * 初始化下拉刷新控件
     */
    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(this);  //设置下拉刷新监听器
        setRefreshColors();
        enableRefresh();
    }

    /**
     * 设置下拉刷新图标颜色，可以使用资源Id
     */
    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }





    /**
     * 显示刷新
     */
    public void showRefresh() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * 隐藏刷新
     */
    public void hideRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * 启动下拉刷新
     */
    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    /**
     * 禁用下拉刷新
     */
    public void disableRefresh() {
        refreshLayout.setEnabled(false);
    }




    /**
     * 下拉刷新触发事件
     */
    @Override public void onRefresh() {
        // Makes no request itself; subclasses must call loadData after this. With page at 1, the
        // failure handlers do not roll page back.
        page = 1;
        isLoading = true;
    }

    /**
     * 请求数据成功后的统一处理（分页状态）
     */
    @Override protected void onDataReceived(JSONObject object) {
        super.onDataReceived(object);
        hideRefresh();
        isLoading = false;
        // Example: page 3 of 3 shows the end text; a single-page list never shows it.
        if (page==pageTotal&&page!=1)
            statusView.setEndText("没有更多内容");
        if (!suppressStatus) {
            statusView.setStateDelayed(LoadingView.LoadState.Idle, 600L);
        }


    }

    /**
     * 接口错误统一处理，如果需要特殊处理需要重写onRequestFailed
     */
    @Override protected void onRequestFailed(int returnCode, String description) {
        super.onRequestFailed(returnCode, description);
        hideRefresh();
        // Undoes the scroll listener's increment so the same page is requested again. Example:
        // page 2 becomes 3, the request fails, page returns to 2, and the next scroll asks for 3
        // again.
        if (isLoading && page > 1) page--;
        isLoading = false;
        if (!suppressStatus) {
            statusView.setStateDelayed(LoadingView.LoadState.Idle, 600L);
        }

    }

    /**
     * 网络请求失败处理，如果需要特殊处理需要重写onErrorResponse
     */
    @Override public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        hideRefresh();
        if (isLoading && page > 1) page--;
        isLoading = false;
        // statusView is created in bindViews; the null check lets this handler run even before
        // then.
        if (!suppressStatus && statusView!=null) {
            statusView.setStateDelayed(LoadingView.LoadState.Idle, 600L);
        }
    }

    protected void loadMore() {
    }

    /**
     * 重试时重新刷新
     */
    @Override protected void retryLoad() {
        super.retryLoad();
        // Dispatches to the subclass override, which in AllFragment also issues the request.
        onRefresh();
    }

}
