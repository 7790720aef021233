/*
 * Drives PetDetailActivity through Robolectric against the store-backed server that ApiTestBase
 * provides. Each test signs a user in, opens post 16 the way the feed card does, then acts on the
 * screen with clicks and typed text. It then checks both the rendered rows and the records in
 * store(). The open helper returns only after the list has an adapter and the main looper is idle,
 * so later getChildAt calls see bound rows. Steps that depend on a server reply wait on a waitFor
 * condition rather than a fixed delay.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import apiserver.Store;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.customview.LoginPromptDialog;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A photo post (PetDetailActivity), opened as the feed card opens it, against the API replacement. */
@Config(qualifiers = "w360dp-h1600dp")
public class PostTest extends ApiTestBase {

    /**
     * The "position" extra 2 comes back out on delete: ownerDeletesThePost expects 2 in both the
     * result intent and the delete broadcast.
     */
    private PetDetailActivity open(int postId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetDetailActivity.class).putExtra("id", postId).putExtra("position", 2);
        PetDetailActivity activity = Robolectric.buildActivity(PetDetailActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rec_list);
        // The adapter is set only once the post has loaded, so waiting for it gates the first
        // bind. Idling the main looper afterwards lets the RecyclerView lay out its children
        // before callers read them.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing id, or a view that is not a TextView, fails the test with an exception rather than
     * with an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void postOpensWithCommentsAndTakesANewComment() throws Exception {
        signIn(2);
        PetDetailActivity activity = open(16);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rec_list);
        // Row 0 is the post header with its caption, and row 1 is the newest of the seeded
        // comments.
        assertEquals("第16张照片", text(list.getChildAt(0), R.id.word));
        assertEquals("评论11", text(list.getChildAt(1), R.id.tv_content));

