/*
 * Shows a paged list of comments for one album id and lets the user post a comment, or a reply to
 * a tapped comment. Loading and sending both go through requestJson with the same tag, and
 * onDataReceived tells the replies apart by content: a page_data key marks a list page, a
 * comment_id key marks a posted comment. The scroll listener, pull-to-refresh and the failure
 * handler share the paging state (page, pageTotal, newestKey, loading). replyId and replyNick, set
 * by onCommentClick, turn the next send into a reply until one succeeds. bindViews ends by
 * requesting the first page.
 */
package com.selrotia.pet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TopicCommentAdapter;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.DividerItemDecoration;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.CommentReply;
import com.selrotia.pet.model.TopicPictureComment;
import com.selrotia.pet.model.User;
import com.selrotia.pet.model.UserWithNick;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TopicCommentAdapter.CommentItemListener {

    private static final String TAG = "CommentListFragment";

    /**
     * newestKey is taken from every list reply and is sent with each later list request once it is
     * non-empty.
     */
    private String targetId, lastKey, newestKey;
    private ArrayList<TopicPictureComment> comments;
    private EditText commentInput;
    private Button sendButton;
    private CustomSwipeRefreshLayout refreshLayout;
    private static final int MODE_LOAD = 0;
    private static final int MODE_SEND = 1;

    /**
     * replyId and replyNick stay set from a comment tap until a send succeeds; pendingContent is
     * the text captured at send time, used to build the local copy of the new comment.
     */
    private String replyId, pendingContent, replyNick;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Refreshed on every scroll event to tell when the last loaded item is visible.
     */
    int firstVisible, visibleCount, totalCount;

    TopicCommentAdapter adapter;

    ImageView emptyTipImage;
    FrameLayout emptyTipLayout;
    ImageView emptyTextImage;
    LinearLayout emptyLayout;

    /**
     * One mode field is shared by loading and sending; replies are told apart by their content.
     */
    private int mode = MODE_LOAD;
    /**
     * 1-based page number; it is incremented for scroll loads and then overwritten with the page
     * value from each list reply.
     */
    int page = 1;
    private int pageTotal = 1, dataTotal = 0;

    /**
     * True while a scroll-triggered next-page request is pending; it blocks further scroll loads
     * and tells onRequestFailed to step page back.
     */
    protected boolean loading = false;

    public static CommentListFragment newInstance(String targetId) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("target_id", targetId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that newInstance sets.
        targetId = getArguments().getString("target_id");
        comments = new ArrayList<>();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_comment_list);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        emptyLayout = (LinearLayout) findView(R.id.id_user_list_empty);
        emptyTextImage = (ImageView) findView(R.id.iv_empty_text);
        emptyTipLayout = (FrameLayout) findView(R.id.frame_empty_tip);
        emptyTipImage = (ImageView) findView(R.id.iv_empty_tip);
        refreshLayout = (CustomSwipeRefreshLayout) findView(R.id.swipe_container);
        setupRefresh();

        titleText.setText(getString(R.string.comment));
        recyclerView = (RecyclerView) findView(R.id.rec_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the comments list, so the changes made in onDataReceived only need a
        // notify call.
        adapter = new TopicCommentAdapter(getActivity(), comments, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                // The next page is requested when the last loaded item shows, e.g. 5 visible from
                // position 15 with 20 items gives 20 >= 20; nothing happens while a load is
                // pending, when the list is empty, or once page reaches pageTotal.
                if (loading) {

                } else if ((visibleCount + firstVisible) >= totalCount && totalCount != 0) {
                    if (page < pageTotal) {
                        // loading is set before page++ so that a failure can undo the increment.
                        loading = true;
                        page++;
                        loadData();
                    }
                }
            }
        });

        commentInput = (EditText) findView(R.id.edit_comment_bottom);
        sendButton = (Button) findView(R.id.btn_send_comment_bottom);
        // Clicks are routed to this fragment's onClick, which passes them to the base class first
        // and then switches on the view id.
        sendButton.setOnClickListener(this);

        loadData();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        enableRefresh();
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }

    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_topback:
                getActivity().finish();
                break;
            case R.id.btn_send_comment_bottom:
                // When checkLoginOrPrompt returns false, nothing is sent.
                if (AppUtil.checkLoginOrPrompt(getActivity())) {
                    if (TextUtils.isEmpty(commentInput.getText())) {
                        ToastUtil.show(getActivity(), getString(R.string.input_something));
                    } else {
                        // The button stays disabled until a send reply comes back.
                        sendButton.setClickable(false);
                        sendComment();
                    }
                }
                break;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        mode = MODE_LOAD;
        HashMap<String, String> params = new HashMap<>();
        // The album id and page are sent as text; newest_key is added only once a list reply has
        // supplied one.
        params.put("pick_album_id", targetId + "");
        params.put("page", page + "");
        if (!TextUtils.isEmpty(newestKey)) {
            params.put("newest_key", newestKey);
        }
        requestJson("http://api.service.example/v2/pickalbumcommentlist", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject json) {
        super.onDataReceived(json);
        // Any successful reply ends a pending page load and stops the refresh spinner, whichever
        // request it answers.
        loading = false;
        hideRefreshing();

        try {
            if (json.has("page_data")) {
                pageTotal = json.getJSONObject("page_data").getInt("page_total");
                // page is taken from the server, so a reply for page 1 (first load or
                // pull-to-refresh) replaces the list, while later pages append to it.
                page = json.getJSONObject("page_data").getInt("page");
                dataTotal = json.getJSONObject("page_data").getInt("data_total");
                // getString throws when newest_key is absent; the catch below then skips the rest
                // of this branch.
                newestKey = json.getString("newest_key");
                if (page == 1) {
                    comments.clear();
                }
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is read as a string and parsed with the base class's gson into
                    // a TopicPictureComment.
                    comments.add(gson.fromJson(array.getString(i), TopicPictureComment.class));
                }
                if (page > 1) {
                    comments.size();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (json.has("comment_id")) {

                // The empty-state tip shown after a 203 failure is hidden once a comment exists.
                if (emptyTipLayout.isShown()) {
                    emptyTipImage.setVisibility(View.GONE);
                    emptyTipLayout.setVisibility(View.GONE);
                }
                sendButton.setClickable(true);
                TopicPictureComment comment = new TopicPictureComment();
                comment.setContent(pendingContent);
                comment.setId(json.getString("comment_id"));

                // 回复消息
                if (!TextUtils.isEmpty(replyId)) {
                    // A reply shows its target through a minimal CommentReply that holds only the
                    // nick; replies get reply_id "1" and plain comments "0".
                    UserWithNick userWithNick = new UserWithNick();
                    userWithNick.setNick(replyNick);

                    CommentReply commentReply = new CommentReply();
                    commentReply.setUser(userWithNick);

                    comment.setReply(commentReply);
                    comment.setReply_id("1");
                } else {
                    comment.setReply_id("0");
                }

                // The author comes from the current user's stored preferences, not from the server
                // reply.
                User user = new User();
                user.setId(PrefsUtil.getString(getActivity(), "user_id"));
                user.setNick(PrefsUtil.getString(getActivity(), "user_name"));
                user.setAvatar(PrefsUtil.getString(getActivity(), "user_avatar"));
                user.setCity(PrefsUtil.getString(getActivity(), "user_city"));
                user.setProvince(PrefsUtil.getString(getActivity(), "user_province"));
                comment.setUser(user);

                // The time label is the "just" string, since the reply carries no time.
                comment.setPast_time(getString(R.string.just));
                // The comment is inserted at the top and scrolled to, so it is visible at once.
                comments.add(0, comment);
                adapter.notifyItemInserted(0);
                recyclerView.smoothScrollToPosition(0);
                hideKeyboard();
                commentInput.setText("");
                // Clearing replyId makes the next send a plain comment again.
                replyId = null;
                ToastUtil.show(getActivity(), getString(R.string.comment_success));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestFailed(int statusCode, String desc) {
        // Only a scroll-triggered load sets loading, so only that case steps page back; e.g. a
        // failed fetch of page 3 leaves page at 2, and the next scroll asks for 3 again.
        if (loading) {
            page--;
        }
        loading = false;
        // Re-enabled on every failure, since a failed send gets no comment_id reply to do it.
        sendButton.setClickable(true);
        // Status 203 is handled as an empty list: the empty image and text are sized through
        // AppUtil.getConfigValue and shown, and the base error handling is skipped.
        if (statusCode == 203) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(500));
            param.gravity = Gravity.CENTER;
            emptyLayout.setLayoutParams(param);

            LinearLayout.LayoutParams param_image = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(450));
            emptyTipImage.setLayoutParams(param_image);

            LinearLayout.LayoutParams param_text = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(50));
            param_text.gravity = Gravity.CENTER_HORIZONTAL;
            emptyTextImage.setLayoutParams(param_text);

            emptyTextImage.setImageResource(R.drawable.topic_pic_detal_text);
            emptyTipImage.setImageResource(R.drawable.topoc_pic_detail_pic);
            emptyTipLayout.setVisibility(View.VISIBLE);
        } else {
            // Other failures go to the base handler, and the empty tip is hidden.
            super.onRequestFailed(statusCode, desc);
            emptyTipLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view in the activity holds focus.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onAvatarClick(String userId) {

    }

    /**
     * Tapping a comment makes the next send a reply: the hint shows the nick, and the id and nick
     * are kept until a send succeeds.
     */
    @Override
    public void onCommentClick(String nick, String commentId) {
        commentInput.setHint(getString(R.string.reply) + nick);
        this.replyId = commentId;
        this.replyNick = nick;
    }

    @Override
    public void onIndexChanged(int index) {

    }

    public void sendComment() {
        mode = MODE_SEND;
        HashMap<String, String> commentReplyParams = new HashMap<>();
        commentReplyParams.put("pick_album_id", targetId + "");
        // The text is captured here so that the comment built when the reply arrives shows exactly
        // what was sent.
        pendingContent = commentInput.getText().toString();
        commentReplyParams.put("content", commentInput.getText().toString());
        if (!TextUtils.isEmpty(replyId)) {
            // reply_id is sent only after a comment was tapped.
            commentReplyParams.put("reply_id", replyId);
        }
        requestJson("http://api.service.example/v2/pickalbumcommentadd", commentReplyParams, TAG);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 and the reply clears and refills the list; loading
        // stays false, so a failure here does not step page back.
        page = 1;
        loadData();
    }
}
