package com.selrotia.pet.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager Wrapper
 * 
 */
public class ViewPagerWrapper extends ViewPager {

	/**
	 * Constructor for creating the pager in code.
	 */
	public ViewPagerWrapper(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the pager is inflated from XML.
	 */
	public ViewPagerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
