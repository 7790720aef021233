/*
 * Builds the discovery screen: six list fragments in a view pager with a tab indicator, plus a row
 * of overlapping decorative circles under the title. The title list and the title-to-fragment map
 * are filled in prepareView and handed to TabPagerAdapter. Indices 0 to 5 in both indicator
 * listeners follow the order of tabTitles. Selecting a tab posts a RefreshEvent, logs an analytics
 * event for most tabs and asks that tab to load if it has not already; reselecting a tab scrolls
 * its list to the top. The public methods pass refresh and item-removal requests from outside to
 * the matching child fragment.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TabPagerAdapter;
import com.selrotia.pet.customview.CustomViewPager;
import com.selrotia.pet.event.RefreshEvent;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现
 */
public class TabFindFragment extends BaseFragment {
    public static final String EXTRA_TAB_NAME = "intent_String_tabname";
    public static final String EXTRA_INDEX = "intent_int_index";
    TabRecommendFragment       recommendFragment;
    HotFragment                hotFragment;
    TabRecommendFragment       videoFragment;
    TabRecommendFragment       followFragment;
    AllFragment                allFragment;
    TabRecommendFragment       voiceFragment;

    private LayoutInflater     inflater2;
    private String             tabName;
    private List<String>       tabTitles = new ArrayList<String>();
    /**
     * Keyed by tab title. As a HashMap, its iteration order in onTabsRefresh is not tab order.
     */
    private Map<String, Fragment> tabFragments = new HashMap();
    public static TabFindFragment newInstance() {
        return new TabFindFragment();
    }


