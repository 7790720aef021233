/*
 * Robolectric tests drive the main screen's home tab on a 360×640 dp screen against a local API
 * server, whose store the tests read, seed and compare with what the cards show. Each test starts
 * MainActivity through feed(), which waits for the recommended feed's first page. tab() switches
 * the indicator and waits until that tab's request reaches the server. page() picks the tab's view
 * out of the pager. Robolectric runs no layout pass here, so layout() measures and lays out the
 * content root by hand, and wait loops call it each round so RecyclerViews bind new items. Started
 * activities are only read back from shadows, never launched.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import apiserver.Store;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.WebActivity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.ShareContent;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's feeds, popular grid and all pets against the API replacement. */
@Config(qualifiers = "w360dp-h640dp")
public class FeedsTest extends ApiTestBase {
    /**
     * Set by feed(). tab(), page() and layout() all read it, so each test must call feed() before
     * them.
     */
    MainActivity main;

    @Test
    public void feedShowsPostsAndALikeRaisesTheCount() throws Exception {
        // Signing in before the feed loads makes the cards load as user 1.
        signIn(1);
        // Child 0 of the feed is its header (the last-page test counts 16 posts, header and
        // footer), so child 1 is the newest post, 16.
        View card = feed().getChildAt(1);
        assertEquals("第16张照片", text(card, R.id.word));
        assertEquals("喜欢 3", text(card, R.id.tv_like));
        card.findViewById(R.id.id_ll_like).performClick();
        // The like is answered asynchronously. Waiting on both the store's fourth like mark for
        // post 16 and the label moving from 3 to 4 makes sure neither the request nor the redraw
        // is missed.
        waitFor(() -> store().count("marks", "kind", "like", "target_id", 16) == 4 && text(card, R.id.tv_like).equals("喜欢 4"));
    }

    @Test
    public void aPopularTileOpensItsTarget() throws Exception {
        feed();
        // Tab index 1 is the popular grid. tab() returns only once the /v1/hallhotlist request has
        // reached the server.
        ViewGroup grid = (ViewGroup) tab(1, "/v1/hallhotlist").findViewById(R.id.grid_view);
        // More than four children means the row holding the ad has bound as well.
        waitFor(() -> { layout(); return grid.getChildCount() > 4; });
        grid.findViewById(R.id.pet_left).performClick(); // the most liked post
        // The shadow records the start instead of running the detail screen, so only its intent is
        // checked.
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PetDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(10, post.getIntExtra("id", 0));
        // getChildAt is zero-based, so index 3 is the fourth tile, where the ad sits.
        grid.getChildAt(3).findViewById(R.id.pet_icon).performClick(); // the ad, at its location 4
        // The ad's page is started from the application context, not the activity, so its intent
        // is read from the application's shadow.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example/ad", web.getStringExtra("url"));
    }

    @Test
    public void allPetsAppendTheSecondPage() throws Exception {
        feed();
        // Tab index 5 is the all-pets grid, a RecyclerView.
        RecyclerView grid = tab(5, "/v1/hallalllist").findViewById(R.id.rec_list);
        // Sixteen items is the whole first page.
        waitFor(() -> { layout(); return grid.getAdapter().getItemCount() == 16; });
        grid.scrollBy(0, 5000);
        // Each round lays out and scrolls again, because a bind can change the scroll range.
        // Seventeen items means the second page appended one post.
        waitFor(() -> { layout(); grid.scrollBy(0, 5000); return grid.getAdapter().getItemCount() == 17; });
        // Adapter position 15 is the last tile of the first page. It is post 1, and its intent
        // carries that position so the detail screen can answer with it.
        View last = grid.findViewHolderForAdapterPosition(15).itemView;
        last.findViewById(R.id.pet_icon).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(1, post.getIntExtra("id", 0));
        assertEquals(15, post.getIntExtra("position", -1));
    }

    @Test
    public void secondLikeAndPraiseAnswered20005LeaveTheCardAsTheReplacementCounts() throws Exception {
        // The second like is answered with error 20005, as the test name says.
        signIn(1);
        View card = feed().getChildAt(1);
        card.findViewById(R.id.id_ll_like).performClick();
        card.findViewById(R.id.id_ll_like).performClick();
        // Both like requests must reach the server and the error's toast must show before the card
        // is checked.
        waitFor(() -> server.requests.stream().filter(s -> s.startsWith("/v1/fnpetalbumlike")).count() == 2 && toast().equals("已经喜欢过了"));
        // The refused like adds no mark, so the count stays at 4.
        assertEquals(4, store().count("marks", "kind", "like", "target_id", 16));
        // The label is not raised again for the refused like.
        assertEquals("喜欢 4", text(card, R.id.tv_like));
        store().add("marks", "kind", "graffito_top", "user_id", 1, "target_id", 4); // praised elsewhere since the card loaded
        card.findViewById(R.id.iv_praise).performClick();
        waitFor(() -> toast().equals("已经赞过"));
        // The refused praise leaves the shown praise count unchanged at 1.
        assertEquals("1", text(card, R.id.tv_gra_praise));
    }

