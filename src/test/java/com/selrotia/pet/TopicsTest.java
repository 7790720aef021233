/*
 * Covers the topic tab in MainActivity and the screens it opens: special-topic lists and pages,
 * photo detail, comment lists and the full-screen photo pager, all run by Robolectric against the
 * store-backed server. openTopicTab finds the TopicFragment's list, and scrollTo brings an adapter
 * position on screen and returns its bound row. texts flattens visible TextViews into one
 * "|"-separated string that most assertions match. Screens opened by clicks are built from the
 * intent next returns for the clicked view's activity, so each click is followed by next before
 * the next click. Expected values are read from the store rather than written in, and some tests
 * prune tables or put overrides on endpoints to force refusals.
 */
package com.selrotia.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import apiserver.Store.Rec;
import com.selrotia.pet.activity.*;
import com.selrotia.pet.fragment.TopicFragment;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The topic tab and what it opens: special topics, their photos and comments. */
@Config(qualifiers = "w360dp-h640dp")
public class TopicsTest extends ApiTestBase {
    @Test
    public void tabShowsTopicsAndOpensOne() throws Exception {
        RecyclerView tab = openTopicTab();
        // The first record in "picks" is the special topic expected in the section rows.
        Rec pick = store().where("picks").get(0);
        assertTrue(texts(scrollTo(tab, 1)).contains(store().where("topics").get(0).str("title")));
        // texts lists children in layout order, so startsWith checks that the section title comes
        // before any topic.
        assertTrue(texts(scrollTo(tab, 1)).startsWith(tab.getContext().getString(R.string.hot_topic) + "|")); // the section keeps its title bar
        // Row 2 shows the first article that has is_recommend 1.
        assertTrue(texts(scrollTo(tab, 2)).contains(store().where("articles", "is_recommend", 1).get(0).str("title")));
        View row = scrollTo(tab, 3);
        assertTrue(texts(row).contains(pick.str("name")));

        row.findViewById(R.id.ll_topic_container).performClick(); // the section's "更多"
        Activity all = start(SpecialTopicListActivity.class, next(tab));
        waitFor(() -> texts(all.findViewById(R.id.rec_list)).contains(pick.str("name")));
        row.findViewById(R.id.ll_item_container).performClick();
        Intent open = next(tab);
        // The topic page is opened with the pick's id in the "id" extra.
        assertEquals(pick.id(), open.getIntExtra("id", 0));
        Activity topic = start(TopicNewActivity.class, open);
        // tv_intro is a single TextView, so texts returns its text followed by one "|".
        waitFor(() -> texts(topic.findViewById(R.id.tv_intro)).equals(pick.str("intro") + "|"));
        scrollTo(tab, 4).findViewById(R.id.ll_item_container).performClick(); // each card opens its own topic
        // Row 4 opens the second pick, not the first.
        assertEquals(store().where("picks").get(1).id(), next(tab).getIntExtra("id", 0));
    }

