/*
 * Shows a forum topic with its vote options and paged comments in a RecyclerView, and lets the
 * user vote, comment, reply, share and pull to refresh. Every request goes through postRequest
 * under the same tag, and successful replies are handled in onDataReceived, which tells them apart
 * by the key the JSON holds: "topic" for the detail, "comment_id" for a posted comment and "list"
 * for a further comment page. Any other reply is taken as a counted vote. pendingComment carries
 * the chosen option, reply target and text from the action that sets them to the reply that builds
 * the local comment. A vote opens the comment dialog, and closing that dialog updates the vote
 * counts; a login broadcast reloads the page.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TopicDetailAdapter;
import com.selrotia.pet.customview.CommentDialog;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Option;
import com.selrotia.pet.model.TopicComment;
import com.selrotia.pet.model.TopicDetail;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pull-to-refresh gesture reloads the whole detail, and the adapter calls back here for vote
 * taps and comment replies.
 */
public class TopicDetailActivity extends BaseContainerActivity implements SwipeRefreshLayout.OnRefreshListener, TopicDetailAdapter.TopicDetailListener {

    private static final String TAG = TopicDetailActivity.class.getSimpleName();
    /**
     * Page size for the detail request only; loadMoreComments sends its own literal "10", so the
     * two must be kept in step by hand.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Replaced on every showCommentDialog call; a "comment_id" reply clears and dismisses
     * whichever dialog was opened last.
     */
    private CommentDialog commentDialog;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomSwipeRefreshLayout swipeRefresh;
    TopicDetailAdapter adapter;

    /**
     * Created once in onCreate and never replaced, only cleared after a comment reply.
     */
    private TopicComment pendingComment;

    /**
     * Replaced as a whole on each "topic" reply, comment list and page data included; later pages
     * are appended to its comment list.
     */
    TopicDetail topic;

    private String topicId;
    private boolean isReloading = false;
    /**
     * Keeps at most one comment page request in flight; set in onScrolled and cleared by any reply
     * or error.
     */
    protected boolean loadingMore = false;

    private int lastCount;
    int firstVisibleItem;
    int visibleCount;
    int totalItemCount;

    /**
     * Set by a vote tap; the next comment reply resets it instead of scrolling to the new comment.
     */
    boolean isVoting = false;

    UserLoginReceiver userLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent with every request this screen makes.
        topicId = getIntent().getStringExtra("topic_id");

        setContentView(R.layout.activity_topic_detail);

        pendingComment = new TopicComment();

