/*
 * Shows one tag's chartlets in a four-column grid. loadData requests the chartlet list for the tag
 * id, and onDataReceived appends the parsed items and refreshes the adapter. Loading starts either
 * in prepareView, when the parent flagged the page, or through refreshIfNeeded when the parent
 * pager selects it. A tap records the chartlet id in a saved history, clears its new mark, reports
 * the use to the server and posts a ChartletEvent on EventBus. Requests carry the tag TAG+tagId,
 * so onDestroy cancels only this page's request.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.ChartletAdapter;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ExpressionInnerFragment extends BaseFragment {

    private static final String TAG = "ExpressionInnerFragment";
    RecyclerView recyclerView;
    private long tagId;
    /**
     * Set by the parent through setNeedsRefresh for the first page, so that page loads while its
     * view is prepared.
     */
    private boolean needsRefresh=false;
    private boolean loaded=false;
    ArrayList<Chartlet> chartlets=new ArrayList<>();
    ChartletAdapter adapter;
    /**
     * True until a load has been started; refreshIfNeeded consults it together with the list size.
     */
    private boolean needsLoad=true;

    public static ExpressionInnerFragment newInstance(long tagId,boolean needsRefresh) {
        ExpressionInnerFragment fragment = new ExpressionInnerFragment();
        Bundle args = new Bundle();
        args.putLong("tag_id", tagId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag id is read from the arguments set by newInstance; a missing key yields 0.
        tagId=getArguments().getLong("tag_id");
    }
    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_article_tag);
        // Both flags are cleared after this load, so a later refreshIfNeeded loads again only when
        // the list is still empty.
        if (needsRefresh){
            loadData();
            needsLoad=false;
            needsRefresh=false;
        }
    }

    public void setNeedsRefresh(boolean flag){
        needsRefresh=flag;
    }

    public void refreshIfNeeded(){
        // An empty response leaves the list empty, so the request is repeated each time the page
        // is selected again.
        if (needsLoad || chartlets.size()==0){
            needsLoad=false;
            loadData();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        adapter=new ChartletAdapter(getActivity(),chartlets, 0);
        recyclerView=(RecyclerView)findView(R.id.rec_list);
        // Four cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                DebugLog.log("position is " + position);
                // Taps on positions beyond the current list end are ignored.
                if (chartlets.size() > position) {
                    saveClickHistory(position);
                    // Only the tapped cell is redrawn after its new flag is cleared.
                    chartlets.get(position).setIs_new(0);
                    adapter.notifyItemChanged(position);
                    HashMap<String, String> params=new HashMap<>();
                    // Both ids are sent as decimal strings.
                    params.put("chartlet_id", ""+ chartlets.get(position).getId());
                    params.put("chartlet_tag_id",""+tagId);
                    AppUtil.postWithParams(getActivity(), "http://api.app.example/v2/chartletuse", params);
                    EventBus.getDefault().post(new ChartletEvent(chartlets.get(position)));
                }
            }
        }));
    }
    /**
     * The history is one comma-separated string of ids in preferences: with "5,9" stored, tapping
     * id 12 stores "5,9,12", and tapping 9 leaves it unchanged.
     */
    private void saveClickHistory(int position) {
        String queue = PrefsUtil.getString(AppController.getInstance().getApplicationContext(), "chartlets_click_history");
        if (TextUtils.isEmpty(queue)) {
            queue = "" + chartlets.get(position).getId();
        } else {
            // Whole ids only: 12 is still added when "123" is stored.
            if (!("," + queue + ",").contains("," + chartlets.get(position).getId() + ",")) {
                queue += "," + chartlets.get(position).getId();
            }
        }
        PrefsUtil.putString(AppController.getInstance().getApplicationContext(), "chartlets_click_history", queue);
    }
    @Override
    protected void loadData() {
        super.loadData();
        HashMap<String,String> params=new HashMap<>();
        params.put("chartlet_tag_id",""+tagId);
        // The request tag joins TAG and the tag id, for example "ExpressionInnerFragment7" for tag
        // 7, so that each page cancels only its own request.
        requestJson("http://api.app.example/v2/chartletlist",params,TAG+tagId);
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        try {
            // Each array element is parsed from its string form, marked with type 1 and appended
            // to the existing items, not swapped in for them.
            JSONArray array=response.getJSONArray("chartlet_list");
            for (int i=0;i<array.length();i++){
                Chartlet chartlet=gson.fromJson(array.getString(i), Chartlet.class);
                chartlet.setType(1);
                chartlets.add(chartlet);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by the same tag used in loadData stops a pending response for this page.
        AppController.getInstance().cancelRequests(TAG+tagId);
    }
}
