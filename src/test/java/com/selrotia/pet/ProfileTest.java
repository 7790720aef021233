/*
 * Tests the profile screen UserInfoActivity and the screens it leads to (albums, full-screen
 * avatar, user lists, settings) with Robolectric against the store-backed server from ApiTestBase.
 * Most tests seed the store or sign in, then open a profile through visit, which calls
 * AppUtil.goToUserInfo and builds the activity from the intent that call started. Screens opened
 * by clicks are built by hand from the next started intent on the shadow, so clicks and
 * getNextStartedActivity calls must stay paired in order. Assertions compare view text with
 * store().count and store().first lookups on tables such as marks, albums and album_images.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import apiserver.Store.Rec;
import com.selrotia.pet.activity.AlbumActivity;
import com.selrotia.pet.activity.ImageActivity;
import com.selrotia.pet.activity.SettingActivity;
import com.selrotia.pet.activity.UserInfoActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's profile, albums and user lists, through the screens against the API replacement. */
@Config(qualifiers = "w360dp-h640dp")
public class ProfileTest extends ApiTestBase {
    @Test
    public void followFromVisitedProfileChangesCounts() throws Exception {
        signIn(3);
        Activity profile = visit("2");
        // Before the follow, user 2 has one fan.
        assertEquals("1", text(profile, R.id.tv_fans_num));
        profile.findViewById(R.id.iv_follow).performClick();
        waitFor(() -> store().count("marks", "kind", "follow", "user_id", 3, "target_id", 2) == 1);
        // Fresh visits load the counts again: user 2 now has 2 fans, and user 3 follows 1 user.
        assertEquals("2", text(visit("2"), R.id.tv_fans_num));
        assertEquals("1", text(visit("3"), R.id.tv_follow_num));
        profile.findViewById(R.id.iv_follow).performClick(); // now unfollows
        waitFor(() -> store().count("marks", "kind", "follow", "user_id", 3, "target_id", 2) == 0);
    }