        // Stays registered for the activity's whole life and is unregistered in onDestroy.
        registerLoginReceiver();
    }

    private void registerLoginReceiver() {
        userLoginReceiver = new UserLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pet.userlogin.broadcast");
        registerReceiver(userLoginReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        ((ImageView) findViewById(R.id.bottom_back)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_comment)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_share)).setOnClickListener(this);

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView)findViewById(R.id.rec_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Fires when the last item is on screen, e.g. 5 visible children from position 15
                // of 20 gives 20 >= 20. The totalItemCount check stops an empty list from
                // matching.
                if (!loadingMore && (visibleCount + firstVisibleItem >= totalItemCount) && totalItemCount != 0) {
                    // More is loaded only while pages remain, e.g. page 2 of 3 asks for page 3,
                    // while page 3 of 3 does nothing.
                    if(topic.getComment_page_data().getPage() < topic.getComment_page_data().getPage_total()) {
                        loadingMore = true;
                        loadMoreComments();
                        DebugLog.log("Last Item Wow !");
                    }

                }


            }
        });

        initSwipeRefresh();
        // The first load starts only after the scroll and refresh listeners are in place.
        loadTopicDetail();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_share:
                MobclickAgent.onEvent(this, "huati_fenxiang");
                if (topic != null) {
                    String shareImageUrl = "";
                    // The banner is preferred for the share image, with the picture used when the
                    // banner is null or empty.
                    if (!TextUtils.isEmpty(topic.getBanner())) {
                        shareImageUrl = topic.getBanner();
                    } else {
                        shareImageUrl = topic.getPicture();
                    }
                    // Integer.parseInt throws NumberFormatException if the topic id is not a plain
                    // integer.
                    ShareDialog shareDialog = new ShareDialog(this, Integer.parseInt(topic.getId()), shareImageUrl, 3, topic.getTitle(), topic.getTitle(), null);
                    shareDialog.show();
                }
                break;
            case R.id.tv_comment:
                MobclickAgent.onEvent(this, "fx_ht_xq_pl");
                // Clearing the reply target makes this a top-level comment, so the dialog shows no
                // reply hint and the new comment carries no reply fields.
                if (pendingComment != null) {
                    pendingComment.setReply_nick("");
                    pendingComment.setReply_id("");
                }
                showCommentDialog(null, false);
                break;
            case R.id.bottom_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        setRefreshColors();
        setRefreshEnabled();
    }

    private void setRefreshColors() {
        swipeRefresh.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }

    public void setRefreshEnabled() {
        swipeRefresh.setEnabled(true);
    }

    public void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void loadTopicDetail() {
        HashMap<String, String> hashMap = AppUtil.getUserParams(this);
        hashMap.put("topic_id", topicId);
        hashMap.put("page", "1");
        hashMap.put("comment_pagesize", PAGE_SIZE+"");
        // The TAG lets onDestroy cancel the request; page 1 restarts the comment list.
        postRequest("http://api.forum.example/v2/topicdetail", hashMap, TAG);
    }

    private void loadMoreComments() {
        HashMap<String, String> hashMap = AppUtil.getUserParams(this);
        hashMap.put("topic_id", topicId);
        // The next page is the current one plus one, e.g. page 2 becomes "3".
        hashMap.put("page", (topic.getComment_page_data().getPage()+1)+"");
        hashMap.put("pagesize", "10");
        postRequest("http://api.forum.example/v2/topiccommentlist", hashMap, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) {
        super.onDataReceived(jsonObject);
        // Any reply ends both a page load and the refresh spinner, whichever was running.
        loadingMore = false;
        hideRefreshing();
        JSONArray jsonArray;
        try {
            // Requests can overlap (a refresh or a comment while a page or a vote is pending), so
            // each reply is told by what it holds.
            if (jsonObject.has("topic")) {
                topic = gson.fromJson(jsonObject.getString("topic"), TopicDetail.class);
                // A fresh adapter resets the list for the new topic object.
                adapter = new TopicDetailAdapter(this, topic, this);
                recyclerView.setAdapter(adapter);
            } else if (jsonObject.has("comment_id")) {
                ToastUtil.show(this, getResources().getString(R.string.comment_success));
                commentDialog.clearComment();
                commentDialog.dismiss();
                TopicComment comment = new TopicComment();
                comment.setId(jsonObject.getString("comment_id"));
                // Option fields are copied only when a vote set them, and reply fields only when a
                // reply target was chosen.
                if (!TextUtils.isEmpty(pendingComment.getTopic_option_id())) {
                    comment.setTopic_option_id(pendingComment.getTopic_option_id());
                    comment.setOption_name(pendingComment.getOption_name());
                }
                if (!TextUtils.isEmpty(pendingComment.getReply_nick())) {
                    comment.setReply_id(pendingComment.getReply_id());
                    comment.setReply_nick(pendingComment.getReply_nick());
                }
                comment.setUser_id(PrefsUtil.getString(this, "user_id"));
                comment.setTop_num(0);
                comment.setPast_time("刚刚");
                comment.setContent(pendingComment.getContent());
                User user = new User();
                user.setId(PrefsUtil.getString(this, "user_id"));
                user.setNick(PrefsUtil.getString(this, "user_name"));
                user.setGender(PrefsUtil.getInt(this, "user_gender"));
                user.setAvatar(PrefsUtil.getString(this, "user_avatar"));
                user.setProvince(PrefsUtil.getString(this, "user_province"));
                user.setCity(PrefsUtil.getString(this, "user_city"));
                comment.setUser(user);
                // The new comment is added locally at the head of the list rather than reloaded
                // from the server.
                topic.getComment_list().add(0, comment);
                topic.setComment_num(topic.getComment_num() + 1);
                // The insert is reported at adapter position 3, and the scroll below goes to the
                // same spot, so the first comment row must stay at that position if the adapter's
                // layout changes.
                adapter.notifyItemInserted(3);
                // Clearing here means the next comment starts with no option, reply or text left
                // over.
                pendingComment.clear();
                if (!isVoting) {
                    recyclerView.smoothScrollToPosition(3);
                } else {
                    isVoting = false;
                }
            } else if (jsonObject.has("list")) {
                jsonArray = jsonObject.getJSONArray("list");
                // Page data is updated before the check in onScrolled runs again, so it asks for
                // the page after this one.
                topic.getComment_page_data().setPage(jsonObject.getJSONObject("page_data").getInt("page"));
                topic.getComment_page_data().setPage_total(jsonObject.getJSONObject("page_data").getInt("page_total"));
                for (int i=0; i<jsonArray.length(); i++) {
                    topic.getComment_list().add(gson.fromJson(jsonArray.getString(i), TopicComment.class));
                }
                adapter.notifyDataSetChanged();

            } else {
                showCommentDialog(null, true); // the vote was counted
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCommentDialog(final String replyId, final boolean isVote) {
        // the dismissal is delivered after a sent comment has cleared pendingComment
        final String votedOptionId = pendingComment.getTopic_option_id();
        commentDialog = new CommentDialog(this, new CommentDialog.OnCommentListener() {
            @Override
            public void onCommentSubmitted(String comment) {
                // Only a logged-in user gets a request sent; the text is saved so the "comment_id"
                // reply can show it.
                if (AppUtil.checkLoginOrPrompt(TopicDetailActivity.this)) {
                    postComment(replyId, comment);
                    pendingComment.setContent(comment);
                }
            }

            @Override
            public void onCommentDismissed() {
                // The tally runs only when the dialog was opened by a vote, and adds one vote
                // locally to the option that was voted for.
                if (isVote) {
                    topic.setIs_vote(1);
                    int voteTotal = 0;
                    for (int i=0; i<topic.getOption_list().size(); i++) {
                        if (((Option) topic.getOption_list().get(i)).getId().equals(votedOptionId)) {
                            ((Option) topic.getOption_list().get(i)).setVote_num(((Option) topic.getOption_list().get(i)).getVote_num() + 1);
                        }
                        voteTotal += ((Option) topic.getOption_list().get(i)).getVote_num();
                    }
                    // Skipped when no option has votes, which avoids dividing by zero.
                    if (voteTotal != 0) {
                        // the last option takes the remainder so the percentages add up to 100
                        int totalPercent = 100;
                        for (int i=0; i<topic.getOption_list().size(); i++) {
                            if (i != topic.getOption_list().size()-1) {
                                // Shares are rounded down, e.g. counts 1, 1, 1 give 33 and 33, and
                                // the last option takes 34.
                                int scale = ((Option) topic.getOption_list().get(i)).getVote_num() * 100 / voteTotal;
                                ((Option) topic.getOption_list().get(i)).setScale(scale);
                                totalPercent -= scale;
                            } else {
                                ((Option) topic.getOption_list().get(i)).setScale(totalPercent);
                            }
                        }
                    }
                    // Only adapter row 1 is redrawn, so the options row must stay at that
                    // position.
                    adapter.notifyItemChanged(1);
                }
            }
        });
        // A chosen reply target shows up as a hint naming its nick.
        if (!TextUtils.isEmpty(pendingComment.getReply_nick())) {
            commentDialog.setHint("回复" + pendingComment.getReply_nick());
        }
        commentDialog.show();
    }

    private void postComment(final String replyId, String content) {
        MobclickAgent.onEvent(this, "huati_pinglun");
        HashMap<String, String> postParams = AppUtil.getUserParams(this);
        postParams.put("topic_id", topicId);
        postParams.put("content", content);
        // reply_id is sent only for replies; a null or empty id posts a top-level comment.
        if (!TextUtils.isEmpty(replyId)) {
            postParams.put("reply_id", replyId);
        }
        postRequest("http://api.forum.example/v2/topiccommentadd", postParams, TAG);
    }

    @Override
    protected void handleErrorCode(int errorCode, String errorMsg) {
        // Resetting the flag lets the next scroll try the failed page again.
        loadingMore = false;
        super.handleErrorCode(errorCode, errorMsg);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network errors also reset the flag, for the same reason.
        loadingMore = false;
        super.onErrorResponse(volleyError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(userLoginReceiver);
        // Cancelling by TAG stops replies from reaching views that have been destroyed.
        AppController.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onRefresh() {
        // A refresh always reloads from page 1, which drops any comment pages appended since.
        loadTopicDetail();
    }

    @Override
    public void onVoteOptionClick(String optionId, final String optionName) {
        // The option is kept in pendingComment so a comment posted after the vote carries it.
        isVoting = true;
        HashMap<String, String> postParams = AppUtil.getUserParams(this);
        postParams.put("topic_id", topicId);
        postParams.put("option_id", optionId);
        pendingComment.setOption_name(optionName);
        pendingComment.setTopic_option_id(optionId);

        postRequest("http://api.forum.example/v2/topicoptionvoteadd", postParams, TAG);
    }

    @Override
    public void onCommentReply(final String replyId, final String replyNick) {
        // The reply target is stored before the dialog opens so that showCommentDialog can show
        // its nick as the hint.
        pendingComment.setReply_nick(replyNick);
        pendingComment.setReply_id(replyId);
        DebugLog.log("onComment replyId is " + replyId);
        showCommentDialog(replyId, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social service returns a handler only for request codes it started, so other results
        // fall through.
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login reloads the detail so that it reflects the user who has just logged in.
            if (intent.getAction().equals("com.pet.userlogin.broadcast")) {
                onRefresh();
            }
        }
    }
}
