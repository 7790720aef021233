package com.selrotia.pet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.selrotia.pet.fragment.TabTopicHeaderFragment;
import com.selrotia.pet.model.TopicSlide;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;

/**
 * Supplies one header fragment per TopicSlide to a ViewPager, so the page count equals the number
 * of slides.
 */
public class TopicSlidePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TopicSlide> slides;
    public TopicSlidePagerAdapter(FragmentManager fm,ArrayList<TopicSlide> slides) {
        super(fm);
        this.slides=slides;

    }

    @Override
    public Fragment getItem(int position) {

        DebugLog.log("topic adapter getItem"+position);
        // With no slides, no fragment is created.
        if(slides.size()==0){
            return null;
        }else {
            // The modulo keeps the index within the list. For example, with 3 slides, position 2
            // stays 2.
            return TabTopicHeaderFragment.newInstance(slides.get(position%slides.size()));
        }

    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to recreate all pages whenever the data set changes
        return PagerAdapter.POSITION_NONE;
    }

}
