/*
 * Shows the signed-in user's notices in a paged list, and every caller of initRefreshLayout gets
 * one shared fragment instance. bindViews sets the title, attaches a NoticeAdapter over the
 * notices list and asks for the current page. onDataReceived replaces the list on page 1, appends
 * later pages, and marks the end when the last page arrives. A failed load-more moves page back by
 * one, and error 203 shows an empty-state picture. setRefreshColors only sets a flag, so the
 * reload happens at the next onResume.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.MessageAdapter;
import com.selrotia.pet.adapter.NoticeAdapter;
import com.selrotia.pet.model.Message;
import com.selrotia.pet.model.Notice;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends ListRefreshFragment {
    private static final String TAG = "TabAllFragment";
    private ImageView emptyImage;
    private TextView emptyTitle;
    private ArrayList<Message> messages;
    private ArrayList<Notice> notices;
    private MessageAdapter messageAdapter;
    private NoticeAdapter noticeAdapter;
    private TextView emptyHintText;
    private ImageView emptyIcon;
    private TextView emptyTitleText;
    private TextView emptySubtitleText;
    private RecyclerView recyclerView2;
    LinearLayoutManager layoutManager;
    private MessageTab tabType = MessageTab.MSG;
    private int messageCount = 0;
    private int noticeCount = 0;
    /**
     * Set by setRefreshColors and cleared in onResume after the notices are requested again.
     */
    private boolean needsRefresh = false;
    /**
     * Created once when the class loads; initRefreshLayout hands back this same object on every
     * call.
     */
    private static MessageFragment instance = new MessageFragment();

    private enum MessageTab {
        MSG, DYNAMIC
    }

    public static MessageFragment initRefreshLayout() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_message);
    }

    public void setRefreshColors() {
        needsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload asks for whatever page is current; it does not reset page to 1.
        if (needsRefresh) {
            loadNotices();
            needsRefresh = false;
        }
    }

    protected void onFirstShow() {
    }


    protected void loadNotices() {
        // User parameters from AppUtil.getUserParams go with each request, with the current page
        // added; the request is tagged with TAG so onDestroy can cancel it.
        HashMap<String, String> params = AppUtil.getUserParams(context);
        params.put("page", page + "");
        requestJson("http://api.sample.example/v1/usercenternoticelist", params, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending notice requests tagged with TAG are cancelled so that no response arrives
        // after the fragment is destroyed.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        titleText.setText(getString(R.string.title_msg));
        backButton.setVisibility(View.GONE);
        setupList();
        loadNotices();
    }

    private void setupList() {
        notices = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(getActivity(), notices);
        recyclerView.setAdapter(noticeAdapter);
    }


    @Override
    protected void loadData() {
        super.loadData();
        loadNotices();
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        isLoading = false;
        try {
            this.page = response.getJSONObject("page_data").getInt("page");
            this.pageTotal = response.getJSONObject("page_data").getInt("page_total");
            JSONArray array = response.getJSONArray("list");
            if (this.page == 1) {
                this.titleView.setVisibility(View.VISIBLE);
                this.notices.clear();
                this.noticeAdapter.setReachedEnd(false);
                emptyContainer.setVisibility(View.GONE);
            }

            // The size before appending is the start index for notifyItemRangeInserted. For
            // example, with 20 notices and 10 new ones, rows 20 to 29 are announced as inserted.
            int originalCount = notices.size();
            for (int i = 0; i < array.length(); i++) {
                this.notices.add(gson.fromJson(array.getString(i), Notice.class));
            }


            if (this.page == 1) {
                this.noticeAdapter.notifyDataSetChanged();
            } else {
                this.noticeAdapter.notifyItemRangeInserted(originalCount, array.length());
            }

            // The end marker is set only when the page equals the total exactly. A page 1
            // response clears it above.
            if (this.page == this.pageTotal) {
                this.noticeAdapter.setReachedEnd(true);
                // The row at index notices.size(), one past the last notice, is refreshed so the
                // adapter can redraw it as reached-end.
                this.noticeAdapter.notifyItemChanged(this.notices.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // isLoading marks this request as a load-more, so onRequestFailed knows to move page back
        // if it fails.
        isLoading = true;
        loadNotices();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        page = 1;
        loadNotices();
    }

    @Override
    protected void onRequestFailed(int error, String extra) {
        this.hideRefresh();
        // Only a failed load-more moves page back by one, for example from 3 to 2, and never below
        // 1. A failed refresh or first load leaves page as it is.
        if (isLoading && page > 1) page--;
        isLoading = false;
        // Error code 203 sizes and shows the empty-state image and text, centered, using config
        // values 750 by 500 for the container. Any other error hides the empty state.
        if (error == 203) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(500));
            params.gravity = Gravity.CENTER;
            emptyLayout.setLayoutParams(params);
            LinearLayout.LayoutParams emptyTipParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(450));
            emptyTipImage.setLayoutParams(emptyTipParams);
            emptyTipImage.setImageResource(R.drawable.message_empty_pic);
            LinearLayout.LayoutParams emptyTextParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(50));
            emptyTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            emptyTextImage.setLayoutParams(emptyTextParams);
            emptyTextImage.setImageResource(R.drawable.message_empty_text);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The title is hidden on a network error; the next page 1 response makes it visible again.
        this.titleView.setVisibility(View.GONE);
        super.onErrorResponse(volleyError);
    }
}
