/*
 * Full-screen intro pager that shows one image per entry of guideImageIds, with a row of dots
 * marking the current page. Each image is decoded down to the screen size and set as a page
 * background. initPages must run before initDots, because the dot array is sized from the page
 * list. Page changes move the highlighted dot, and the decoded bitmaps are recycled when the
 * activity is destroyed.
 */
package com.selrotia.pet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.GuidePagerAdapter;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {


    /**
     * Empty, so no pages or dots are built, and initDots guards the first highlight against that
     * case.
     */
    private int[] guideImageIds = {};
    private ViewPager viewPager;
    private List<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    private ImageView[] dotViews;
    LinearLayout dotsLayout;
    /**
     * Kept so that onDestroy can recycle every decoded bitmap.
     */
    ArrayList<Bitmap> bitmaps;


    /**
     * Index of the highlighted dot, which selectDot needs in order to clear the old one.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        initPages();
        initDots();
    }

    private void initPages() {
        LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        bitmaps = new ArrayList<>();

        for (int i = 0; i < guideImageIds.length; i++) {
            View pageView =  new View(this);
           // Sampling against the screen width and height keeps large resources from being decoded
           // at full size.
           Bitmap  bitmap = BitmapUtil.decodeSampledResource(this, guideImageIds[i],(int) AppController.getInstance().getAppSettings().getScreenWidth(), (int) AppController.getInstance().getAppSettings().getScreenHeight());
            bitmaps.add(bitmap);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
            pageView.setBackgroundDrawable(bitmapDrawable);
            pageViews.add(pageView);
        }

        pagerAdapter = new GuidePagerAdapter(pageViews, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

    }

    private void initDots() {
        dotsLayout = (LinearLayout) findViewById(R.id.dots_linear);
        // One dot per page, so with no pages the array is empty.
        dotViews = new ImageView[pageViews.size()];
        // All dots share one params object, with sizes and margins taken from
        // AppUtil.getConfigValue.
        LinearLayout.LayoutParams dot_lp = new LinearLayout.LayoutParams(AppUtil.getConfigValue(14), AppUtil.getConfigValue(14));
        dot_lp.leftMargin = AppUtil.getConfigValue(8);
        dot_lp.rightMargin = AppUtil.getConfigValue(8);
        dot_lp.bottomMargin = AppUtil.getConfigValue(50);

        for (int i = 0; i < pageViews.size(); i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setLayoutParams(dot_lp);
            dotViews[i].setImageResource(R.drawable.point_uncover);
            dotsLayout.addView(dotViews[i]);
        }

        currentPage = 0;
        // Keeps an empty page list from indexing dot 0.
        if (dotViews.length > 0) {
            dotViews[currentPage].setImageResource(R.drawable.point_cover);
        }
    }


    private void selectDot(int position) {
        int maxSize = pageViews.size() - 1;
        // Ignores out-of-range positions and a repeat of the current page. For example, moving
        // from page 0 to 2 highlights dot 2, clears dot 0 and stores 2.
        if (position >= 0 && position <= maxSize && currentPage != position) {
            dotViews[position].setImageResource(R.drawable.point_cover);
            dotViews[currentPage].setImageResource(R.drawable.point_uncover);
            currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // The dots row is made visible on any page selection.
        dotsLayout.setVisibility(View.VISIBLE);

        selectDot(arg0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmaps != null){
            for (int i=0;i<bitmaps.size();i++){
                Bitmap bitmap = bitmaps.get(i);
                // Skips bitmaps that are null or already recycled, since recycle cannot be applied
                // twice.
                if (bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
    }
}
