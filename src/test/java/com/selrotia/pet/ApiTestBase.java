package com.selrotia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import apiserver.ApiServer;
import apiserver.Store;
import com.selrotia.pet.greendao.DaoSession;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app against the API replacement (stubs/apiserver): a fresh
 * server and store per test, and this JVM's http/https routed to it (ApiServer.routeJvm).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected ApiServer server;

    private final List<Activity> alive = new ArrayList<>();

    @Before
    public void startApiServer() throws Exception {
        freshDatabase();
        server = ApiServer.start(0);
        server.routeJvm(); // here, not in @BeforeClass: Robolectric resets the TLS defaults per test
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * Screens a test left open are closed as the user leaves them (back): MainActivity's tab fragments are static singletons
     * that the next test's screens reuse, so they keep no saved state, and a screen that leaves the event bus in onStop would
     * still take the next test's events.
     */
    @After
    public void stopApiServer() throws IOException {
        for (int i = alive.size() - 1; i >= 0; i--) {
            alive.get(i).finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(alive.get(i));
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(alive.get(i));
        }
        server.stop();
        freshDatabase();
    }

    /** AppController keeps its database session in statics, which outlive a test: each test opens its own app's database. */
    private static void freshDatabase() {
        try {
            for (String name : new String[] {"daoSession", "daoMaster"}) {
                Field field = AppController.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(null) instanceof DaoSession) ((DaoSession) field.get(null)).getDatabase().close();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Sets the screen up and idles the main looper once. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the activity started last. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the app's one shared toast (ToastUtil shows it with its own view), "" when none was shown. */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Answers the picture picker the screen started with a shot (a small JPEG); from 0 the camera, 1 the gallery. */
    static File pickPicture(Activity screen, int from) throws IOException {
        File f = File.createTempFile("pet", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK,
                new Intent().putExtra("from", from).putStringArrayListExtra("select_result", new ArrayList<>(List.of(f.getPath()))));
        return f;
    }

    /** What the newest picture in the gallery holds: Robolectric's MediaStore keeps what the app writes to its records. */
    static byte[] newestGalleryPicture(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor rows = resolver.query(pictures, new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
             InputStream in = resolver.openInputStream(ContentUris.withAppendedId(pictures, rows.moveToFirst() ? rows.getLong(0) : 0))) {
            return in.readAllBytes();
        }
    }

    /** A finger tap on a child of a list (the lists open rows through touch listeners), then an idle main looper. */
    static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
