/*
 * Shows one article with its comments and recommendations in a swipe-refreshable list, and lets
 * the user praise it, share it and post comments or replies. The detail request and the
 * comment-page request both go through the inherited postRequest and come back through the same
 * onDataReceived, so requestType must be set before each call to pick the parser. The detail
 * response replaces article, ad and recommendList and builds a new adapter. Later comment pages
 * and newly posted comments are added to article's comment list in place. The loading flag stops
 * the scroll listener from asking for a page while another request is in flight.
 */
package com.selrotia.pet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.ArticleDetailAdapter;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.CustomSwipeRefreshLayout;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Ad;
import com.selrotia.pet.model.ArticleComment;
import com.selrotia.pet.model.ArticleDetail;
import com.selrotia.pet.model.ArticleRecommend;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 文章详情页
 */
public class ArticleDetailActivity extends BaseContainerActivity implements SwipeRefreshLayout.OnRefreshListener, ArticleDetailAdapter.CommentActionListener {

    /**
     * Intent extra key whose value onCreate stores in topTitle.
     */
    public static final String EXTRA_TOP_TITLE = "top_title";
    private boolean pending = false;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomSwipeRefreshLayout refreshLayout;
    ArticleDetailAdapter adapter;
    ArticleDetail article;
    /**
     * Filled only from the detail response, and cleared first on each reload so a refresh does not
     * duplicate entries.
     */
    ArrayList<ArticleRecommend> recommendList;
    Ad ad;
    /**
     * Read from the "article_id" extra and sent as a request parameter. Sharing parses it with
     * Integer.parseInt, so the share path needs a numeric string.
     */
    String articleId;
    TextView praiseView, commentView, shareView;
    EditText commentInput;
    LinearLayout bottomCommentLayout;
    Button sendButton;
    View commentBackground;

    String tagText;

    private static final String TAG = "ArticleDetailActivity";

    /* 数据请求类型 1：文章详情  2：评论列表*/
    private int requestType;

    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_COMMENTS = 2;

    private String subtitle;

    /**
     * An empty replyId makes the next post a plain comment. A non-empty one adds reply_id to the
     * request and the reply nick to the locally built comment.
     */
    private String replyId = "", replyNick = "";

    /**
     * True while a detail or comment-page request is pending. It is set by loadArticleDetail and
     * by the scroll listener, and cleared in onDataReceived and in both error paths.
     */
    protected boolean loading = false;
    /**
     * Recomputed on each scroll event from the layout manager and used only for the end-of-list
     * test.
     */
    int firstVisiblePos, visibleCount, totalCount;
    String topTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("article_id");
        topTitle = getIntent().getStringExtra(EXTRA_TOP_TITLE);
        recommendList = new ArrayList<ArticleRecommend>();
        setContentView(R.layout.activity_article_detail);
        // The first detail request is sent once the layout is set; its response builds the
        // adapter.
        loadArticleDetail();
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.rec_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                // End-of-list test example: with 5 visible rows starting at position 15 of 20, 15
                // + 5 >= 20, so the end is reached. The totalCount != 0 check keeps an empty list
                // from counting as the end.
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

