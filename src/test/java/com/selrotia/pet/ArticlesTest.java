/*
 * Tests that drive the topic and article screens against the API test server. They cover voting
 * with results, liking and commenting, one tab per article tag, a refused vote, a comment sent
 * while the next comment page loads, and reply versus plain comments. Each test signs a seeded
 * user in, starts screens, and taps or clicks views. It waits until the store or the list's text
 * reaches the expected state, then asserts on both.
 */
package com.selrotia.pet;

import static com.selrotia.pet.TopicsTest.texts;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import apiserver.Store.Rec;
import com.selrotia.pet.activity.*;
import com.selrotia.pet.adapter.TabPagerAdapter;
import com.selrotia.pet.customview.VoteProgressView;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Vote topics and articles. */
@Config(qualifiers = "w360dp-h640dp")
public class ArticlesTest extends ApiTestBase {
    /**
     * Votes on a topic's first option, then comments in the dialog that follows, and checks the
     * stored vote and comment, the participant count and the result bars.
     */
    @Test
    public void voteIsCountedAndResultsShow() throws Exception {
        signIn(1);
        Rec topic = store().where("topics").get(0), option = store().where("topic_options", "topic_id", topic.id()).get(0);
        // With the topic's earlier votes removed, this vote alone makes the chosen option 100% and
        // every other option 0%.
        store().table("votes").removeIf(v -> v.num("topic_id") == topic.id()); // its first vote: the chosen option takes 100%
        // Counted after the removal, so it is 0 and the screen should show 1 participant.
        int votes = store().count("votes", "topic_id", topic.id());
        Activity hot = start(TopicListActivity.class, null);
        RecyclerView topics = list(hot);
        // The tap starts the detail screen; next(hot) gives its intent, and start runs it.
        tap(topics, topics.getChildAt(0));
        Activity a = start(TopicDetailActivity.class, next(hot));
        RecyclerView rows = list(a);
        ViewGroup options = (ViewGroup) rows.getChildAt(1).findViewById(R.id.ll_vote_container);
        // Clicks only the option whose text is the chosen option's name.
        for (int i = 0; i < options.getChildCount(); i++) if (((TextView) options.getChildAt(i)).getText().equals(option.str("name"))) options.getChildAt(i).performClick();
        waitFor(() -> store().first("votes", "topic_id", topic.id(), "user_id", 1) != null);
        assertEquals(option.id(), store().first("votes", "topic_id", topic.id(), "user_id", 1).num("option_id"));
        // A dialog shown after the vote is taken as the comment input.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.edit_comment)).setText("我选这个");
        comment.findViewById(R.id.tv_publish).performClick();
        // The row shows the option as "#name" in front of the comment text.
        waitFor(() -> !comment.isShowing() && texts(rows).contains("#" + option.str("name") + " 我选这个|"));
        assertEquals("我选这个", store().where("comments", "kind", "topic", "target_id", topic.id()).get(0).str("content"));
        assertTrue(texts(rows).contains((votes + 1) + "人参与了投票"));
        // Looked up again by adapter position, since the row is rebound with the results.
        ViewGroup results = (ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_vote_container);
        assertEquals(store().count("topic_options", "topic_id", topic.id()), results.getChildCount());
        // VoteProgressView's percent and description are private, so reflection reads them.
        Field percent = VoteProgressView.class.getDeclaredField("percent"), name = VoteProgressView.class.getDeclaredField("description");
        percent.setAccessible(true);
        name.setAccessible(true);
        for (int i = 0; i < results.getChildCount(); i++) assertEquals(option.str("name").equals(name.get(results.getChildAt(i))) ? 100 : 0, percent.get(results.getChildAt(i)));
    }

    /**
     * Likes and comments on the first recommended article, opened from the article list.
     */
    @Test
    public void articleFromItsTabTakesCommentAndLike() throws Exception {
        signIn(1);
        Rec article = store().where("articles", "is_recommend", 1).get(0);
        // The like count before the click; the button should read one more.
        int likes = store().count("marks", "kind", "article_top", "target_id", article.id());
        Activity tabs = start(ArticleListActivity.class, null);
        RecyclerView list = list(tabs);
        tap(list, list.getChildAt(0));
        Activity a = start(ArticleDetailActivity.class, next(tabs));
        RecyclerView rows = list(a);
        waitFor(() -> texts(rows).startsWith(article.str("title") + "|"));
        // Likes, then opens the bottom comment input used by the next two lines.
        a.findViewById(R.id.tv_praise).performClick();
        a.findViewById(R.id.tv_comment).performClick();
        ((TextView) a.findViewById(R.id.edit_comment_bottom)).setText("学到了");
        a.findViewById(R.id.btn_send_comment_bottom).performClick();
        waitFor(() -> texts(rows).contains("|学到了|") && ((TextView) a.findViewById(R.id.tv_praise)).getText().equals("赞 " + (likes + 1)));
        assertNotNull(store().first("marks", "kind", "article_top", "target_id", article.id(), "user_id", 1));
        assertEquals("学到了", store().where("comments", "kind", "article", "target_id", article.id()).get(0).str("content"));
    }

