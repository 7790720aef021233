/*
 * Shows article tabs in a view pager with a tab indicator, one ArticleTagFragment per entry in the
 * article_list_tag string array. titles and the fragments map are filled before the layout is set
 * and handed to TabPagerAdapter in initViews. On each page change, the screen logs an analytics
 * event for the first three positions and asks the selected fragment to set up its refresh layout.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TabPagerAdapter;
import com.selrotia.pet.customview.CustomViewPager;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.fragment.ArticleTagFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleListActivity extends BaseContainerActivity {

    private static final String TAG = "ArticleListActivity";

    CustomViewPager viewPager;
    TabPageIndicator tabIndicator;

    String tags[];

    private List<String> titles = new ArrayList<String>();
    /**
     * Keyed by tag text, so two equal tags in the array would leave a single fragment in the map
     * for both titles.
     */
    private Map<String, Fragment> fragments = new HashMap<String, Fragment>();

    LoadingDialog tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = getResources().getStringArray(R.array.article_list_tag);
        loadFragments();
        setContentView(R.layout.activity_article_list);

    }

    private void loadFragments() {
        for (int i = 0; i < tags.length; i++) {
            titles.add(tags[i]);
            // Each fragment receives its tab index, not its tag text.
            ArticleTagFragment fragment = ArticleTagFragment.newInstance(i);
            fragments.put(tags[i], fragment);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.pet_article);
        hideLoadingFrame();

        viewPager = (CustomViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.fragment_tabmain_indicator);
        viewPager.setVisibility(View.VISIBLE);
        tabIndicator.setVisibility(View.VISIBLE);
        // Keeps up to four pages on each side of the current one alive, so switching between them
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Positions beyond 2 log no event. Every selection, those included, re-runs
                // initRefreshLayout on the fragment found through tags[i].
                if (i == 0) {
                    MobclickAgent.onEvent(ArticleListActivity.this, "ketang_tuijian");
                } else if (i == 1) {
                    MobclickAgent.onEvent(ArticleListActivity.this, "ketang_zhangzhishi");
                } else if (i == 2) {
                    MobclickAgent.onEvent(ArticleListActivity.this, "ketang_xinxianshi");
                }
                ((ArticleTagFragment) fragments.get(tags[i])).initRefreshLayout();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            default:
                break;
        }
    }


}