    @Test
    public void graffitiPageInAndPraiseAndReportActOnTheShownOne() throws Exception {
        // User 2 has not yet praised the graffito that the card ends up showing.
        signIn(2);
        RecyclerView list = feed();
        View card = list.getChildAt(1);
        RecyclerView pager = card.findViewById(R.id.rvp_show);
        pager.smoothScrollToPosition(2); // the last of the first graffiti page
        // Lets the smooth scroll settle before the swipe.
        idle();
        // Swiping past the last loaded graffito makes the card ask for the next graffiti page.
        drag(pager);
        // Four items means one graffito was appended to the first page's three.
        waitFor(() -> pager.getAdapter().getItemCount() == 4);
        idle();
        // The second swipe moves onto the appended item.
        drag(pager);
        idle();
        assertEquals("4", text(card, R.id.tv_cur)); // graffito 1, the oldest
        assertFalse(server.plainRequests.contains("/v1/hallgraffitolist")); // the session goes over https
        // Binding another card must not change which graffito the praise and the reports target.
        list.scrollBy(0, 200); // the next card binds
        idle();
        card.findViewById(R.id.iv_praise).performClick();
        waitFor(() -> store().first("marks", "kind", "graffito_top", "user_id", 2) != null);
        // The praise targets graffito 1, the one on show.
        assertEquals(1, store().first("marks", "kind", "graffito_top", "user_id", 2).num("target_id"));
        report(card, R.id.tv_report_graffito);
        report(card, R.id.tv_report_pic);
        // Both reports are sent asynchronously. Waiting for two rows keeps the lookups below from
        // racing them.
        waitFor(() -> store().count("reports") == 2);
        // Each report list has its own first reason, so the two kinds are checked with different
        // reasons.
        assertNotNull(store().first("reports", "kind", "graffito", "target_id", 1, "user_id", 2, "reason", "内容不雅"));
        assertNotNull(store().first("reports", "kind", "pet_album", "target_id", 16, "user_id", 2, "reason", "色情低俗"));
    }

