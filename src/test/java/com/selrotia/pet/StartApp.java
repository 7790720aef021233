/*
 * Walks the app's launch as a user would, once for a first start and once for a later one: each
 * launch intent comes from the package manager, each screen is built from the intent before it,
 * and settle waits for the next screen it starts. When a screen starts nothing, its shown texts
 * are printed after the chain of screen names.
 */
package com.selrotia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test: surefire's name patterns skip it): launches the app
 * from its manifest twice against the API replacement, follows the screens each launch starts
 * and prints the texts the screen reached shows.
 */
public class StartApp extends ApiTestBase {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String launch : new String[] {"first start", "later start"}) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            StringBuilder path = new StringBuilder(launch + ":");
            Activity screen = null;
            while (intent != null) {
                // The class is loaded by the intent's component name, so any activity the launch
                // leads to can be built.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                path.append(' ').append(screen.getClass().getSimpleName());
                intent = settle(screen);
                if (intent != null) path.append(" ->");
            }
            String texts = shownTexts(screen);
            System.out.println(path + "\n  " + (texts.isEmpty() ? "(pictures only, no text)" : texts.trim().replace("\n", " | ")));
        }
    }

    /** Idles for up to 3 s (the replacement answering) and returns the screen the activity starts, if any. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Polls every 20 ms until 3000 ms pass; a screen that starts nothing within that time ends
        // the chain.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    /** The texts of the shown TextViews of the activity's window, one a line. */
    static String shownTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so the walk stops there and skips its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
