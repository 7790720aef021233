/*
 * Adds nothing to the library class. It exposes only the two-argument constructor, which is the
 * one layout inflation uses.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip over a ViewPager: the PagerSlidingTabStrip library's view (setViewPager,
 * setOnPageChangeListener) under the name the screens use.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
