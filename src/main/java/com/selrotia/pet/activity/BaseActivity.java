/*
 * Turns swipe-to-close off after the base setup, and lets subclasses reveal the back arrow through
 * setupTitle.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.view.View;

/**
 * The container shell of BaseContainerActivity for screens that are not closed by a swipe.
 */
public class BaseActivity extends BaseContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    protected void setupTitle() {
        topBackView.setVisibility(View.VISIBLE);
    }
}
