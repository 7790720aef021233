/*
 * Robolectric tests cover the start flow (guide on first start, splash afterwards), the main
 * screen's tabs, the version check, the publish menu and the font service, against the same API
 * server as the feed tests. Activities are built through Robolectric. Started activities and
 * services are read from shadows, and services are built and run by hand with the recorded intent.
 * offerVersion edits the version record in the store's settings that the version check reads, so
 * each start sees the change. current() and cover() read the screen's state: the visible fragment
 * and the full-screen overlay.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import apiserver.Store;
import com.duanqu.qupai.sdk.android.RecordPageActivity;
import com.selrotia.pet.activity.CameraActivity;
import com.selrotia.pet.activity.GaussGuideActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.activity.WelcomeActivity;
import com.selrotia.pet.fragment.MessageFragment;
import com.selrotia.pet.fragment.PersonInfoFragment;
import com.selrotia.pet.fragment.TabFindFragment;
import com.selrotia.pet.fragment.TopicFragment;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.service.DownloadAdService;
import com.selrotia.pet.service.DownloadFontService;
import com.selrotia.pet.service.UpdateService;
import com.selrotia.pet.util.PrefsUtil;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start (guide or no-ad splash), the main screen and the launch-ad list. */
public class MainTest extends ApiTestBase {
    /**
     * Preferences are read and written through this context, as the app itself does.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsGuideWhoseLastPageEntersMain() throws Exception {
        // With no "is_has_open" flag saved, the welcome screen finishes at once and hands over to
        // the guide.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        Activity guide = Robolectric.buildActivity(GaussGuideActivity.class, next(welcome)).setup().get();
        View enter = guide.findViewById(R.id.iv_guide_enter);
        ViewPager pager = guide.findViewById(R.id.id_viewpager);
        // Each round checks the button before turning, so it must stay hidden on pages 0 to 2 and
        // show only on page 3.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, enter.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(guide.isFinishing());
        // The guide saves the flag that makes later starts skip it.
        assertTrue(PrefsUtil.getBoolean(app, "is_has_open"));
        MainActivity main = start(MainActivity.class, next(guide));
        assertTrue(current(main) instanceof TabFindFragment);
        String newest = store().get("posts", 16).str("word");
        // The main screen has loaded the feed once the newest post's word shows.
        waitFor(() -> StartApp.shownTexts(main).contains(newest + "\n"));
    }

    /** The guide, recreated (the phone turned), still turns its animated pages to the last one. */
    @Test
    public void recreatedGuideTurnsItsPages() {
        // The rebuilt activity must set its pages up again and still reach the enter button.
        Activity guide = Robolectric.buildActivity(GaussGuideActivity.class).setup().recreate().get();
        ViewPager pager = guide.findViewById(R.id.id_viewpager);
        for (int page = 1; page < 4; page++) pager.setCurrentItem(page);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_guide_enter).getVisibility());
    }

    @Test
    public void laterStartGoesThroughNoAdSplashToMainAndKeepsAdList() throws Exception {
        PrefsUtil.putBoolean(app, "is_has_open", true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen starts the ad download service, which is run by hand below.
        Intent service = shadowOf(welcome).getNextStartedService();
        assertEquals(DownloadAdService.class.getName(), service.getComponent().getClassName());
        waitFor(welcome::isFinishing); // the stand-in answers "no ad"
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());

        // The shadow only records the service start, so the service is built and run here.
        Robolectric.buildService(DownloadAdService.class, service).create().startCommand(0, 1);
        waitFor(() -> !PrefsUtil.getString(app, "ad_list").isEmpty());
        StringBuilder ads = new StringBuilder();
        // The saved list joins each ad's picture, duration and url with spaces, and the ads with
        // commas, in table order.
        for (var ad : store().table("launch_ads")) ads.append(ads.length() > 0 ? "," : "").append(ad.str("picture") + " " + ad.num("duration") + " " + ad.str("url"));
        assertEquals(ads.toString(), PrefsUtil.getString(app, "ad_list"));
    }

    @Test
    public void messagesAndMeAskForSignInUntilSignedIn() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tab_topic);
        // The topic tab counts as loaded once its request reaches the server.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/v1/pick ")));
        assertTrue(current(main) instanceof TopicFragment);
        // Each of these tabs, signed out, shows the sign-in dialog and leaves the topic tab on
        // screen.
        for (int tab : new int[] {R.id.tab_msg, R.id.tab_my, R.id.tab_publish}) {
            click(main, tab);
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "请先登录"
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(current(main) instanceof TopicFragment);
        }

        signIn(1);
        click(main, R.id.tab_msg);
        assertTrue(current(main) instanceof MessageFragment);
        // The messages tab shows the nick of the user linked to notice 11.
        String newestBy = store().get("users", store().get("notices", 11).num("relevance_user_id")).str("nick");
        waitFor(() -> StartApp.shownTexts(main).contains(newestBy + "\n"));
        click(main, R.id.tab_my);
        assertTrue(current(main) instanceof PersonInfoFragment);
        String pet = store().get("pets", 1).str("nick");
        waitFor(() -> StartApp.shownTexts(main).contains(pet + "\n"));
    }

    @Test
    public void newerVersionOffersUpdateWhoseConfirmFetchesIt() throws Exception {
        // Version 2 with is_force 0 is an optional update, shown as a dialog.
        Store.Rec version = offerVersion(2, 0);
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(version.str("description"), ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        // Confirming starts the update service with the version's download address.
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(version.str("download"), intent.getStringExtra("download_url"));

        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        // The service starts the installer from the application context once the file is saved.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // a file address handed to the installer throws since Android 7
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            // The installer's content address must give back the exact bytes the server served.
            assertArrayEquals(store().file("pet-2.apk"), apk.readAllBytes());
        }
    }

    @Test
    public void forcedUpdateAndMaintenanceCoverTheScreenAndOptionalUpdateAsksOnce() throws Exception {
        // A forced update puts up the overlay instead of a dialog.
        offerVersion(2, 1);
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> cover(main) != null);
        assertNull(ShadowDialog.getLatestDialog());
        cover(main).performClick();
        assertEquals(UpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Tapping the overlay starts the download and closes the main screen.
        assertTrue(main.isFinishing());

        offerVersion(2, 0);
        // Maintenance with only an optional version still covers the screen, but starts no
        // download.
        store().settings.put("is_maintenance", 1);
        MainActivity down = start(MainActivity.class, null);
        waitFor(() -> cover(down) != null);
        assertNull(ShadowDialog.getLatestDialog());
        cover(down).performClick();
        assertTrue(down.isFinishing());
        assertNull(shadowOf(down).getNextStartedService());

        store().settings.put("is_maintenance", 0);
        start(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
        ShadowDialog.reset();
        MainActivity later = start(MainActivity.class, null);
        // The fourth version request belongs to this start (after those at 392, 401 and 409). The
        // optional update, declined once, is not offered again.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("/v1/otherversionnewest")).count() == 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(cover(later));
    }

    @Test
    public void publishMenuReachesCameraPickerAndRecorder() throws Exception {
        signIn(1);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tab_publish);
        // The publish tab opens a DialogFragment tagged "menu" that holds the three buttons.
        View menu = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("menu")).getView();
        menu.findViewById(R.id.menu_iv_camera).performClick();
        assertEquals(CameraActivity.class.getName(), next(main).getComponent().getClassName());
        menu.findViewById(R.id.menu_iv_pic).performClick();
        Intent picker = next(main);
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false));
        menu.findViewById(R.id.menu_iv_video).performClick();
        assertEquals(RecordPageActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void fontServiceKeepsFirstBubbleFontOnlyOnceDownloaded() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected wifi network before the main screen decides whether to start the
        // font download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        FontDao fonts = AppController.getDaoSession(app).getFontDao();
        Font cached = new Font(); // as the sticker editor caches the config: not downloaded
        cached.setId(1L);
        cached.setIs_download(false);
        fonts.insert(cached);
        // Breaking the first font's address makes the first attempt fail, so the second start must
        // try again.
        String download = store().get("fonts", 1).str("download");
        store().get("fonts", 1).put("download", download + ".gone");

        // The first attempt fails and the address is restored afterwards. The second attempt finds
        // the row still not downloaded and fetches the file.
        for (int attempt = 0; attempt < 2; attempt++) {
            MainActivity main = start(MainActivity.class, null);
            Intent intent = shadowOf(main).getNextStartedService();
            assertEquals(DownloadFontService.class.getName(), intent.getComponent().getClassName());
            int before = server.requests.size();
            Robolectric.buildService(DownloadFontService.class, intent).create().startCommand(0, 1);
            // Only requests made after this start count, so the first attempt's request cannot
            // satisfy the second wait.
            waitFor(() -> server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.startsWith("/files/font1.ttf")));
            store().get("fonts", 1).put("download", download);
        }
        // The service saves the font's id once the file is stored.
        waitFor(() -> PrefsUtil.getLong(app, "font_id") == 1);
        Font font = fonts.queryBuilder().unique();
        assertTrue(font.getIs_download());
        // The file at the saved path must hold the server's bytes.
        assertArrayEquals(store().file("font1.ttf"), Files.readAllBytes(new File(font.getSd_path()).toPath()));
    }

    private Store.Rec offerVersion(int code, int force) {
        // The record is the store's own instance, so edits reach every later version request.
        Store.Rec version = (Store.Rec) store().settings.get("version");
        version.put("version_code", code);
        version.put("is_force", force);
        return version;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs pending main-looper work so the tab's fragment change or dialog is in place before
        // the test checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment current(FragmentActivity activity) {
        // Returns the first visible fragment, or null if none is visible.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    /** The overlay MainActivity lays over the whole screen for a forced update or maintenance. */
    private static View cover(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        View last = container.getChildAt(container.getChildCount() - 1);
        return last instanceof android.widget.ImageView ? last : null;
    }
}