    @Test
    public void albumCreatedGivenPhotoAndRenamed() throws Exception {
        signIn(1);
        // The cast is needed because the album dialog and the tab fragments are reached through
        // the support fragment manager.
        FragmentActivity profile = (FragmentActivity) visit("1");
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.pager);
        // Tab 2 is the album list; idling the looper lets the ViewPager create and lay out that
        // page before its list is read.
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView albums = (RecyclerView) tabs.getChildAt(2).findViewById(R.id.rec_list);
        albums.getLayoutManager().findViewByPosition(3).performClick(); // after the header and two albums: "add"
        shadowOf(Looper.getMainLooper()).idle();
        // The add dialog is a DialogFragment tagged "album", and its view exists only after the
        // looper has run the fragment transaction.
        View add = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("album")).getView();
        ((TextView) add.findViewById(R.id.id_edit_input)).setText("春游");
        add.findViewById(R.id.id_add_sure).performClick();
        // Position 1 is the first row after the header, so the new album is listed first.
        waitFor(() -> "春游".contentEquals(((TextView) albums.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_pet_nick)).getText()));
        Rec album = store().first("albums", "user_id", 1);
        // The name check shows that store().first for user 1's albums returns the newly created
        // album.
        assertEquals("春游", album.get("name"));

        albums.getLayoutManager().findViewByPosition(1).performClick();
        // The album click started AlbumActivity; its intent is taken from the profile's shadow and
        // the activity is built here.
        Intent open = shadowOf(profile).getNextStartedActivity();
        AlbumActivity page = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        // A new album has no photos, so its empty tip shows, and the tip's upload link leads to
        // the picker.
        waitFor(() -> page.findViewById(R.id.ll_empty_tip).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.tv_tip_upload).performClick();
        // pickPicture answers the page's pick request with picture 0.
        pickPicture(page, 0);
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.rec_list);
        waitFor(() -> photos.getChildCount() == 1);
        // Exactly one image record is tied to the new album's id.
        assertEquals(1, store().count("album_images", "album_id", album.id()));
        assertFalse(server.plainRequests.contains("/v2/albumimagelist") || server.plainRequests.contains("/v2/albumimageadd")); // the session goes over https
        ImageView cover = (ImageView) albums.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_cover);
        // The cover on the profile's album tab changes without reopening the profile.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable); // the photo became the album's cover

        page.findViewById(R.id.iv_topright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog on AlbumActivity is tagged "add", not "album" as on the profile.
        View edit = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("add")).getView();
        ((TextView) edit.findViewById(R.id.id_edit_input)).setText("夏游");
        edit.findViewById(R.id.id_rl_save).performClick();
        waitFor(() -> "夏游".contentEquals(((TextView) albums.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_pet_nick)).getText()));
        // The Rec fetched before the rename is read again, so the new name is visible through that
        // same record.
        assertEquals("夏游", album.get("name"));
        // The cover now points to an uploaded file under the image host's files path.
        assertTrue(album.str("cover").startsWith("http://img.example/files/u"));
    }

    @Test
    public void fansListPagesInAndFollowsFromIt() throws Exception {
        // Twenty extra fans, each with its own token, follow user 1; with the seeded data this
        // makes the 22 fans counted below, more than one page.
        for (int i = 0; i < 20; i++) {
            Rec fan = store().add("users", "nick", "粉丝" + i, "token", "t" + i);
            store().add("marks", "kind", "follow", "user_id", fan.id(), "target_id", 1);
        }
        signIn(1);
        Activity profile = visit("1");
        profile.findViewById(R.id.iv_setting).performClick();
        // The settings icon on one's own profile starts SettingActivity; only the started intent's
        // class is checked.
        assertEquals(SettingActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.rel_fans).performClick();
        UserListActivity fans = Robolectric.buildActivity(UserListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.rec_list);
        // 21 rows are a first page of 20 fans plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Scrolling to the footer asks for the second page, which holds the remaining 2 fans.
        list.scrollToPosition(20);
        waitFor(() -> list.getAdapter().getItemCount() == 23); // 22 fans and the footer
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView follow = (TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_follow_status);
        // "加关注" shows because user 1 does not yet follow this fan; after the click both follow
        // each other, so the row reads "互相关注".
        assertEquals("加关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "互相关注".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_follow_status)).getText()));
        // The new mark points at the id of store().first("users"), the fan shown in row 0.
        assertEquals(1, store().count("marks", "kind", "follow", "user_id", 1, "target_id", store().first("users").id()));
    }

    @Test
    public void avatarSavedByVisitorAndChangedByOwner() throws Exception {
        signIn(3);
        Activity other = visit("2");
        other.findViewById(R.id.header_logo).performClick();
        // A visitor's tap on the avatar starts ImageActivity with the picture.
        Activity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        ImageView photo = (ImageView) image.findViewById(R.id.div_main);
        // Saving needs a loaded bitmap, so the download tap waits until the view holds a
        // BitmapDrawable.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        image.findViewById(R.id.iv_download).performClick();
        waitFor(() -> "成功保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(newestGalleryPicture(image).length > 0); // the gallery's record holds the picture
        // The first insert recorded by the content resolver shadow is the gallery entry made by
        // the save.
        ContentValues saved = shadowOf(image.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The save leaves exactly one file in BitmapUtil's save directory.
        assertEquals(1, new File(BitmapUtil.getSaveDirectory()).list().length);

        other.findViewById(R.id.iv_high).performClick();
        // The iv_high tap is stored as a "sayhi" mark from user 3 to user 2.
        waitFor(() -> store().count("marks", "kind", "sayhi", "user_id", 3, "target_id", 2) == 1);
        signIn(1);
        Activity mine = visit("1");
        mine.findViewById(R.id.header_logo).performClick();
        // On one's own profile the same avatar tap leads to picking a picture, which pickPicture
        // answers; the new avatar then points to an uploaded file.
        pickPicture(mine, 0);
        waitFor(() -> store().get("users", 1).str("avatar").startsWith("http://img.example/files/u"));
    }

    /** A picture that has not loaded has nothing to save: its download button stays usable. */
    @Test
    public void pictureNotLoadedSavesNothing() throws Exception {
        Activity image = start(ImageActivity.class, new Intent().putExtra(ImageActivity.IMAGE_URL_EXTRA, apiserver.Store.FILES + "gone.png"));
        // The tap comes right after start, with no wait for the picture to load.
        image.findViewById(R.id.iv_download).performClick();
        assertTrue(image.findViewById(R.id.iv_download).isClickable());
    }

    @Test
    public void profileWithoutUserIdOpens() throws Exception { // a tap on an avatar whose user has no id
        signIn(1);
        // An empty id is passed as an avatar with no user id would pass it.
        AppUtil.goToUserInfo(RuntimeEnvironment.getApplication(), "");
        // Nothing is asserted: the test passes as long as building and setting up the activity
        // throws nothing.
        Robolectric.buildActivity(UserInfoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void ownerGetsAddTileWithTwelvePetsAndAlbums() throws Exception {
        // Ten pets and ten albums are added to what user 1 already has, bringing each list to the
        // 12 that the count below expects.
        for (int i = 0; i < 10; i++) {
            store().add("pets", "user_id", 1, "nick", "宠物" + i);
            store().add("albums", "user_id", 1, "name", "相册" + i, "cover", "");
        }
        signIn(1);
        ViewPager tabs = (ViewPager) visit("1").findViewById(R.id.pager);
        for (int tab = 1; tab <= 2; tab++) {
            RecyclerView list = (RecyclerView) tabs.getChildAt(tab).findViewById(R.id.rec_list);
            // Position 13 is the last row: header at 0, the 12 items at 1 to 12, and the "add"
            // tile at 13.
            list.scrollToPosition(13);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(14, list.getAdapter().getItemCount()); // header, 12 and "add"
            assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(13).findViewById(R.id.fm_add).getVisibility());
        }
    }

    @Test
    public void albumPhotoAddedShowsFirstAndFullScreenSavesAndDeletes() throws Exception {
        signIn(1);
        // Twenty more images, all with the same picture, go into album 1 before the page opens.
        for (int i = 0; i < 20; i++) store().add("album_images", "album_id", 1, "picture", "http://img.example/files/p5.png");
        AlbumActivity page = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("id", "1").putExtra("album_name", "日常").putExtra("target_user_id", "1")).setup().get();
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.rec_list);
        waitFor(() -> photos.getChildCount() > 0);
        photos.scrollToPosition(19);
        // The count of 23 is reached only after scrolling to position 19 loads the second page.
        waitFor(() -> photos.getAdapter().getItemCount() == 23); // two pages
        photos.scrollToPosition(0);
        page.findViewById(R.id.tv_add_album).performClick();
        pickPicture(page, 0);
        // 20 rows after the add means the list was replaced by a fresh first page rather than
        // extended.
        waitFor(() -> photos.getAdapter().getItemCount() == 20); // reloaded from page 1, the new photo first
        // Tapping photo 0, the new one, shows it full screen inside the same activity, with the
        // download and delete controls.
        photos.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_pet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.id_iv_download).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        page.findViewById(R.id.id_iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // 23 records remain, and the first of them is now a p5.png image, so the deleted photo was
        // the one just added.
        waitFor(() -> store().count("album_images", "album_id", 1) == 23);
        assertTrue(store().first("album_images", "album_id", 1).str("picture").endsWith("p5.png")); // the new photo went
    }

    @Test
    public void emptiedListStopsRefreshing() throws Exception {
        signIn(1);
        UserListActivity fans = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("target_id", "3").putExtra("type", 2).putExtra("user_name", "她")).setup().get();
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.rec_list);
        // Two rows are one follower plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // All follow marks toward user 3 are removed, so the refresh comes back empty.
        store().remove("marks", "kind", "follow", "target_id", 3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fans.findViewById(R.id.swipe_container);
        // The spinner is switched on as a pull would switch it on; the final assertion checks that
        // the empty result switches it off.
        swipe.setRefreshing(true);
        fans.onRefresh(); // a pull
        waitFor(() -> fans.findViewById(R.id.frame_empty_tip).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
    }

    /** A user's profile opened as an avatar tap opens it. */
    private Activity visit(String userId) throws Exception {
        AppUtil.goToUserInfo(RuntimeEnvironment.getApplication(), userId);
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The header becoming visible is the sign that the profile has loaded.
        waitFor(() -> profile.findViewById(R.id.header).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
