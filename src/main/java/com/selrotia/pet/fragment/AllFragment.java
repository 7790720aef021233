/*
 * Shows the full pet list as a three-column grid that loads 15 entries per page from the hall list
 * endpoint. It appends pages as the user scrolls and replaces the list on pull-to-refresh. Paging
 * state (page, pageTotal, isLoading) and the refresh container come from ListRefreshFragment. This
 * class swaps in a grid layout manager, parses each response into items and tells the adapter
 * exactly which rows changed. onSizeChanged, the SizeListener callback handed to the adapter,
 * records an analytics event and opens the detail screen.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.adapter.PetGridAdapter;
import com.selrotia.pet.callback.SizeListener;
import com.selrotia.pet.customview.GridViewWithHeaderAndFooter;
import com.selrotia.pet.model.ListItemAll;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部
 */
public class AllFragment extends ListRefreshFragment implements SizeListener {

    private static final String TAG = "TabAllFragment";
    /**
     * Backing list shared with the adapter. It is cleared when page 1 arrives, appended to for
     * later pages and shrunk by removeItem, so every change must be followed by an adapter
     * notification.
     */
    private ArrayList<ListItemAll> items;
    GridViewWithHeaderAndFooter gridView;
    PetGridAdapter adapter;

    GridLayoutManager gridLayoutManager;
    public static AllFragment newInstance(){
        return new AllFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void showRefresh() {
        super.showRefresh();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        loaded =false;
        super.onDestroy();
    }

    /**
     * Private and never reassigned, so every request sends 0.
     */
    private int petBreedId = 0;
    /**
     * Becomes true after the first successful response and false again in onDestroy.
     * loadIfNotLoaded checks it so that reselecting the tab does not refetch.
     */
    private boolean loaded=false;

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        // Must run after super.prepareView, because the base class first installs the swipe
        // container that this layout is inflated into.
        setContentLayout(R.layout.fragment_tab_all);
    }


    /**
     * 请求全部列表数据
     */
    @Override protected void loadData() {

        // page is the base-class page: reset to 1 by onRefresh, or already incremented by the
        // scroll listener for a next-page load. The response comes back through onDataReceived or
        // one of the failure callbacks.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pagesize", "15");
        params.put("version", "2");
        params.put("pet_breed_id", ""+petBreedId);
        requestJson("http://api.appserver.example/v1/hallalllist", params, TAG);
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        titleView.setVisibility(View.GONE);
        items=new ArrayList<>();

        // Replaces the vertical LinearLayoutManager set by super.bindViews with a three-column
        // grid; the adapter is built on the same items list that onDataReceived fills.
        gridLayoutManager=new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter=new PetGridAdapter(items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount= gridLayoutManager.getChildCount();
                totalItemCount= gridLayoutManager.getItemCount();
                firstVisibleItem= gridLayoutManager.findFirstVisibleItemPosition();
                // Example: first visible 12, visible 3, total 15, page 1 of 4 gives 15 >= 15, so
                // page becomes 2 and loadData runs. isLoading then blocks further triggers until a
                // response or failure clears it.
                if (!isLoading && (visibleItemCount+firstVisibleItem) >= totalItemCount
                        && totalItemCount != 0&&page<pageTotal) {
                    isLoading = true;
                    page++;
                    loadData();
                    DebugLog.log("Last Item Wow !");
                }
            }
        });
        // Type 1 cells take one column, so three fit per row; type 2 rows take all three columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize=-1;

                switch (adapter.getItemViewType(position)) {
                    // 类型1占一列
                    case 1:
                        spanSize=1;
                        break;
                    // 类型2占满整行
                    case 2:
                        spanSize=3;
                        break;
                    // 其他类型返回-1
                    default:
                        break;
                }

                return spanSize;
            }
        });
    }







    /**
     * 接口返回成功，处理列表数据
     */
    @Override protected void onDataReceived(JSONObject jsonObject) {
        // The base handler runs first and hides the spinner, clears isLoading and sets the end
        // text, all using page and pageTotal from before this response overwrites them.
        super.onDataReceived(jsonObject);
        loaded =true;
        hideRefresh();
        try {
            // The server's page and page_total replace the local values, so later scroll checks
            // compare against what the server reported.
            page=jsonObject.getJSONObject("page_data").getInt("page");
            pageTotal=jsonObject.getJSONObject("page_data").getInt("page_total");
            // Page 1 means a first load or a refresh, so the old entries are dropped before the
            // new ones are added.
            if (page==1)
                items.clear();

            JSONArray tempArray=jsonObject.getJSONArray("list");
            // tempSize marks where new rows start. Example: 15 items held and page 2 brings 15,
            // giving notifyItemRangeInserted(15, 15).
            int tempSize=items.size();
            for(int i=0;i<tempArray.length();i++) {
                // Each array element is re-read as a string and parsed by Gson into a ListItemAll.
                String tempJsonString=tempArray.getString(i);
                items.add(gson.fromJson(tempJsonString, ListItemAll.class));
            }
            if(page==1) {
                adapter.notifyDataSetChanged();
            }else{
                adapter.notifyItemRangeInserted(tempSize,tempArray.length());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 下拉刷新触发事件
     */
    @Override public void onRefresh() {
        // The base call resets page to 1 and sets isLoading; the request made here brings page 1
        // back, which clears the list.
        super.onRefresh();
        DebugLog.log("onRefresh");
        loadData();
    }


    /**
     * 分页数据请求失败
     */
    @Override protected void onRequestFailed(int returnCode, String description) {
        super.onRequestFailed(returnCode, description);
    }

    /**
     * 网络请求失败
     */
    @Override public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override
    public void onSizeChanged(int PetId,int position) {

        Map<String,String> map=new HashMap<>();
        // Adds 1 so the analytics event carries a 1-based position.
        map.put("position",String.valueOf(position+1));
        MobclickAgent.onEvent(getActivity(),"quanbu_lbdj",map);
        Intent intent =new Intent(context, PetDetailActivity.class);
        intent.putExtra("id",PetId);
        intent.putExtra("position",position);
        // Started through the hosting activity with request code 10, so the result goes to the
        // activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent,10);

    }

    public void loadIfNotLoaded() {
        // loaded stays false until a response succeeds, so calling this again after a failure
        // retries the load.
        if (!loaded) {
            DebugLog.log("Hot  isVisible");
            loadData();
        }
    }


    public void removeItem( int position) {

        // -1 is ignored as "no position", and adapter is null until bindViews has run. Any other
        // out-of-range position throws from ArrayList.remove.
        if (position==-1||adapter==null)
            return;

        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds every row after the removed one so their positions are current. Example: 10
        // items and position 3 leaves 9, giving notifyItemRangeChanged(3, 6).
        adapter.notifyItemRangeChanged(position, items.size() - position);

    }
    public void scrollToTop(){

        // Jumps straight to the first row with no animation.
        recyclerView.scrollToPosition(0);
    }






}
