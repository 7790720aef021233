/*
 * Subclass of TabPageIndicator from the ViewPagerIndicator library that adds no behavior; both
 * constructors pass straight to the superclass.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TabPageIndicator;

/**
 * 
 * @ClassName: TabIndicatorWrapper
 * @Description: Tab Indicator Wrapper
 *
 */
public class TabIndicatorWrapper extends TabPageIndicator {

	public TabIndicatorWrapper(Context context) {
		super(context);
	}

	public TabIndicatorWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
