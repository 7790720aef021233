// Stand-in for SwipeBackLayout's base activity: a FragmentActivity closed by an edge swipe.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Unlike the library's activity, this one offers no getSwipeBackLayout or setSwipeBackEnable, and
 * findViewById skips the helper.
 */
public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackActivityHelper(this);
        helper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate();
    }
}
