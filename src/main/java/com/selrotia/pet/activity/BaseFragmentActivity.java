package com.selrotia.pet.activity;

/**
 * Host for screens made of one fragment: swipe to close and page statistics from SwipeBackActivity.
 */
public class BaseFragmentActivity extends SwipeBackActivity {
}