        // The input is reached through the tv_comment inside rel_bottom; text goes into
        // edit_comment_bottom only after that click.
        activity.findViewById(R.id.rel_bottom).findViewById(R.id.tv_comment).performClick();
        ((EditText) activity.findViewById(R.id.edit_comment_bottom)).setText("真可爱");
        activity.findViewById(R.id.btn_send_comment_bottom).performClick();
        // The item count reaching 12 is the signal that the reloaded list includes the new
        // comment.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        // The comment is stored under kind "album" and target 16, and its author must be the
        // signed-in user 2.
        Store.Rec comment = store().first("comments", "kind", "album", "target_id", 16);
        assertEquals("真可爱", comment.str("content"));
        assertEquals(2, comment.num("user_id"));
        // The new comment takes row 1 and pushes the former newest one down to row 2, so the list
        // runs newest first.
        assertEquals("真可爱", text(list.getChildAt(1), R.id.tv_content));
        assertEquals("评论11", text(list.getChildAt(2), R.id.tv_content));
    }

    @Test
    public void reportOfThePhotoReachesTheReplacementWithThePostsId() throws Exception {
        signIn(2);
        RecyclerView list = (RecyclerView) open(16).findViewById(R.id.rec_list);
        list.getChildAt(0).findViewById(R.id.iv_menu_more).performClick();
        // Robolectric keeps the last PopupWindow the application showed, which here is the
        // header's overflow menu opened by iv_menu_more.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_report_pic).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView reasons = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        View second = reasons.getChildAt(1);
        assertEquals("广告骚扰", text(second, R.id.tv_report));
        tap(reasons, second);
        // Reports use kind "pet_album" while comments use "album", so the two store queries cannot
        // be swapped. A count of exactly 1 also rules out a duplicate report.
        waitFor(() -> store().count("reports", "kind", "pet_album", "target_id", 16, "user_id", 2, "reason", "广告骚扰") == 1);
        assertEquals("举报成功", toast());
    }

    @Test
    public void ownerDeletesThePost() throws Exception {
        signIn(1);
        PetDetailActivity activity = open(16);
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the delete so that the single delete broadcast is
        // captured; registering after the click could miss it.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        }, new IntentFilter("com.pet.deletealbum.broadcast"));
        View delete = activity.findViewById(R.id.tv_delete);
        // The delete control shows because the signed-in user 1 owns post 16.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // The activity finishing marks the end of the delete; idling the main looper afterwards
        // delivers the pending broadcast to the receiver.
        waitFor(() -> activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store().get("posts", 16));
        // The result code and the position 2 from the opening intent are what the screen that
        // opened the post receives.
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals(1, broadcasts.size());
        assertEquals(2, broadcasts.get(0).getIntExtra("position", -1));
        assertEquals(16, broadcasts.get(0).getIntExtra("pet_album_id", -1));
    }

    /** The header keeps to the server: an unlike it already had (20005) takes the user off the like row; unfollowing her offers "关注她". */
    @Test
    public void headerFollowsTheServerOnUnlikeAndUnfollow() throws Exception {
        signIn(2);
        View header = ((RecyclerView) open(16).findViewById(R.id.rec_list)).getChildAt(0);
        // Removing the record under the store's lock keeps this edit from interleaving with
        // requests being served meanwhile.
        synchronized (store()) {
            store().remove("marks", "kind", "like", "user_id", 2, "target_id", 16); // unliked elsewhere meanwhile
        }
        // The header was drawn before the removal, so user 2 is still in the like row, found by
        // the tag "2".
        assertNotNull(header.findViewById(R.id.ll_comment_linear).findViewWithTag("2"));
        header.findViewById(R.id.ll_like).performClick();
        waitFor(() -> text(header, R.id.tv_like).equals("喜欢 2"));
        assertNull(header.findViewById(R.id.ll_comment_linear).findViewWithTag("2"));

        header.findViewById(R.id.ll_follow).performClick();
        waitFor(() -> text(header, R.id.add_friend).equals("关注她"));
        assertEquals(0, store().count("marks", "kind", "follow", "user_id", 2, "target_id", 1));
    }

    /** The reply envelope as BaseContainerActivity and AppUtil read it for the post's own requests: data, another code, not JSON, session over. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void envelopeRules() throws Exception {
        // This test runs at 640dp high instead of the class's 1600dp, so the comment list is
        // taller than the screen and scrollBy has room to move.
        signIn(2);
        PetDetailActivity activity = open(16);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rec_list);
        assertEquals("第16张照片", text(list.getChildAt(0), R.id.word));
        // The check that the non-JSON reply was passed on is that store().errors comes to hold
        // this exact body.
        store().overrides.put("/v1/fnpetalbumunlike", "<html>503</html>"); // user 2 likes the post: her tap unlikes it
        list.getChildAt(0).findViewById(R.id.ll_like).performClick();
        waitFor(() -> store().errors.contains("<html>503</html>"));

        store().overrides.put("/v1/hallcommentlist", "{\"code\":20004,\"msg\":\"照片不见了\"}");
        // Scrolling to the end of the list asks for the next page of comments. The override is
        // consumed by that request, so the overrides map becoming empty shows the request was
        // made.
        list.scrollBy(0, 5000);
        waitFor(() -> store().overrides.isEmpty() && toast().equals("照片不见了"));

        // A publish broadcast makes the screen load its detail again, which sends halldetail a
        // second time without reopening the activity.
        Intent republished = new Intent("com.pet.publishgraffito.broadcast");
        store().overrides.put("/v1/halldetail", "<html>502</html>");
        activity.sendBroadcast(republished);
        waitFor(() -> store().errors.contains("<html>502</html>"));
        assertFalse(server.plainRequests.contains("/v1/fnapierroradd")); // the reports carry the session: over https

        store().overrides.put("/v1/halldetail", "{\"code\":202,\"msg\":\"请先登录\"}");
        activity.sendBroadcast(republished);
        // Besides the prompt, the session end shows in AppUtil.isLoggedIn turning false and in the
        // stored "token" preference being emptied.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginPromptDialog);
        assertFalse(AppUtil.isLoggedIn(activity));
        assertEquals("", PrefsUtil.getString(activity, "token"));
    }
}
