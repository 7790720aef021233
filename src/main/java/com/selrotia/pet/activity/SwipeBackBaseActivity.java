/*
 * Base activity that takes its swipe-to-close behaviour from the swipe-back library's
 * SwipeBackActivity and calls initLayout once super.onCreate has run.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;

/**
 * 可以滑动关闭的Activity
 *
 */
public class SwipeBackBaseActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {


    }

}
