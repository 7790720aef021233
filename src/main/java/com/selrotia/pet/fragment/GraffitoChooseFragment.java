/*
 * Lets the user pick a chartlet from tabbed graffito groups and passes the choice to a
 * ChartletListener. Groups come from setGraffitos or, when none were given, from the chartlet
 * config request, which also saves the current and previous config update times. Each group gets a
 * title, a name and a GraffitoFragment whose listener is this fragment, so selections come back
 * through onChartletSelected. There they are logged under the current tab's group name and passed
 * on to the outer listener.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TabPagerAdapter;
import com.selrotia.pet.callback.ChartletListener;
import com.selrotia.pet.customview.CustomViewPager;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.model.Chartlet;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraffitoChooseFragment extends BaseFragment implements ChartletListener{

    private static final String TAG = "GraffitoChooseFragment";
    private static final int COUNT_FIVE = 5;
    private static final int COUNT_FOUR = 4;
    private static final int COUNT_THREE = 3;
    private static final int COUNT_TWO = 2;
    private static final int COUNT_ONE =1;
    private static final int COUNT_ZERO =0;
    ChartletListener listener;
    CustomViewPager viewPager;
    TabPageIndicator tabIndicator;
    LoadingDialog loadingDialog;
    /**
     * Updated by the page listener and used only to name the analytics event for a selection.
     */
    private int currentPosition=0;
    /**
     * titles, names and graffitos are filled in the same order, so index i in each refers to the
     * same group; the fragment map is keyed by the group description.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> names=new ArrayList<>();
    private Map<String, Fragment> fragmentsByTitle=new HashMap<>();
    private ArrayList<Graffito> graffitos = new ArrayList<>();

    public static GraffitoChooseFragment newInstance(){
        GraffitoChooseFragment fragment=new GraffitoChooseFragment();
        return fragment;
    }
    /**
     * A null or empty list calls showSorry and keeps the current list; to skip the network load,
     * this must be called before bindViews runs.
     */
    public void setGraffitos(ArrayList<Graffito> graffitos){
        if (graffitos==null || graffitos.size()==0){
            showSorry();
        }else {
            this.graffitos=graffitos;
        }
    }


    @Override
    protected void retryLoad() {
        super.retryLoad();
        // The dialog exists only when bindViews took the network path, hence the null check.
        if (loadingDialog!=null){
            loadingDialog.show();
        }
        requestJson("http://api.app.example/v2/chartletconfig",null,TAG);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        super.onErrorResponse(error);
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
        try {
            // The config update time is stored in preferences: on the first run both keys get the
            // server value; with "A" stored and "B" received, the last-update key becomes "A" and
            // the current one "B"; an equal value changes nothing.
            String newUpdateTime=response.getJSONObject("chartlet").getString("update_time");
            String currentUpdateTime;
            // The application context is used for the preference reads and writes.
            context= AppController.getInstance().getApplicationContext();
            currentUpdateTime= PrefsUtil.getString(context,"graffito_update_time");
            if (TextUtils.isEmpty(currentUpdateTime)){
                PrefsUtil.putString(context,"graffito_update_time",newUpdateTime);
                PrefsUtil.putString(context,"graffito_last_update_time",newUpdateTime);
            }else {
                if (!currentUpdateTime.equals(newUpdateTime)){
                    PrefsUtil.putString(context,"graffito_last_update_time",currentUpdateTime);
                    PrefsUtil.putString(context,"graffito_update_time",newUpdateTime);
                }
            }
            JSONArray array_group_list=response.getJSONObject("chartlet").getJSONArray("group_list");
            // The list is cleared and refilled only with groups of type 1 whose is_hidden is 0.
            graffitos.clear();
            for (int i=0;i<array_group_list.length();i++){
                Graffito graffito= gson.fromJson(array_group_list.get(i).toString(), Graffito.class);
                if (graffito.getType()==1 && graffito.getIs_hidden()==0) {
                    graffitos.add(graffito);
                }
            }
            // Titles, names and pages are appended in the order of the filtered groups.
            for (int i=0;i<graffitos.size();i++){
                titles.add(graffitos.get(i).getDescription());
                names.add(graffitos.get(i).getName());
                GraffitoFragment graffitoFragment=GraffitoFragment.newInstance();
                graffitoFragment.setListener(this);
                fragmentsByTitle.put(graffitos.get(i).getDescription(),graffitoFragment);
            }
            // The pager and indicator are shown only when at least one group passes the filter.
            if (graffitos.size()>0) {
                viewPager.setVisibility(View.VISIBLE);
                tabIndicator.setVisibility(View.VISIBLE);
                TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragmentsByTitle);
                viewPager.setAdapter(pagerAdapter);
                tabIndicator.setViewPager(viewPager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChartletListener listener){
        this.listener=listener;
    }
    public boolean hasListener(){
        return listener!=null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_grafftio_choose);
        // An empty titles list is the sign that the pages were not built yet, so a repeated
        // prepareView on the same instance does not add them twice.
        if (titles.size()==0) {
            for (int i = 0; i < graffitos.size(); i++) {
                titles.add(graffitos.get(i).getDescription());
                names.add(graffitos.get(i).getName());
                GraffitoFragment graffitoFragment = GraffitoFragment.newInstance();
                graffitoFragment.setListener(this);
                fragmentsByTitle.put(graffitos.get(i).getDescription(), graffitoFragment);
            }
        }
    }
    @Override
    protected void bindViews() {
        super.bindViews();
        viewPager = (CustomViewPager) findView(R.id.fragment_tabmain_viewPager);
        tabIndicator = (TabPageIndicator) findView(R.id.fragment_tabmain_indicator);
        // With groups already supplied, the pager is built here; otherwise a loading dialog is
        // shown and the config request is sent, and onDataReceived builds the pager.
        if (graffitos.size()>0) {
            viewPager.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(4);
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragmentsByTitle);
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager);
        }else {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            requestJson("http://api.app.example/v2/chartletconfig",null,TAG);
        }
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected position is kept, for use in onChartletSelected.
                currentPosition=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((ImageView)findView(R.id.iv_topback)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_topback:
                // The back icon notifies the outer listener through onRefresh, if one is set.
                if (listener!=null){
                    listener.onRefresh();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onChartletSelected(Chartlet chartlet) {
        // The event id is "chartlet_" followed by the current group's name; positions beyond the
        // names list send no event.
        if (currentPosition<names.size()) {
            String name="chartlet_"+names.get(currentPosition);
            MobclickAgent.onEvent(getActivity(),name);
        }
        // The selection is forwarded unchanged, so setListener must have been called first;
        // hasListener lets callers check.
        listener.onChartletSelected(chartlet);
    }

    @Override
    public void onChartletUpdated(Chartlet chartlet, String uri) {

    }
}
