package com.selrotia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import apiserver.ApiServer;
import apiserver.Store;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app against the API replacement (stubs/apiserver): a fresh
 * server and store per test, and this JVM's http/https routed to it (see ROUTING.md).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected ApiServer server;

    private final List<Activity> alive = new ArrayList<>();

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        server.routeJvm(); // here, not in @BeforeClass: Robolectric resets the TLS defaults per test
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /** Screens a test left open are destroyed: MainActivity's tab fragments are static singletons that the next test's screens reuse. */
    @After
    public void stopApiServer() throws IOException {
        for (int i = alive.size() - 1; i >= 0; i--) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(alive.get(i));
        server.stop();
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { alive.add(activity); }
        @Override public void onActivityDestroyed(Activity activity) { alive.remove(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    }

    /** The replacement's store (seed data plus what the app changed), to set up and assert on. */
    protected Store store() {
        return server.store;
    }

    /** Signs in a user of the store as the app keeps its session (prefs "pet"). */
    protected void signIn(long userId) {
        Store.Rec user = store().get("users", userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("pet", Context.MODE_PRIVATE).edit().putBoolean("is_login", true)
                .putString("user_id", String.valueOf(userId)).putString("token", user.str("token"))
                .putString("user_name", user.str("nick")).putString("user_avatar", user.str("avatar")).commit();
    }

    /** Idles the main looper (where Volley delivers replies) until the condition holds (checked under the store's lock); fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.store) {
                if (condition.getAsBoolean()) return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached within 10 s");
        }
    }
}
