/*
 * Drives EditPhotoActivity against the API replacement `server` and its `store`: stickers are
 * placed from each menu tab, a photo is published with caption, voice and pet, graffiti is saved
 * on an existing post, and the app's video recording flow is run. Each step clicks or touches real
 * views, then uses `waitFor` until the store, the recorded requests (`sent`), the greenDAO session
 * or the view tree shows the result. The store is changed only inside `synchronized (store())`
 * while activities may be running. Helpers at the end find visible views depth first, fake
 * touches, and read the last share from `UMSocialService.SHARED`.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import apiserver.Store;
import apiserver.Store.Rec;
import com.duanqu.qupai.sdk.android.RecordPageActivity;
import com.selrotia.pet.activity.EditPetActivity;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.activity.LoginActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.customview.GraffitoItemView;
import com.selrotia.pet.customview.SingleTouchView;
import com.selrotia.pet.event.PetAddEvent;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.AudioFileUtil;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.ShareUtil;
import com.selrotia.pet.util.VideoPickResult;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.ShareContent;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** The sticker editor, publishing a photo, graffiti on a post and a recorded video, against the API replacement. */
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest extends ApiTestBase {

    /**
     * Covers all four sticker tabs in one editor session, then publishes and checks the stored
     * sticker list.
     */
    @Test
    public void stickersFromEachTabLandOnThePhotoAndReachThePublishStep() throws Exception {
        signIn(1);
        // `crop()` gives a 64×64 red square JPEG and pet "2", the same extras CropActivity hands
        // on.
        EditPhotoActivity a = editor(crop());
        FrameLayout area = (FrameLayout) a.findViewById(R.id.frame_edit_area);
        // The tiles come from the tags the editor saves to greenDAO, so they are not there until
        // the table has rows.
        waitFor(() -> AppController.getDaoSession(a).getTagDao().count() > 0);
        // 闪图: a combination puts its two stickers on
        click(tiles(a).get(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_quick_fm_shar));
        // The area has one child besides the stickers: two stickers make 3. Each later step adds
        // one, until the count reaches 6.
        waitFor(() -> area.getChildCount() == 3);
        // 贴图: a page of the first sticker menu
        click(a.findViewById(R.id.frame_picture));
        click(tiles(a).get(0));
        RecyclerView page = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rec_list);
        waitFor(() -> page.getChildCount() > 0);
        tap(page, page.getChildAt(0));
        waitFor(() -> area.getChildCount() == 4);
        // 系列: the locked series opens its lock dialog, which unlocks through a share
        click(a.findViewById(R.id.frame_series));
        click(tiles(a).get(1));
        RecyclerView series = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.yhy_id_dialog_fragment_menu_recyclerview);
        waitFor(() -> series.getChildCount() > 0);
        tap(series, series.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_white_fm_shar));
        waitFor(() -> area.getChildCount() == 5);
        // The unlock is recorded in the store as a `marks` row for user 1 and target 5.
        assertEquals(1, store().count("marks", "kind", "unlock_tag", "user_id", 1, "target_id", 5));
        // bubble: the font downloads on the first tap and is chosen on the second
        click(a.findViewById(R.id.frame_bubble));
        View font = a.findViewById(R.id.yhy_id_download_view);
        click(font);
        // The first tap only starts the download. Choosing the font waits until its database row
        // is marked downloaded.
        waitFor(() -> Boolean.TRUE.equals(font().getIs_download()));
        click(font);
        click(((ViewGroup) a.findViewById(R.id.ll_bubble)).getChildAt(0));
        waitFor(() -> area.getChildCount() == 6);
        ((EditText) a.findViewById(R.id.edit_bubble_text)).setText("汪汪");
        // the bubble is moved, flipped, turned and scaled; the combination's sticker 6 is removed
        SingleTouchView bubble = (SingleTouchView) area.getChildAt(5);
        // Moves the bubble's centre by 30 dp, from 180 to 210, so the stored `center_x` becomes
        // 210/360 in this 360 dp wide area.
        drag(bubble, 180, 180, 210, 200);
        // Same start and end points make a tap, with no MOVE sent. The handle positions depend on
        // the sticker's drawn bitmap, which is why `drag` waits for it.
        drag(bubble, 294, 116, 294, 116);
        drag(bubble, 294, 284, 330, 284);
        SingleTouchView six = views(area, SingleTouchView.class).stream().filter(v -> v.getmChartletId() == 6).findFirst().get();
        drag(six, 216, 252, 216, 252);
        drag(six, 132, 168, 132, 168);
        // Six children minus the removed sticker 6 leaves 5.
        assertEquals(5, area.getChildCount());

        click(a.findViewById(R.id.tv_confirm));
        // The pet list request shows that the confirm step has reached the publish page.
        waitFor(() -> sent("/v1/photographuserpetlist"));
        click(a.findViewById(R.id.yhy_iv_shar_weixin)); // no share
        click(a.findViewById(R.id.yhy_tv_publish));
        waitFor(a::isFinishing);
        // 17 is the id the replacement gives the newly published post. Its graffiti row holds the
        // stickers in placement order, with the bubble last at index 3.
        List<Map<String, Object>> stickers = (List<Map<String, Object>>) store().first("graffiti", "pet_album_id", 17).get("chartlet_list");
        assertEquals("[1, 1, 10, 101]", stickers.stream().map(s -> s.get("chartlet_id")).toList().toString());
        Map<String, Object> b = stickers.get(3);
        assertEquals("汪汪", b.get("word"));
        assertEquals("1 1", b.get("chartlet_font_id") + " " + b.get("is_turn"));
        assertEquals(210 / 360.0, num(b, "center_x"), 1e-4);
        assertTrue(num(b, "zoom") > 1.2 && num(b, "angle") > 340);
        // `sent` matches whole `name=value` pairs, so `chartlet_id=1` does not match
        // `chartlet_id=10`.
        assertTrue(sent("/v2/chartletcombinationuse", "chartlet_combination_id=1") && sent("/v2/chartletuse", "chartlet_tag_id=1", "chartlet_id=1"));

        // a second open shows the config from the database at once, before the replacement answers with its changed one
        synchronized (store()) {
            // Locked because activities are still running while the store is changed. The new name
            // is set before the second editor opens.
            store().get("combinations", 1).put("name", "新名字");
        }
        EditPhotoActivity again = editor(crop());
        // The old titles prove the second editor draws its tiles from the database before the
        // replacement's answer with "新名字" arrives.
        assertEquals("[生日快乐, 新年好]", titles(tiles(again)));
    }

    @Test
    public void publishedPhotoWithCaptionAndVoiceIsInTheFeed() throws Exception {
        signIn(1);
        // Built first so it receives the post's detail screen start once the editor finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditPhotoActivity a = editor(crop());
        click(a.findViewById(R.id.tv_confirm));
        ((EditText) a.findViewById(R.id.yhy_ed_input)).setText("晒太阳");
        // Robolectric's recorder takes no sound: the microphone's recording is put where it writes
        Files.write(new File(AudioFileUtil.getPath()).toPath(), store().file("voice1.wav"));
        View mic = a.findViewById(R.id.yhy_iv_mic);
        touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
        // Real time passes because the voice length is measured from it: 1100 ms gives the stored
        // `voice_duration` of 1.
        Thread.sleep(1100);
        touch(mic, MotionEvent.ACTION_UP, 1, 1);
        waitFor(() -> a.findViewById(R.id.yhy_rel_record).getVisibility() == View.VISIBLE);
        ViewPager pets = (ViewPager) a.findViewById(R.id.id_rvvp_pet);
        waitFor(() -> pets.getChildCount() == 6); // the default circle, "add", pets 2 and 1, two paddings
        // Child 3 is the pet whose id, 1, the post is asserted to store.
        click(pets.getChildAt(3));
        click(a.findViewById(R.id.rl_is_ban));
        click(a.findViewById(R.id.yhy_iv_shar_xinlang));
        click(a.findViewById(R.id.yhy_tv_publish));
        waitFor(a::isFinishing);
        Rec post = store().get("posts", 17);
        assertEquals("晒太阳 1 1 1", post.str("word") + " " + post.num("pet_id") + " " + post.num("is_ban_graffito") + " " + post.num("voice_duration"));
        // Stored paths are `Store.FILES` followed by a file name, so removing that prefix reads
        // back the uploaded bytes.
        assertTrue(Arrays.equals(store().file("voice1.wav"), store().file(post.str("voice").substring(Store.FILES.length()))));
        assertEquals(SHARE_MEDIA.SINA, shared().platform);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PetDetailActivity.class.getName() + " 17", detail.getComponent().getClassName() + " " + detail.getIntExtra("id", 0));
    }

    /**
     * Graffiti on post 13 is saved once, then edited; the edit must update the same row and add no
     * second row.
     */
    @Test
    public void graffitiOnAPostIsStoredThenEditedAndShared() throws Exception {
        signIn(1);
        String picture = store().get("posts", 13).str("picture");
        // the extras the feed (TabRecommendFragment) gives for "add graffiti"
        Intent fromPost = new Intent().putExtra("pet_album_id", 13).putExtra("picture", picture).putExtra("position", 2);
        EditPhotoActivity a = editor(fromPost);
        waitFor(() -> AppController.getDaoSession(a).getTagDao().count() > 0);
        // Opening with `pet_album_id` puts the editor in add-graffiti mode, shown by its title.
        assertEquals(a.getString(R.string.add_graffito), ((TextView) a.findViewById(R.id.title)).getText());
        click(tiles(a).get(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_quick_fm_shar));
        FrameLayout area = (FrameLayout) a.findViewById(R.id.frame_edit_area);
        waitFor(() -> area.getChildCount() == 3);
        click(a.findViewById(R.id.tv_confirm));
        // The share panel appears only after the graffiti is saved.
        waitFor(() -> a.findViewById(R.id.share_copy) != null);
        Rec g = store().first("graffiti", "pet_album_id", 13, "user_id", 1);
        assertEquals(2, ((List<?>) g.get("chartlet_list")).size());
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.pet.publishgraffito.broadcast".equals(i.getAction())));
        click(a.findViewById(R.id.share_qq));
        // The share link carries the post id, 13, and type 1.
        assertEquals(SHARE_MEDIA.QQ + " http://www.example/share?id=13&type=1", shared().platform + " " + shared().targetUrl);
        click(a.findViewById(R.id.share_copy));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post's picture URL on the clipboard.
        assertEquals(picture, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(a.findViewById(R.id.tv_save_to_gallery));
        waitFor(() -> "保存成功".equals(toast()));

        // opened again, the editor shows the stored stickers; one is moved and saved as an edit
        EditPhotoActivity again = editor(fromPost);
        FrameLayout area2 = (FrameLayout) again.findViewById(R.id.frame_edit_area);
        waitFor(() -> area2.getChildCount() == 3);
        SingleTouchView six = views(area2, SingleTouchView.class).stream().filter(v -> v.getmChartletId() == 6).findFirst().get();
        drag(six, 216, 252, 216, 252);
        // Dragging sticker 6's centre from x 216 to x 180 gives `center_x` = 180/360 = 0.5, which
        // the next wait expects.
        drag(six, 216, 252, 180, 180);
        click(again.findViewById(R.id.tv_confirm));
        // `g` is the row read earlier, so the change shows up in that same stored row.
        waitFor(() -> again.findViewById(R.id.share_copy) != null && Math.abs(num(((List<Map<String, Object>>) g.get("chartlet_list")).stream()
                .filter(c -> num(c, "chartlet_id") == 6).findFirst().get(), "center_x") - 0.5) < 1e-4); // the edit is stored
        // Still one row for the post, so saving again updated the row and added none.
        assertEquals(1, store().count("graffiti", "pet_album_id", 13));
    }

    @Test
    public void recordedVideoIsStoredAndItsPostOpens() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent video = recordVideo(main);
        waitFor(() -> store().get("posts", 17) != null);
        Rec post = store().get("posts", 17);
        // The 6000 ms duration given to the metadata retriever in `recordVideo` is stored as 6.0
        // seconds. Type 2 marks the post as a video.
        assertEquals("2 1 6.0", post.num("type") + " " + post.num("pet_id") + " " + post.get("video_duration"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(new VideoPickResult(video).getVideoPath()).toPath()), store().file(post.str("video").substring(Store.FILES.length()))));
        assertTrue(post.str("picture").startsWith(Store.FILES));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(17, detail.getIntExtra("id", 0));
        Robolectric.buildActivity(PetDetailActivity.class, detail).setup();
        // the post's page loads it and shows its picture
        waitFor(() -> server.requests.contains(post.str("picture").substring(Store.FILES.length() - 7)));
        assertTrue(sent("/v1/halldetail", "pet_album_id=17"));
    }

    @Test
    public void newAccountsVideoGoesToTheDefaultPetItWasMadeWith() throws Exception {
        // Logging in with a new phone number creates the account. The assertions then look up its
        // single pet.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText("13900000009");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AppUtil.isLoggedIn(login));
        recordVideo(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> store().get("posts", 17) != null);
        Rec pet = store().first("pets", "user_id", store().first("users", "phone", "13900000009").id());
        // The post goes to the pet created with the account, and that pet has type 1.
        assertEquals(pet.id() + " 1", store().get("posts", 17).num("pet_id") + " " + pet.num("type"));
    }

    /** Publish menu -> video -> record: the recorder's result handed back to MainActivity, which uploads it. */
    private static Intent recordVideo(MainActivity main) {
        // Returns the recorder's result intent, so callers can compare the uploaded bytes with the
        // recorded file.
        click(main.findViewById(R.id.tab_publish));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.menu_iv_video));
        Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
        // Takes the same start off the plain started-activity queue too, so later
        // `getNextStartedActivity` calls see only newer starts.
        shadowOf(main).getNextStartedActivity(); // the same start, which Robolectric also keeps among the started screens
        Activity recorder = Robolectric.buildActivity(RecordPageActivity.class, record).setup().get();
        // The first visible button on the recording screen finishes the recording and sets the
        // result.
        click(views(recorder.getWindow().getDecorView(), Button.class).get(0));
        Intent video = shadowOf(recorder).getResultIntent();
        // the device's decoder reads the recording's length
        ShadowMediaMetadataRetriever.addMetadata(new VideoPickResult(video).getVideoPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        // Delivers the recorder's own result code and intent to MainActivity under the request
        // intent it started with.
        shadowOf(main).receiveResult(record, shadowOf(recorder).getResultCode(), video);
        return video;
    }

    @Test
    public void lockedCombinationUnlocksWhenWeChatAnswersTheShare() throws Exception {
        signIn(1);
        EditPhotoActivity a = editor(crop());
        waitFor(() -> AppController.getDaoSession(a).getTagDao().count() > 0);
        // Tile 1 of the first tab is a locked combination. Its first button press shares to WeChat
        // Moments instead of applying stickers.
        click(tiles(a).get(1));
        TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_shar_button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_quick_fm_shar));
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared().platform);
        // The button text changes once the share is answered and the unlock is stored.
        waitFor(() -> "立即使用".equals(button.getText().toString()));
        assertEquals(1, store().count("marks", "kind", "unlock_combination", "user_id", 1, "target_id", 2));
        // The unlock also clears `is_lock` on tag 2 of the "闪图" menu in the local database.
        assertEquals(0, (int) AppController.getDaoSession(a).getTagDao().queryBuilder().where(TagDao.Properties.Id.eq(2), TagDao.Properties.Menu_name.eq("闪图")).unique().getIs_lock());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_quick_fm_shar));
        FrameLayout area = (FrameLayout) a.findViewById(R.id.frame_edit_area);
        // The second press applies the now unlocked combination: one sticker plus the extra child
        // make 2.
        waitFor(() -> area.getChildCount() == 2);
    }

    @Test
    public void withoutPetsThePublishStepOffersToAddOneAndAMomentsShareEndsIt() throws Exception {
        signIn(4);
        // User 4 is left with no pets in the store.
        store().table("pets").removeIf(p -> p.num("user_id") == 4); // an account that has lost its default pet
        // Installs a bare package under WeChat's package name, so the app treats WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        Intent extras = crop();
        // With no `pet_id`, the publish step must offer a pet choice.
        extras.removeExtra("pet_id");
        ActivityController<EditPhotoActivity> editor = Robolectric.buildActivity(EditPhotoActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)).setup();
        EditPhotoActivity a = editor.get();
        // The share flow needs these handlers, and this editor is not started from MainActivity.
        ShareUtil.registerSocialHandlers(a); // as MainActivity does at the start
        click(a.findViewById(R.id.tv_confirm));
        ViewPager pets = (ViewPager) a.findViewById(R.id.id_rvvp_pet);
        waitFor(() -> pets.getChildCount() == 4); // the default circle, "add", two paddings
        click(pets.getChildAt(3));
        // Tapping child 3 and then child 1 ends in the add-pet screen, started with `is_add` true.
        click(pets.getChildAt(1));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPetActivity.class.getName() + " true", add.getComponent().getClassName() + " " + add.getBooleanExtra("is_add", false));
        // EditPetActivity covers the editor, stores the pet and announces it
        editor.pause().stop();
        long petId;
        synchronized (store()) {
            petId = store().add("pets", "user_id", 4, "nick", "小白", "type", 2).id();
        }
        // The editor learns of the pet only from this event. Resuming must then show it.
        EventBus.getDefault().post(new PetAddEvent(String.valueOf(petId), "", "小白"));
        editor.start().resume();
        waitFor(() -> pets.getChildCount() == 3); // one pet: two circles and "add"
        click(a.findViewById(R.id.yhy_tv_publish)); // WeChat Moments is the share chosen on a first publish
        waitFor(a::isFinishing);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared().platform);
        // The post uses the new pet's id, even though the intent carried no pet.
        assertEquals(petId, store().get("posts", 17).num("pet_id"));
    }

    @Test
    public void closingTheEditorDeletesItsCropButKeepsAGalleryPicture() throws Exception {
        Intent cropped = crop();
        // A copy outside the crop directory stands in for a picture picked from the gallery.
        File gallery = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/cat.gif");
        gallery.getParentFile().mkdirs();
        Files.copy(new File(cropped.getStringExtra("path")).toPath(), gallery.toPath());
        // Each editor is run through its whole lifecycle up to destroy: first with its own crop,
        // then with the gallery file.
        for (Intent extras : new Intent[] {cropped, new Intent().putExtra("path", gallery.getPath())}) {
            Robolectric.buildActivity(EditPhotoActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)).setup().pause().stop().destroy();
        }
        assertFalse(new File(cropped.getStringExtra("path")).exists());
        assertTrue(gallery.exists());
    }

    @Test
    public void newBadgesAndClickHistoryMatchWholeIds() throws Exception {
        // History "13,9" checks that matching works by whole id: stickers 1, 3 and 9 must not
        // count as matches of 13.
        signIn(1);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "chartlets_click_history", "13,9");
        EditPhotoActivity a = editor(crop());
        waitFor(() -> AppController.getDaoSession(a).getTagDao().count() > 0);
        click(a.findViewById(R.id.frame_picture));
        click(tiles(a).get(0));
        RecyclerView page = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rec_list);
        waitFor(() -> page.getChildCount() == 3);
        // Child 2 is sticker 3. It is new, and "3" inside "13" does not count as clicked.
        assertEquals(View.VISIBLE, page.getChildAt(2).findViewById(R.id.tv_ad_is_new).getVisibility()); // sticker 3 is new and not in "13,9"
        tap(page, page.getChildAt(0));
        // Sticker 1 is added to the history even though "13" contains "1".
        assertEquals("13,9,1", PrefsUtil.getString(a, "chartlets_click_history"));
        click(a.findViewById(R.id.frame_series));
        click(tiles(a).get(0));
        RecyclerView series = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.yhy_id_dialog_fragment_menu_recyclerview);
        waitFor(() -> series.getChildCount() == 2);
        assertEquals(View.GONE, series.getChildAt(1).findViewById(R.id.tv_ad_is_new).getVisibility()); // sticker 9 is new but was clicked
    }

    /** Whether the replacement got a request for the path with these params (each "name=value"). */
    private boolean sent(String path, String... params) {
        // Each request string is the path, a space, then the params. A param must be preceded by
        // `{` or a space and followed by `,` or `}`, so `id=1` matches neither `id=13` nor
        // `pet_id=1`. The param is used as a regular expression as written.
        return server.requests.stream().anyMatch(r -> r.startsWith(path + " ") && Arrays.stream(params).allMatch(p -> r.matches(".*[{ ]" + p + "[,}].*")));
    }

    private EditPhotoActivity editor(Intent extras) {
        // Sets the component on the given intent itself, so the caller's intent now targets the
        // editor.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
    }

    /** The extras CropActivity hands the editor: a square JPEG it wrote and the pet. */
    private static Intent crop() throws Exception {
        // `System.nanoTime()` gives each call its own file name under the app's external `images`
        // directory.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images/" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // `pet_id` is a string extra, and later tests compare it as "2".
        return new Intent().putExtra("path", f.getPath()).putExtra("pet_id", "2");
    }

    private static double num(Map<String, Object> m, String key) {
        // Works whether the stored JSON number is an integer or a double.
        return ((Number) m.get(key)).doubleValue();
    }

    private static ShareContent shared() {
        // The most recent share recorded by the social service, so each check reads only the
        // latest share.
        return UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
    }

    /** The text of the app's one toast (ToastUtil). */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Only the package name is set; that is all `installPackage` is given here.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    private static Font font() {
        // The first font row in greenDAO; the bubble tab downloads this font.
        return AppController.getDaoSession(RuntimeEnvironment.getApplication()).getFontDao().loadAll().get(0);
    }

    private static List<GraffitoItemView> tiles(Activity a) {
        // `views` keeps only shown views, so the list holds just the tiles of the open tab, in
        // layout order.
        return views(a.getWindow().getDecorView(), GraffitoItemView.class);
    }

    private static String titles(List<GraffitoItemView> tiles) {
        List<CharSequence> out = new ArrayList<>();
        for (GraffitoItemView t : tiles) out.add(((TextView) t.findViewById(R.id.tv_graffito_title)).getText());
        return out.toString();
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Pre-order, depth first: a matching parent comes before its children. Hidden views are
        // left out, but their children are still searched and only added if shown.
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private static void click(View v) {
        v.performClick();
        // Runs the work the click posted, such as dialogs and fragment changes, before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on a sticker (once the screen shows its picture), moved and lifted. */
    private void drag(SingleTouchView v, float x, float y, float toX, float toY) throws Exception {
        // Retried by `waitFor` until the sticker's bitmap is loaded, it has been drawn once, and
        // it takes the DOWN event. Without the draw, the handle positions would not be set yet.
        waitFor(() -> {
            if (ReflectionHelpers.getField(v, "imageBitmap") == null) return false; // its size decides where the handles are
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
            return touch(v, MotionEvent.ACTION_DOWN, x, y);
        });
        // Equal start and end points send no MOVE, so the gesture acts as a tap.
        if (toX != x || toY != y) touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean touch(View v, int action, float x, float y) {
        // The down time and event time are the same current uptime. Each call makes a separate
        // event with no link to an earlier DOWN.
        long t = SystemClock.uptimeMillis();
        return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