    @Test
    public void thePostsDeleteAndTheEditorsResultReachTheFeed() throws Exception {
        signIn(1);
        RecyclerView list = feed();
        // The original-photo button opens the post's detail screen.
        list.getChildAt(1).findViewById(R.id.iv_original).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(16, post.getIntExtra("id", 0));
        // Result code 11 with the post's position is how the detail screen reports a delete, so
        // the feed drops that card.
        shadowOf(main).receiveResult(post, 11, new Intent().putExtra("position", post.getIntExtra("position", -1)));
        layout();
        View card = list.getChildAt(1);
        // Post 15 has moved up into post 16's place.
        assertEquals("第15张照片", text(card, R.id.word));
        // The graffito button opens the editor on the post's picture.
        card.findViewById(R.id.tv_graffito).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(15, editor.getIntExtra("pet_album_id", 0));
        assertEquals(store().get("posts", 15).str("picture"), editor.getStringExtra("picture"));
        // RESULT_OK carrying the position makes the feed open that post's detail screen.
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("position", editor.getIntExtra("position", -1)));
        assertEquals(15, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void theFeedSaysItEndsOnItsLastPage() throws Exception {
        RecyclerView list = feed();
        waitFor(() -> { layout(); list.scrollBy(0, 3000); return list.getAdapter().getItemCount() == 18; }); // 16 posts, header, footer
        // The footer is at adapter position 17. Scrolling to it and laying out makes sure its
        // holder exists.
        list.scrollToPosition(17);
        layout();
        assertEquals("已到底部", text(list.findViewHolderForAdapterPosition(17).itemView, R.id.tv_tip));
    }

    @Test
    public void aVideoPostsSharesLinkThePostAndTheVideo() throws Exception {
        feed();
        // Tab index 2 is the video feed.
        RecyclerView list = tab(2, "/v1/hallvideolist").findViewById(R.id.rec_list);
        waitFor(() -> { layout(); return list.getAdapter().getItemCount() == 4; }); // posts 11 and 5
        Store.Rec post = store().get("posts", 11);
        // QQ gets the share page address with the post's id and type 1.
        assertEquals(store().settings.str("share_url") + "?id=11&type=1", share(list.getChildAt(1), R.id.share_qq).targetUrl);
        ShareContent sina = share(list.getChildAt(1), R.id.share_sina);
        // Sina gets the video file itself as its link, with the post's picture as its image.
        assertEquals(post.str("video"), sina.targetUrl);
        assertEquals(post.str("picture"), sina.image);
    }

    @Test
    public void theAllGridDropsTheTileOfEachDeletedPost() throws Exception {
        feed();
        RecyclerView grid = tab(5, "/v1/hallalllist").findViewById(R.id.rec_list);
        waitFor(() -> { layout(); return grid.getAdapter().getItemCount() == 16; });
        // The tiles shift up after each removal. Post 12 starts at position 4 and moves to 3 once
        // 16 goes.
        for (int place : new int[] {0, 3}) { // the user's posts 16 and 12; their post page answers a delete with 11 and the position
            grid.findViewHolderForAdapterPosition(place).itemView.findViewById(R.id.pet_icon).performClick();
            Intent post = next(main);
            // The result copies back the position that the tile's intent carried.
            shadowOf(main).receiveResult(post, 11, new Intent().putExtra("position", post.getIntExtra("position", -1)));
            layout();
        }
        // With 16 and 12 gone, post 11, first at position 5, now sits at position 3.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pet_icon).performClick();
        assertEquals(11, next(main).getIntExtra("id", 0));
    }

    @Test
    public void signingInOnTheHomeTabReloadsTheFeedAsTheUser() throws Exception {
        RecyclerView list = feed();
        // Loaded without a user, the poster of post 16 is shown as not followed.
        assertEquals("关注她", text(list.getChildAt(1), R.id.add_friend));
        signIn(2); // follows the poster of 16
        // This broadcast makes the home tab reload its feed as the signed-in user.
        main.sendBroadcast(new Intent("com.pet.userlogin.broadcast"));
        // Each round lays out again so the rebound card shows its new label.
        waitFor(() -> { layout(); return text(list.getChildAt(1), R.id.add_friend).equals("已关注"); });
    }

    /** Shares the card from its share sheet to the platform and returns what the platform got. */
    static ShareContent share(View card, int platform) {
        // Opens the card's share sheet, a dialog.
        card.findViewById(R.id.id_ll_shar).performClick();
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        // The newest entry in the recorded shares belongs to this click.
        return UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1);
    }

    /** Reports the card's photo or shown graffito with the first reason from the more menu. */
    void report(View card, int item) throws Exception {
        card.findViewById(R.id.iv_menu_more).performClick();
        // The more menu is a PopupWindow, tracked by the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clearing the dialog record first means the wait below only sees the reasons dialog
        // opened by this click.
        ShadowDialog.reset();
        menu.getContentView().findViewById(item).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The dialog is outside the activity's content root, so layout() never reaches it. Without
        // this measure and layout its list binds no rows and getChildAt(0) is null.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 280, reasons.getMeasuredHeight());
        tap(reasons, reasons.getChildAt(0));
    }

    /** Starts the main screen (home tab, recommended feed) and returns the feed's list once its first page shows. */
    RecyclerView feed() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(0).findViewById(R.id.rec_list);
        waitFor(() -> { layout(); return list.getChildCount() > 1; });
        return list;
    }

    View tab(int index, String request) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(0)).getChildAt(index).performClick();
        // Waits by request prefix, because the recorded requests carry their parameters after the
        // path.
        waitFor(() -> server.requests.stream().anyMatch(s -> s.startsWith(request)));
        return page(index);
    }

    View page(int index) {
        // Assumes the pager keeps every visited page as a child in tab order, so a child index
        // matches the tab index.
        return ((ViewGroup) main.findViewById(R.id.fragment_tabmain_viewPager)).getChildAt(index);
    }

    void layout() {
        View root = main.findViewById(android.R.id.content);
        // The size matches the configured screen, so lists lay out as many rows as on that screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    /** Lets a second pass (scrolls settle; the graffiti auto-play, every 3 s, stays off). */
    void idle() {
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 40 ms move the clock 400 ms in all. That settles scrolls while staying
            // well short of the 3 s auto-play, so the pager never turns by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            layout();
        }
    }

    /** Swipes a pager one page to the left. */
    static void drag(View v) {
        // All events share one down time, so the view treats them as a single gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // Ten moves of 20 px each take x from 300 to 100 over 100 ms, fast and far enough to turn
        // one page.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 20 * i, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static String text(View parent, int id) {
        // Throws if the view has no such child or the child is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