                if (!loading) {
                    if ((visibleCount + firstVisiblePos) >= totalCount && totalCount != 0) {
                        // Asks for more only while the current page is below page_total; for
                        // example, page 1 of 3 asks for page 2. loading is set here, before the
                        // call, because loadMoreComments does not set it.
                        if (article.getComment_page_data().getPage() < article.getComment_page_data().getPage_total()) {
                            loading = true;
                            loadMoreComments();
                            DebugLog.log("Last Item Wow !");
                        }
                    }
                }
            }
        });
        ImageView iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);

        iv_detail_back.setOnClickListener(this);


        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);

        praiseView = (TextView) findViewById(R.id.tv_praise);
        praiseView.setOnClickListener(this);

        commentView = (TextView) findViewById(R.id.tv_comment);
        commentView.setOnClickListener(this);

        initRefreshLayout();

        bottomCommentLayout = (LinearLayout) findViewById(R.id.ll_comment_bottom);
        // The comment box starts hidden. It is always shown or hidden together with
        // commentBackground.
        bottomCommentLayout.setVisibility(View.GONE);
        CircleImageView headView = (CircleImageView) findViewById(R.id.comment_avatar_bottom);
        commentInput = (EditText) findViewById(R.id.edit_comment_bottom);
        sendButton = (Button) findViewById(R.id.btn_send_comment_bottom);
        sendButton.setOnClickListener(this);
        // The avatar beside the comment box comes from the saved user_avatar preference.
        ImageLoader.getInstance().displayImage(PrefsUtil.getString(this, "user_avatar"), headView, AppController.getInstance().getBgOptions());

        // The Enter key posts the comment as the send button does, but without first showing the
        // loading dialog. Returning true consumes the key-down event.
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Perform action on key press
                    onCommentsClick(article.getId());
                    return true;
                }
                return false;
            }
        });

        // Backdrop shown with the comment box; tapping it closes the box and the keyboard.
        commentBackground = findViewById(R.id.comment_bg);
        commentBackground.setOnClickListener(this);

    }

    private void loadMoreComments() {
        // requestType tells onDataReceived how to parse the shared response callback; it must be
        // set before postRequest.
        requestType = 2;
        // Asks for the page after the one last loaded, using the same page size of 10 as the
        // detail request. newest_key comes from the detail response.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        params.put("page", (article.getComment_page_data().getPage() + 1) + "");
        params.put("newest_key", article.getNewest_comment_key());
        params.put("pagesize", "10");
        postRequest("http://api.animalcare.example/v2/articlecommentlist", params, TAG);
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        enableRefresh();
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.main_font_red, R.color.main_font_grey);
    }

    public void enableRefresh() {
        refreshLayout.setEnabled(true);
    }

    public void showRefresh() {
        refreshLayout.setRefreshing(true);
    }

    public void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    private void loadArticleDetail() {
        // Marks a request in flight so scrolling cannot start a comment-page load at the same
        // time. The first comment page (page 1, 10 per page) comes inside the detail response.
        loading = true;
        requestType = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("article_id", articleId);
        params.put("page", "1");
        params.put("comment_pagesize", "10");

        postRequest("http://api.animalcare.example/v2/articledetail", params, TAG);
    }

    @Override
    protected void handleErrorCode(int errorCode, String desc) {
        super.handleErrorCode(errorCode, desc);
        // Clearing loading on a server error code lets a later scroll or refresh try again.
        loading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Network errors clear loading as well; otherwise paging would stay blocked for the life
        // of the screen.
        loading = false;
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) {
        // The refresh spinner is hidden on any successful response, whether it came from a
        // pull-to-refresh or from paging.
        loading = false;
        hideRefresh();
        try {
            // The literals 1 and 2 match REQUEST_DETAIL and REQUEST_COMMENTS; any other value
            // leaves the screen unchanged.
            if (requestType == 1) {
                recommendList.clear();
                article = gson.fromJson(jsonObject.getString("article"), ArticleDetail.class);
                JSONArray array = jsonObject.getJSONArray("recommend_list");
                for (int i = 0; i < array.length(); i++) {
                    recommendList.add(gson.fromJson(array.getString(i), ArticleRecommend.class));
                }
                // A zero count leaves the label as the layout defines it. The red praised style is
                // applied only when the count is positive and is_top is 1.
                if (article.getTop_num() > 0) {
                    praiseView.setText("赞 " + article.getTop_num());
                    if (article.getIs_top() == 1) {
                        praiseView.setTextColor(getResources().getColor(R.color.main_font_red));
                        Drawable drawable = getResources().getDrawable(R.drawable.topic_praise_selected);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        praiseView.setCompoundDrawables(drawable, null, null, null);
                    }
                }
                if (article.getComment_num() > 0) {
                    commentView.setText("评论 " + article.getComment_num());
                }
                ad = gson.fromJson(jsonObject.getString("ad"), Ad.class);
                // A fresh adapter is built on every detail load. A pull-to-refresh therefore drops
                // the comment pages loaded by scrolling and starts again from the first page in
                // the response.
                adapter = new ArticleDetailAdapter(this, article, ad, recommendList, this);
                recyclerView.setAdapter(adapter);
            } else if (requestType == REQUEST_COMMENTS) {
                JSONArray list = jsonObject.getJSONArray("list");
                // The server's page_data replaces the stored page numbers, which drive the next
                // end-of-list test. The new comments go after those already shown.
                article.getComment_page_data().setPage(jsonObject.getJSONObject("page_data").getInt("page"));
                article.getComment_page_data().setPage_total(jsonObject.getJSONObject("page_data").getInt("page_total"));
                for (int i = 0; i < list.length(); i++) {
                    article.getComment_list().add(gson.fromJson(list.getString(i), ArticleComment.class));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        requestType = REQUEST_DETAIL;
        loadArticleDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_detail_back:
                finish();
                break;
            case R.id.tv_share:
                // Sharing needs the loaded article for its picture and title. Before the detail
                // arrives, a tap only logs the analytics event.
                MobclickAgent.onEvent(this, "fx_cwkt_xq_fx");
                if (article != null) {
                    ShareDialog shareDialog = new ShareDialog(this, Integer.parseInt(articleId), article.getPicture1(), 4, article.getTitle(), article.getTitle(), null);
                    shareDialog.show();
                }
                break;
            case R.id.tv_praise:
                // is_top decides the direction: 0 sends a praise request, and any other value
                // sends an un-praise request. The count and style change only in onSuccess, after
                // the server accepts.
                if (AppUtil.checkLoginOrPrompt(this)) {
                    if (article.getIs_top() == 0) {
                        MobclickAgent.onEvent(this, "fx_cwkt_xq_dz");
                        AppUtil.sendSimpleRequest(this, "http://api.animalcare.example/v2/articletop", "article_id", articleId, new AppUtil.SimpleCallback() {
                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onSuccess() {
                                ToastUtil.show(ArticleDetailActivity.this, getString(R.string.praise_success));
                                // Example: a count of 4 becomes 5 and the label shows "赞 5".
                                // is_top becomes 1, so the next tap un-praises.
                                article.setTop_num(article.getTop_num() + 1);
                                praiseView.setText("赞 " + article.getTop_num());
                                praiseView.setTextColor(getResources().getColor(R.color.main_font_red));
                                article.setIs_top(1);
                                Drawable drawable = getResources().getDrawable(R.drawable.topic_praise_selected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                praiseView.setCompoundDrawables(drawable, null, null, null);
                            }

                            @Override
                            public void onFailure(int errorCode, String desc) {
                                // On failure the server's description is shown, and the count and
                                // style stay unchanged.
                                ToastUtil.show(ArticleDetailActivity.this, desc);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        AppUtil.sendSimpleRequest(this, "http://api.animalcare.example/v2/articleuntop", "article_id", articleId, new AppUtil.SimpleCallback() {
                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onSuccess() {
                                ToastUtil.show(ArticleDetailActivity.this, getString(R.string.praise_cancel));
                                // Example: a count of 1 becomes 0, and a zero count shows "赞 "
                                // with no number. is_top becomes 0, so the next tap praises again.
                                article.setTop_num(article.getTop_num() - 1);
                                if (article.getTop_num() != 0) {
                                    praiseView.setText("赞 " + article.getTop_num());
                                } else {
                                    praiseView.setText("赞 ");
                                }
                                praiseView.setTextColor(getResources().getColor(R.color.main_font_grey));
                                article.setIs_top(0);
                                Drawable drawable = getResources().getDrawable(R.drawable.topic_praise_unselected);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                praiseView.setCompoundDrawables(drawable, null, null, null);
                            }

                            @Override
                            public void onFailure(int errorCode, String desc) {
                                ToastUtil.show(ArticleDetailActivity.this, desc);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                }
                break;
            case R.id.tv_comment:
                // replyId and the hint are cleared before the login check. The next post is then a
                // plain comment, even if the box was last opened as a reply.
                replyId = "";
                commentInput.setHint("");
                if (AppUtil.checkLoginOrPrompt(this)) {
                    MobclickAgent.onEvent(this, "fx_cwkt_xq_pl");
                    showCommentBox();
                }
                break;
            case R.id.comment_bg:
                hideKeyboard();
                bottomCommentLayout.setVisibility(View.GONE);
                commentBackground.setVisibility(View.GONE);
                break;
            case R.id.btn_send_comment_bottom:
                if (AppUtil.checkLoginOrPrompt(this)) {
                    // The loading dialog shown here is dismissed by onCommentsClick on empty
                    // input, or by the request's success or error listener.
                    showLoadingDialog();
                    onCommentsClick(article.getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        requestType = REQUEST_DETAIL;
        loadArticleDetail();
    }

    @Override
    public void onCommentClick(String nick, String repliedId) {
        DebugLog.log("username is " + nick);
        DebugLog.log("reply_id is " + repliedId);
        commentInput.setHint("回复" + nick);
        replyNick = nick;
        // Saved so the next post goes out as a reply, until the plain comment button clears it.
        replyId = repliedId;
        showCommentBox();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment box and its keyboard; back leaves the screen only when
        // the box is hidden.
        if (bottomCommentLayout.isShown()) {
            hideKeyboard();
            bottomCommentLayout.setVisibility(View.GONE);
            commentBackground.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onCommentsClick(String articleId) {
        // A null id only opens the comment box; otherwise the text in the box is posted for that
        // article.
        if (articleId == null) {
            showCommentBox();
        } else {
            if (TextUtils.isEmpty(commentInput.getText())) {
                ToastUtil.show(this, "请填写评论后提交");
                dismissLoadingDialog();
            } else {
                // The send button stays unclickable until one of the request's listeners runs,
                // which blocks repeat posts from the button. The Enter key path does not check it.
                sendButton.setClickable(false);
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        "http://api.animalcare.example/v2/articlecommentadd", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        DebugLog.log(s);
                        if (sendButton != null) {
                            sendButton.setClickable(true);
                        }

                        // The server reply is only logged. The comment shown is built locally from
                        // the input text and the profile saved in preferences, with "刚刚" as its
                        // time.
                        ArticleComment comment = new ArticleComment();
                        // Read before the input is cleared further down; doing these steps in the
                        // other order would add an empty comment.
                        comment.setContent(commentInput.getText().toString());
                        User author = new User();
                        author.setId(PrefsUtil.getString(ArticleDetailActivity.this, "user_id"));
                        author.setAvatar(PrefsUtil.getString(ArticleDetailActivity.this, "user_avatar"));
                        author.setNick(PrefsUtil.getString(ArticleDetailActivity.this, "user_name"));
                        author.setProvince(PrefsUtil.getString(ArticleDetailActivity.this, "user_province"));
                        author.setCity(PrefsUtil.getString(ArticleDetailActivity.this, "user_city"));
                        comment.setUser(author);
                        comment.setPast_time("刚刚");
                        if (!TextUtils.isEmpty(replyId)) {
                            comment.setReply_nick(replyNick);
                        }
                        // Stored at index 0 of the comment list but reported to the adapter at
                        // position 1. The list then scrolls to that position so the new comment is
                        // visible.
                        article.getComment_list().add(0, comment);
                        if (article.getComment_list().size() > 0) {
                            adapter.notifyItemInserted(1);
                        }

                        recyclerView.scrollToPosition(1);

                        dismissLoadingDialog();
                        hideKeyboard();
                        commentInput.setText("");
                        bottomCommentLayout.setVisibility(View.GONE);
                        commentBackground.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // All cleanup here runs only when sendButton is set. The typed text is not
                        // cleared on error.
                        if (sendButton != null) {
                            sendButton.setClickable(true);
                            dismissLoadingDialog();
                            hideKeyboard();
                            ToastUtil.show(ArticleDetailActivity.this, "请检查网络");
                            bottomCommentLayout.setVisibility(View.GONE);
                            commentBackground.setVisibility(View.GONE);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Each post carries the auth headers that AppUtil builds for this URL.
                        return AppUtil.buildAuthParams(ArticleDetailActivity.this, "http://api.animalcare.example/v2/articlecommentadd");
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Starts from the user parameters from AppUtil and adds the article id,
                        // the content and an optional reply_id. The content is read when Volley
                        // builds the request body, so it is the text present at that moment.
                        HashMap<String, String> params = AppUtil.getUserParams(ArticleDetailActivity.this);

                        params.put("article_id", article.getId() + "");
                        params.put("content", commentInput.getText().toString());
                        if (!TextUtils.isEmpty(replyId)) {
                            params.put("reply_id", replyId);
                        }
                        DebugLog.log("comment params is " + params.toString());
                        return params;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String parsed;
                        try {
                            // Decodes the body as UTF-8 whatever charset the headers give, and
                            // keeps Volley's cache metadata from the headers.
                            parsed = new String(response.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            return Response.error(new ParseError(e));
                        }
                        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                    }
                };

                AppController.getInstance().addRequest(stringRequest, null);
            }
        }
    }

    @Override
    public void onPageLoaded() {
        // Removes the full-screen loading frame once the adapter reports the page has loaded.
        hideLoadingFrame();
    }

    @Override
    public void onUserClick(String userId) {

    }

    private void showCommentBox() {
        bottomCommentLayout.setVisibility(View.VISIBLE);
        commentBackground.setVisibility(View.VISIBLE);
        // Focus is allowed and requested before showSoftInput, which opens the keyboard only for a
        // focused view.
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentInput, 0x002);
    }

    private void hideKeyboard() {
        // Skips the call when nothing holds focus. The window token comes from commentInput, which
        // is in this activity's window.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the social SSO handler registered for this request code, if there
        // is one. Other request codes get only the base class handling.
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