    @Test
    public void joiningSpecialTopicStoresPhotoAndListsIt() throws Exception {
        signIn(2);
        Activity topic = openSpecialTopic();
        topic.findViewById(R.id.tv_join).performClick();
        // before records the existing count, so the wait below detects an increase whatever the
        // seed holds.
        long pick = store().where("picks").get(0).id(), before = store().count("pick_albums", "pick_id", pick);
        File photo = pickPicture(topic, 0);
        waitFor(() -> store().count("pick_albums", "pick_id", pick) > before);
        Rec added = store().where("pick_albums", "pick_id", pick).get(0);
        String url = added.str("picture");
        assertEquals(2, added.num("user_id"));
        // The store keeps the upload under the last path segment of its URL, and those bytes must
        // equal the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), store().file(url.substring(url.lastIndexOf('/') + 1)));
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.rec_list);
        // frame_praise carries the album id as a String tag; row 0 holding the new id shows the
        // new photo is listed first.
        waitFor(() -> String.valueOf(added.id()).equals(list.getChildAt(0).findViewById(R.id.frame_praise).getTag()));
    }

    @Test
    public void commentWithReplyShowsInListAndIsStored() throws Exception {
        signIn(2);
        Activity topic = openSpecialTopic();
        RecyclerView albums = (RecyclerView) topic.findViewById(R.id.rec_list);
        albums.getChildAt(0).findViewById(R.id.iv_picture).performClick();
        Activity photo = start(TopicPictureDetailActivity.class, next(topic));
        RecyclerView list = (RecyclerView) photo.findViewById(R.id.rec_list);
        waitFor(() -> list.getChildCount() > 1);
        // first is the top comment of the first photo of the first pick, and to is its author's
        // nick.
        Rec first = store().where("comments", "kind", "pick_album", "target_id", store().where("pick_albums", "pick_id", store().where("picks").get(0).id()).get(0).id()).get(0);
        String to = store().get("users", first.get("user_id")).str("nick");
        list.getChildAt(1).findViewById(R.id.ll_comment_linear).performClick(); // reply to the newest comment
        ((TextView) photo.findViewById(R.id.edit_comment_bottom)).setText("同意");
        photo.findViewById(R.id.btn_send_comment_bottom).performClick();
        // The reply is rendered as "回复@" plus the nick, a colon and the text.
        waitFor(() -> texts(list).contains("回复@" + to + ":同意"));
        Rec reply = store().where("comments", "kind", "pick_album").get(0);
        assertEquals("同意", reply.str("content"));
        // The stored reply carries the replied-to comment's id in reply_id.
        assertEquals(first.id(), reply.num("reply_id"));

        photo.findViewById(R.id.tv_comment_num).performClick();
        Activity all = start(CommentListActivity.class, next(photo));
        Rec me = store().get("users", 2);
        // Province and time share one TextView joined by "  |  " in its own text, so only the
        // separators from texts are bare "|" characters.
        waitFor(() -> texts(all.findViewById(R.id.rec_list)).startsWith(me.str("nick") + "|" + me.str("province") + "  |  刚刚|回复@" + to + ":同意|"));
    }

    /** The tab with fewer special topics than it has rows for, and one article. */
    @Test
    public void tabWithFewTopicsAndOneArticle() throws Exception {
        // Only picks with id 5 or more and articles with id 16 or more are kept.
        store().table("picks").removeIf(p -> p.id() < 5);
        store().table("articles").removeIf(a -> a.id() < 16);
        RecyclerView tab = openTopicTab();
        // The last of the six rows, at position 5, is the end footer checked below, and position 2
        // holds the one article left.
        assertEquals(3 + 2 + 1, tab.getAdapter().getItemCount());
        assertTrue(texts(scrollTo(tab, 2)).contains(store().get("articles", 16).str("title")));
        assertEquals("已到底部|", texts(scrollTo(tab, 5)));
    }

    /** A special topic whose page failed to load has nothing to share yet. */
    @Test
    public void topicThatFailedToLoadSharesNothing() throws Exception {
        store().overrides.put("/v2/pickdetail", "{\"code\":20004,\"msg\":\"稍后再试\"}");
        Activity topic = start(TopicNewActivity.class, new Intent().putExtra("id", 1));
        // The override is consumed by the detail request, so the map emptying shows the refusal
        // arrived before share is tapped.
        waitFor(() -> store().overrides.isEmpty());
        topic.findViewById(R.id.tv_share).performClick();
        // No share dialog appears, because there is nothing loaded to share.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A refused second page of all special topics is asked for again on the next scroll. */
    @Test
    public void refusedPageOfSpecialTopicsIsAskedForAgain() throws Exception {
        Activity all = start(SpecialTopicListActivity.class, null);
        RecyclerView list = (RecyclerView) all.findViewById(R.id.rec_list);
        waitFor(() -> list.getChildCount() > 0);
        // rows includes the footer, so rows - 1 is the footer, and binding it asks for the next
        // page.
        int rows = list.getAdapter().getItemCount(); // page 1 and the footer
        store().overrides.put("/v1/picklist", "{\"code\":20004,\"msg\":\"稍后再试\"}");
        scrollTo(list, rows - 1);
        waitFor(() -> toast().equals("稍后再试")); // the refusal has reached the screen
        // Scrolling away and back binds the footer again, which asks for the page again, this time
        // without the override.
        scrollTo(list, 0);
        scrollTo(list, rows - 1);
        // Every pick is now listed, plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == store().count("picks") + 1);
        // Position rows - 1 now holds a pick row, and that row shows the last pick's name.
        assertTrue(texts(scrollTo(list, rows - 1)).contains(store().where("picks").get(store().count("picks") - 1).str("name")));
    }

    /** A failed comment send leaves the send button usable (photo screen and all-comments screen). */
    @Test
    public void failedSendKeepsSendButton() throws Exception {
        signIn(2);
        for (Class<? extends Activity> screen : List.of(TopicPictureDetailActivity.class, CommentListActivity.class)) {
            // Both screens get the same intent, with album 13 under both extra names.
            Activity a = start(screen, new Intent().putExtra("pick_album_id", "13").putExtra("target_id", "13"));
            waitFor(() -> ((RecyclerView) a.findViewById(R.id.rec_list)).getChildCount() > 1);
            Rec album = store().get("pick_albums", 13);
            store().table("pick_albums").remove(album); // gone meanwhile: the send is refused
            ((TextView) a.findViewById(R.id.edit_comment_bottom)).setText("在吗");
            // The request count is noted so that the wait below sees the send request go out.
            int sent = server.requests.size();
            a.findViewById(R.id.btn_send_comment_bottom).performClick();
            waitFor(() -> server.requests.size() > sent);
            waitFor(() -> a.findViewById(R.id.btn_send_comment_bottom).isClickable());
            // The album is put back so that the next screen in the loop loads album 13 normally.
            store().table("pick_albums").add(album);
        }
    }

    /** TopicActivity shares a pick with no photos yet; its photo pager reports a failed save as failed. */
    @Test
    public void pickWithoutPhotosSharesAndFailedSaveSaysSo() throws Exception {
        Activity empty = start(TopicActivity.class, new Intent().putExtra("id", 1));
        // A non-empty title marks the pick as loaded.
        waitFor(() -> ((TextView) empty.findViewById(R.id.tv_title)).getText().length() > 0);
        assertFalse(server.plainRequests.contains("/v2/pickdetail"));
        empty.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent photos = new Intent().putExtra("petlist", new ArrayList<>(List.of(apiserver.Store.FILES + "gone.png"))).putExtra("position", 0);
        Activity pager = start(ViewPagerActivity.class, photos);
        ViewGroup view = (ViewGroup) pager.findViewById(R.id.view_pager);
        ImageView photo = (ImageView) view.getChildAt(0);
        // A bitmap is set by hand so the view has content; the save is still expected to be
        // reported as failed.
        photo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A down event with no up follows; idling the looper for 2 seconds lets the long-press
        // timeout fire.
        photo.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 4, 4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // held: a long press
        ((ViewGroup) shadowOf(pager.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick(); // "保存图片"
        waitFor(() -> toast().equals("图片失败"));
    }

    /** A saved photo is reported saved, from the full-screen pager and from the photo screen. */
    @Test
    public void savedPhotoSaysSo() throws Exception {
        // Same long-press save path as above, but with p1.png, which the store serves, so the save
        // succeeds.
        Activity pager = start(ViewPagerActivity.class, new Intent().putExtra("petlist", new ArrayList<>(List.of(apiserver.Store.FILES + "p1.png"))).putExtra("position", 0));
        View full = ((ViewGroup) pager.findViewById(R.id.view_pager)).getChildAt(0);
        full.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 4, 4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // held: a long press
        ((ViewGroup) shadowOf(pager.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick(); // "保存图片"
        waitFor(() -> toast().equals("保存成功"));
        assertTrue(newestGalleryPicture(pager).length > 0); // the gallery's record holds the picture

        Activity photo = start(TopicPictureDetailActivity.class, new Intent().putExtra("pick_album_id", "13"));
        RecyclerView list = (RecyclerView) photo.findViewById(R.id.rec_list);
        waitFor(() -> list.getChildCount() > 1);
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.iv_picture);
        picture.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // On the photo screen the popup is opened by a direct long click on the picture rather
        // than by touch events.
        picture.performLongClick();
        ((ViewGroup) shadowOf(photo.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        waitFor(() -> toast().equals("成功保存到相册"));
        assertTrue(newestGalleryPicture(photo).length > 0);
    }

    /**
     * Starts MainActivity, switches to the topic tab and returns the TopicFragment's list once it
     * has an adapter and more than two bound children.
     */
    private RecyclerView openTopicTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_topic).performClick();
        waitFor(() -> true);
        TopicFragment topics = null;
        // If the fragment manager holds more than one TopicFragment, the last one found is used.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof TopicFragment) topics = (TopicFragment) f;
        RecyclerView tab = (RecyclerView) topics.getView().findViewById(R.id.rec_list);
        waitFor(() -> tab.getAdapter() != null && tab.getChildCount() > 2);
        return tab;
    }

    private Activity openSpecialTopic() throws Exception {
        RecyclerView tab = openTopicTab();
        scrollTo(tab, 3).findViewById(R.id.ll_item_container).performClick();
        Activity topic = start(TopicNewActivity.class, next(tab));
        waitFor(() -> ((RecyclerView) topic.findViewById(R.id.rec_list)).getChildCount() > 0);
        return topic;
    }

    /**
     * scrollToPosition only asks for a layout; the wait for a view holder at that adapter position
     * makes sure the returned row is bound to that position and not to a recycled one.
     */
    private View scrollTo(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view's context must be the Activity itself; a wrapped context fails the cast.
     */
    static Intent next(View v) {
        return next((Activity) v.getContext());
    }

    /** The visible texts under a view, each followed by "|". */
    static String texts(View v) {
        // Invisible or gone views contribute nothing, nor do any of their children. Every TextView
        // subclass, such as Button or EditText, counts as text, and a TextView's own children are
        // not visited.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
