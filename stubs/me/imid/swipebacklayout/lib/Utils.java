// Stand-in for SwipeBackLayout's Utils. Window translucency is not switched here: the screen
// underneath is not drawn during the swipe.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {
    public static void convertActivityToTranslucent(Activity activity) {
    }
}