    @Override protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_tab_find);
        initTabs();

        tabTitles.add("推荐");
        tabTitles.add("人气");
        tabTitles.add("视频");
        tabTitles.add("语音");
        tabTitles.add("关注");
        tabTitles.add("全部");


        // The newInstance arguments are not tab positions: the video tab (index 2) gets 3, and the
        // voice tab (index 3) gets 2.
        recommendFragment=TabRecommendFragment.newInstance(0);
        recommendFragment.setRefreshSelf();
        videoFragment=TabRecommendFragment.newInstance(3);
        followFragment=TabRecommendFragment.newInstance(1);
        voiceFragment=TabRecommendFragment.newInstance(2);
        hotFragment = HotFragment.setupRefresh();
        allFragment=AllFragment.newInstance();
        tabFragments.put("推荐", recommendFragment);
        tabFragments.put("人气", hotFragment);
        tabFragments.put("视频",videoFragment);
        tabFragments.put("语音",voiceFragment);
        tabFragments.put("关注",followFragment);
        tabFragments.put("全部",allFragment);


        // Centres the indicator container horizontally at its wrapped size.
        LinearLayout titleViewPageIndicator= (LinearLayout) findView(R.id.id_title_viewpageindicator);
        FrameLayout.LayoutParams params=new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER_HORIZONTAL;
        titleViewPageIndicator.setLayoutParams(params);

        CustomViewPager viewPager = (CustomViewPager) findView(R.id.fragment_tabmain_viewPager);
        viewPager.setPagingEnabled(false);
        TabPageIndicator indicator = (TabPageIndicator) findView(R.id.fragment_tabmain_indicator);
        // With six pages, a limit of 5 keeps every tab fragment alive, so item lists, loaded flags
        // and scroll positions survive tab switches.
        viewPager.setOffscreenPageLimit(5);

        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int arg0) {
                DebugLog.log("onPageSelected is "+arg0);

                switch (arg0) {
                    case 0:
                        if (recommendFragment!=null)
                            recommendFragment.scrollToTop();
                        break;
                    case 1:
                        if (hotFragment!=null)
                            hotFragment.scrollToTop();

                        break;
                    case 2:
                        if (videoFragment!=null)
                            videoFragment.scrollToTop();
                        break;
                    case 3:
                        if (voiceFragment!=null)
                            voiceFragment.scrollToTop();
                        break;
                    case 4:
                        if (followFragment!=null)
                            followFragment.scrollToTop();
                        break;
                    case 5:
                        if (allFragment!=null)
                            allFragment.scrollToTop();
                        break;
                    default:
                        break;

                }
            }
        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Posted on every selection, before the per-tab handling below.
                EventBus.getDefault().post(new RefreshEvent());

                onPageChanged(arg0);
                DebugLog.log("onPageSelected is "+arg0);

                switch (arg0) {
                    case 0:
                        MobclickAgent.onEvent(getActivity(),"dt_tj");
                        // The fragments are created earlier in this method, before the adapter is
                        // set, so no null checks are needed in this listener.
                        recommendFragment.reloadIfNotLoaded();

                        break;
                    case 1:

                        MobclickAgent.onEvent(getActivity(),"dt_rq");
                        // The popularity tab only resets its refresh colours and gets no lazy-load
                        // call here.
                        hotFragment.setRefreshColors();
                        break;
                    case 2:

                        videoFragment.reloadIfNotLoaded();
                        break;
                    case 3:
                        MobclickAgent.onEvent(getActivity(),"dt_yy");
                        voiceFragment.reloadIfNotLoaded();
                        break;
                    case 4:
                        MobclickAgent.onEvent(getActivity(),"dt_gz");
                        followFragment.reloadIfNotLoaded();
                        break;
                    case 5:
                        MobclickAgent.onEvent(getActivity(),"dt_qb");
                        allFragment.loadIfNotLoaded();
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        inflater2 = LayoutInflater.from(context);
        // The child fragment manager makes the tab fragments children of this fragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabTitles, tabFragments));
        indicator.setViewPager(viewPager);

        int circleWidth=AppUtil.getConfigValue(23);
        FrameLayout.LayoutParams params2=new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin= AppUtil.dipToPx(context.getResources(),50)-circleWidth/2;
        params2.gravity=Gravity.TOP;
        FrameLayout fm_cicle= (FrameLayout) findView(R.id.fm_circle);
        fm_cicle.setLayoutParams(params2);
        float circle_count=AppController.getInstance().getAppSettings().getScreenWidth();
        // The cast applies to the screen width before the integer division. Each circle advances
        // by circleWidth minus getConfigValue(4), and the extra 1 covers the right edge. Example:
        // width 1080, circleWidth 60, step 50 gives 1080/50 + 1 = 22 circles.
        int count = (int) circle_count/(circleWidth-AppUtil.getConfigValue(4))+1;
        for (int i=0;i<count;i++){
            FrameLayout.LayoutParams params1=new  FrameLayout.LayoutParams(circleWidth, circleWidth);
            View view=new View(context);
            view.setBackgroundResource(R.drawable.title_white_bg);
            // Example with circleWidth 60 and step 50: circle i starts at i*50, so neighbours
            // overlap by 10 px.
            params1.leftMargin= i*circleWidth-AppUtil.getConfigValue(4)*i;
            view.setLayoutParams(params1);
            fm_cicle.addView(view);
        }
    }

    private void initTabs() {
    }
    private void onPageChanged(int index) {
    }
    public void refreshFollow(){
       // Safe to call before prepareView has created the fragments.
       if (followFragment!=null){
            followFragment.onRefresh();
        }

    }

    public void onTabsRefresh() {
        // Every fragment in the map must implement SwipeRefreshLayout.OnRefreshListener, or the
        // cast throws ClassCastException.
        for (Fragment fragment : tabFragments.values()) {
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        }
    }

    public void onTabLoaded(int index, String retList) { }
    public void removeAllItem(int position){

        // AllFragment.removeItem ignores -1 and does nothing before its views are bound.
        allFragment.removeItem(position);
    }
    public void refreshRecommendItem(int position){
        recommendFragment.removeItem(position);

    }
    public void refreshFollowItem(int position){
        followFragment.removeItem(position);

    }
    public void refreshHotItem(int position){
        // The popularity tab handles this through onSelected rather than removeItem.
        hotFragment.onSelected(position);

    }

    /**
     * Activity 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 31, the recommend tab opens the detail of the returned position, or -1
        // when the result has no position extra.
        if (requestCode == 31) {
            if (recommendFragment!=null&&data!=null)
                recommendFragment.openItemDetail(data.getIntExtra("position",-1));
        }
        DebugLog.log("tabFindFragment onActivityResult"+requestCode+","+resultCode);
    }
}