    /** Each tab after 推荐 lists the articles of the tag_id it sends, and its list ends. */
    @Test
    public void everyTagTabListsItsArticlesToTheEnd() throws Exception {
        ViewPager pager = (ViewPager) start(ArticleListActivity.class, null).findViewById(R.id.fragment_tabmain_viewPager);
        // Tab index equals tag_id. Tab 0 (推荐) is skipped.
        for (int tag = 1; tag < pager.getAdapter().getCount(); tag++) {
            pager.setCurrentItem(tag);
            RecyclerView list = (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getItem(tag).getView().findViewById(R.id.rec_list);
            // Waits for the end-of-list marker, so the whole list has loaded before the first
            // title is checked.
            waitFor(() -> texts(list).endsWith("已到底部|"));
            assertTrue(texts(list).startsWith(store().where("articles", "tag_id", tag).get(0).str("title") + "|"));
        }
    }

    /** A refused vote leaves the options as they were when the row is shown again. */
    @Test
    public void refusedVoteKeepsOptionsOnce() throws Exception {
        signIn(1);
        Activity a = start(TopicDetailActivity.class, new Intent().putExtra("topic_id", "6"));
        RecyclerView rows = list(a);
        waitFor(() -> rows.getChildCount() > 2);
        int shown = store().count("topic_options", "topic_id", 6);
        // The options stay on screen but are gone from the store, so the server refuses the vote.
        store().table("topic_options").removeIf(o -> o.num("topic_id") == 6); // gone meanwhile: the vote is refused
        // The request count before the click; waiting for it to grow shows the vote reached the
        // server.
        int sent = server.requests.size();
        ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ll_vote_container)).getChildAt(0).performClick();
        waitFor(() -> server.requests.size() > sent);
        // Scrolls to the last row and back so that row 1 is bound again from the adapter's data.
        for (int p : new int[] {rows.getAdapter().getItemCount() - 1, 0}) {
            rows.scrollToPosition(p);
            waitFor(() -> rows.findViewHolderForAdapterPosition(p) != null);
        }
        ViewGroup options = (ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_vote_container);
        // The rebound row must show exactly the options it showed before the refusal.
        assertEquals(shown, options.getChildCount());
    }

    /** A comment sent while the next page of comments loads: each reply is read as what it is. */
    @Test
    public void commentSentWhileNextPageLoads() throws Exception {
        signIn(1);
        Activity a = start(TopicDetailActivity.class, new Intent().putExtra("topic_id", "6"));
        RecyclerView rows = list(a);
        waitFor(() -> rows.getChildCount() > 2);
        // The item count before either request is sent.
        int shown = rows.getAdapter().getItemCount();
        a.findViewById(R.id.tv_comment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.edit_comment)).setText("同意");
        // Holding the store's lock keeps the server from answering, so both requests are out
        // before either reply arrives.
        synchronized (store()) { // the replacement answers neither until both are sent
            comment.findViewById(R.id.tv_publish).performClick();
            rows.scrollToPosition(shown - 1);
            // The comment post and the next-page load both use paths starting with
            // /v2/topiccomment.
            waitFor(() -> server.requests.stream().filter(r -> r.startsWith("/v2/topiccomment")).count() == 2);
        }
        // The dialog must close and the list must end two items longer than before.
        waitFor(() -> !comment.isShowing() && rows.getAdapter().getItemCount() == shown + 2);
    }

    /** After a reply, the plain comment button writes a plain comment. */
    @Test
    public void plainCommentAfterReply() throws Exception {
        signIn(1);
        Rec article = store().get("articles", 16);
        Activity a = start(ArticleDetailActivity.class, new Intent().putExtra("article_id", "16"));
        RecyclerView rows = list(a);
        waitFor(() -> rows.getChildCount() > 1);
        // Clicking a comment row's comment area starts a reply to that comment.
        rows.getChildAt(1).findViewById(R.id.ll_comment_linear).performClick();
        send(a, "回复一下");
        a.findViewById(R.id.tv_comment).performClick();
        send(a, "单独评论");
        Rec reply = store().first("comments", "content", "回复一下"), plain = store().first("comments", "content", "单独评论");
        // The reply must point at the article's third stored comment; the plain comment that
        // follows must carry reply_id 0.
        assertEquals(store().where("comments", "kind", "article", "target_id", article.id()).get(2).id(), reply.num("reply_id"));
        assertEquals(0, plain.num("reply_id"));
    }

    /**
     * Types into the bottom input, sends, and waits until the store holds a comment with exactly
     * that text.
     */
    private void send(Activity a, String text) throws Exception {
        ((TextView) a.findViewById(R.id.edit_comment_bottom)).setText(text);
        a.findViewById(R.id.btn_send_comment_bottom).performClick();
        waitFor(() -> store().first("comments", "content", text) != null);
    }

    /**
     * Waits until the list has at least one child before returning it.
     */
    private RecyclerView list(Activity a) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rec_list);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }
}
