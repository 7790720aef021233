/*
 * Shows one pet album entry and lets the user comment on it, share it, report it, save it or
 * delete it. On creation it posts a detail request for the id in the intent, parses the response
 * into a PetDetail and builds a PetDetailAdapter from it. Further comment pages are loaded as the
 * list is scrolled to its end. Both requests share requestType, which onDataReceived and
 * handleErrorCode read to tell which response arrived. Sent comments go through a separate Volley
 * request and are inserted locally at the top of the list. A GraffitoPagerHelper auto-plays the
 * graffito pager in the first row and is paused whenever a popup, dialog, input bar or background
 * state covers it.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PetDetailAdapter;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.OkCancelDialog;
import com.selrotia.pet.customview.MoreMenuPopup;
import com.selrotia.pet.customview.ReportDialog;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.callback.ActionListener;
import com.selrotia.pet.model.Comment;
import com.selrotia.pet.model.CommentReply;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.model.PetDetail;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.ChartletUtils;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.GraffitoPagerHelper;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the comment listener and the graffito listener of the adapter it builds, so
 * adapter rows call back here for replies, long-presses, and pager count and selection changes.
 */
public class PetDetailActivity extends BaseContainerActivity implements PetDetailAdapter.CommentListener, PetDetailAdapter.GraffitoListener {

    private static final String TAG = "PetDetailActivity";

    /**
     * Registered in onCreate only when the id is valid and unregistered in onDestroy; the
     * IllegalArgumentException from unregistering is swallowed so that the early-finish path with
     * no receiver does not crash.
     */
    PublishReceiver publishReceiver;

    /**
     * loadDetail and loadComments set requestType just before posting. It therefore reflects
     * whichever request was posted last.
     */
    private static final int REQUEST_DETAIL = 0;
    private static final int REQUEST_COMMENTS = 1;
    int requestType = 0;

    /**
     * Read from the "id" intent extra; 0, whether the extra is absent or explicitly 0, makes
     * onCreate finish at once.
     */
    int petId;

    PetDetailAdapter adapter;
    RecyclerView recyclerView;
    PetDetail petDetail;

    TextView shareText;
    LinearLayoutManager layoutManager;
    /**
     * Snapshot refreshed on every scroll event and used only to detect that the last row is on
     * screen.
     */
    int firstVisiblePosition;
    int visibleCount;
    int totalCount;

    /**
     * Created in setupGraffitoPager after the first layout following a detail load. Until then it
     * is null, which is why every pause and resume checks it.
     */
    GraffitoPagerHelper graffitoPagerHelper;

    LinearLayout commentBottomLayout;
    EditText commentEdit;
    Button sendButton;

    View commentBg;

    LinearLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataKnownText;

    private RelativeLayout bottomLayout;

    /**
     * Guards against posting the same comment page twice while one is in flight; onDataReceived
     * clears it for either request type.
     */
    protected boolean loadingMore = false;
    /**
     * currentPage and totalPages are overwritten from the server's page data on every response.
     * pageSize comes from the graffito page data and is handed to the adapter.
     */
    protected int currentPage = 1;
    private int totalPages = 1;
    private int pageSize = 10;
    /**
     * An empty replyId means the next send is a top-level comment. onReplyClick sets it and the
     * comment button clears it; a successful send leaves it as it is.
     */
    private String replyId = "";
    private String replyNick = "";
    /**
     * Intent extra defaulting to -1. It is only echoed back, in the delete result and in the
     * delete broadcast.
     */
    private int position; //用于发送广播，进行删除照片动作

    private boolean isOwner = false;
    private TextView deleteText;

    /**
     * Report reasons, fetched once on demand. An empty list triggers a fetch, and after that the
     * filled list is reused.
     */
    ArrayList<String> albumReportReasons = new ArrayList<>();
    ArrayList<String> graffitoReportReasons = new ArrayList<>();

    /**
     * Toggled by the global layout listener so that the comment bar is hidden only on the
     * transition from keyboard shown to keyboard hidden.
     */
    boolean keyboardShown = false;
    /**
     * From the "is_comment" extra. It is cleared in onPause, so a later reload from the publish
     * broadcast does not pop the input open again.
     */
    private boolean openCommentOnStart = false;

    /**
     * Set by PublishReceiver and consumed on either back path, which then sets result code 30 once
     * before finishing.
     */
    private boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        petId = getIntent().getIntExtra("id", 0);//get id from intent
        openCommentOnStart = getIntent().getBooleanExtra("is_comment", false);

        position = getIntent().getIntExtra("position",-1);
        // With no valid id, setContentView, loadDetail and the receiver registration are all
        // skipped, so no view fields are ever assigned on this path.
        if (petId == 0) {
            ToastUtil.show(this, "宠物信息不存在");
            finish();
        } else {
            setContentView(R.layout.activity_pet_detail);
            loadDetail();
            registerPublishReceiver();
        }
    }

    /**
     * 注册广播
     */
    private void registerPublishReceiver() {
        // Listens for the publish broadcast so that the detail is reloaded when a graffito is
        // published elsewhere.
        publishReceiver = new PublishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pet.publishgraffito.broadcast");
        registerReceiver(publishReceiver, intentFilter);
    }

    /**
     * Retry click method
     */
    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        loadDetail();
    }

    @Override
    protected void handleErrorCode(int error_code, String error) {
        dismissLoadingDialog();
        hideLoadingFrame();
        if (requestType == REQUEST_DETAIL) {
            if (error_code == 203) {
                bottomLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.detail_no_data);
            }
        } else {
            ToastUtil.show(this, error);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.findViewById(R.id.title_divider).setVisibility(View.GONE);

        recyclerView = (RecyclerView) this.findViewById(R.id.rec_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ((ImageView) this.findViewById(R.id.iv_detail_back)).setOnClickListener(this);

        //详情页面滚动加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // End detection example: with 10 items, 4 visible and the first at position 6, 6 +
                // 4 = 10 >= 10 triggers a load. The totalCount check stops a trigger before any
                // adapter is set.
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (!loadingMore && (visibleCount + firstVisiblePosition) >= totalCount && totalCount != 0) {
                    // Loads only while pages remain. Example: page 1 of 3 allows two more loads,
                    // for pages 2 and 3, after which the condition stays false.
                    if (currentPage < totalPages) {
                        loadingMore = true;
                        currentPage++;
                        loadComments();
                    }
                }
            }
        });

        TextView commentText = (TextView) this.findViewById(R.id.tv_comment);
        commentText.setOnClickListener(this);

        shareText = (TextView) this.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        // Kept unclickable until the detail arrives, because the share branch reads petDetail and
        // the adapter.
        shareText.setClickable(false);

        deleteText=(TextView)this.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);

        bottomLayout = (RelativeLayout) this.findViewById(R.id.rel_bottom);

        commentBottomLayout = (LinearLayout) this.findViewById(R.id.ll_comment_bottom);
        // The input bar starts hidden; showCommentInput reveals it together with the dim
        // background.
        commentBottomLayout.setVisibility(View.GONE);
        CircleImageView commentAvatar = (CircleImageView) this.findViewById(R.id.comment_avatar_bottom);
        commentEdit = (EditText) this.findViewById(R.id.edit_comment_bottom);
        sendButton = (Button) this.findViewById(R.id.btn_send_comment_bottom);
        sendButton.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(
                PrefsUtil.getString(this, "user_avatar"),
                commentAvatar,
                AppController.getInstance().getBgOptions()
        );

        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter sends, and returning true stops the newline from
                // reaching the field. onCommentsClick treats an argument of 0 as a request to open
                // the input, not to send.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onCommentsClick(petDetail.getId());//点击发送
                        return true;
                    }
                }
                return false;
            }
        });

        noDataLayout = (LinearLayout) this.findViewById(R.id.ll_no_data);
        noDataImage = (ImageView) this.findViewById(R.id.iv_no_data_tip);
        noDataKnownText = (TextView) this.findViewById(R.id.tv_no_data_known);
        noDataKnownText.setOnClickListener(this);

        commentBg = this.findViewById(R.id.comment_bg);
        commentBg.setOnClickListener(this);

        final FrameLayout frameContainer = (FrameLayout) this.findViewById(R.id.frame_detail_container);
        //键盘监听
        frameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the root view's height with the container's height; a difference above
                // 300 is taken to mean the soft keyboard is showing.
                int heightDiff = frameContainer.getRootView().getHeight() - frameContainer.getHeight();
                if (heightDiff > 300) {
                    if (!keyboardShown) {
                    }
                    keyboardShown = true;
                } else {
                    // On the change from shown to hidden, the input bar and background are closed.
                    // Dismissing the keyboard therefore also dismisses the comment input.
                    if (keyboardShown) {
                        if (commentBottomLayout != null) {
                            commentBottomLayout.setVisibility(View.GONE);
                            commentBg.setVisibility(View.GONE);
                        }
                        keyboardShown = false;
                    }
                }
            }
        });
    }

    private void loadComments() {
        // The page number was already incremented by the scroll listener, so this posts the next
        // page. The TAG lets onDestroy cancel the request.
        requestType = REQUEST_COMMENTS;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + currentPage);
        params.put("pet_album_id", "" + petDetail.getId());
        postRequest("http://api.app.example/v1/hallcommentlist", params, TAG);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_detail_back:
                // Result code 30 is set only if a publish broadcast arrived while this screen was
                // open, and the flag is cleared so it is set only once.
                if(dataChanged){
                    dataChanged=false;
                    setResult(30);
                }
                finish();
                break;
            case R.id.tv_comment:
                // Clearing replyId and the hint turns the next send back into a top-level comment
                // after an earlier reply.
                replyId = "";
                commentEdit.setHint("");
                pauseGraffitoPager();
                showCommentInput();
                break;
            case R.id.tv_share:
                String shareText;
                String shareTitle;

                MobclickAgent.onEvent(this, "xq_djfx");

                // The post's own word is preferred as share text. Type 2 always uses the video
                // title formatter; without a word, type 2 gets fixed video content and other types
                // get random content built from the nickname.
                if (!TextUtils.isEmpty(petDetail.getWord())) {
                    shareText = petDetail.getWord();
                    shareTitle = petDetail.getType() == 2 ?
                            AppUtil.formatShareVideoTitle(this, petDetail.getUser().getNick()) :
                            AppUtil.formatTitle(this, petDetail.getUser().getNick());
                } else {
                    if (petDetail.getType() == 2) {
                        shareText = AppUtil.getShareVideoContent(this);
                        shareTitle = AppUtil.formatShareVideoTitle(this, petDetail.getUser().getNick());
                    } else {
                        shareText = AppUtil.randomShareContent(this, petDetail.getUser().getNick());
                        shareTitle = AppUtil.formatTitle(
                                this,
                                petDetail.getUser().getNick()
                        );
                    }
                }
                // Takes the chartlets of the graffito page the adapter is showing, or null when
                // there are none or the index is past the end. Example: 3 graffiti and index 3
                // give null.
                int chartletPageIndex = adapter.getGraffitoPosition();
                ArrayList chartlets;
                if (petDetail.getGraffito_list().size() > 0 && petDetail.getGraffito_list().size() > chartletPageIndex) {
                    chartlets = petDetail.getGraffito_list()
                            .get(adapter.getGraffitoPosition()).getChartlet_list();
                } else {
                    chartlets = null;
                }
                ShareDialog shareDialog = new ShareDialog(
                        this,
                        petDetail.getId(),
                        petDetail.getPicture(),
                        1,
                        shareTitle,
                        shareText,
                        chartlets,
                        this
                );
                // Only type 2 posts attach the video URL to the share dialog.
                if (petDetail.getType() == 2) {
                    shareDialog.setVideoUrl(petDetail.getVideo());
                }
                shareDialog.show();
                pauseGraffitoPager();
                break;
            case R.id.btn_send_comment_bottom:
                // Requires a login. The loading dialog shown here is dismissed by the send
                // callbacks or by the empty-text branch of onCommentsClick.
                if (AppUtil.checkLoginOrPrompt(this)) {
                    showLoadingDialog();
                    onCommentsClick(petDetail.getId());
                }
                break;
            // Tapping the dim background closes the keyboard and the input bar; unlike the back
            // key, this path does not resume the pager.
            case R.id.comment_bg:
                hideCommentInput();
                commentBottomLayout.setVisibility(View.GONE);
                commentBg.setVisibility(View.GONE);
                break;
            case R.id.tv_no_data_known://我知道了
                finish();
                break;
            case R.id.tv_delete://删除
                // Deletion runs only after the confirmation dialog is accepted. On success it
                // returns result 11 with the position, broadcasts the album id and position, and
                // posts a CountEvent.
                OkCancelDialog confirmDialog = new OkCancelDialog(this, new OkCancelDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        AppUtil.sendSimpleRequest(PetDetailActivity.this,
                                "http://api.app.example/v1/fnpetalbumdelete","pet_album_id"
                                ,""+petDetail.getId(),new AppUtil.SimpleCallback() {
                                    @Override
                                    public void onNetworkError() {
                                        ToastUtil.show(PetDetailActivity.this,"网络错误");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ToastUtil.show(PetDetailActivity.this,"成功删除");
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("position",position);
                                        setResult(11, intent1);
                                        finish();

                                        Intent intent=new Intent();
                                        intent.putExtra("position",position);
                                        intent.putExtra("pet_album_id",petDetail.getId());
                                        intent.setAction("com.pet.deletealbum.broadcast");

                                       sendBroadcast(intent);
                                        EventBus.getDefault().post(new CountEvent(1));

                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        ToastUtil.show(PetDetailActivity.this, msg);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                    }

                    @Override
                    public void onDismissed() {
                    }
                }, "提醒", "确定删除此照片么？");
                confirmDialog.showOkCancel();
                break;
            default:
                break;
        }
    }

    private void loadDetail() {
        // Marks the pending request as a detail load before posting, so the response is parsed as
        // a full PetDetail.
        requestType = REQUEST_DETAIL;
        HashMap<String, String> params = new HashMap<>();
        params.put("pet_album_id", "" + petId);
        postRequest("http://api.app.example/v1/halldetail", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) {
        super.onDataReceived(jsonObject);
        // Cleared for both request types so that scrolling can trigger the next page once any
        // response arrives.
        loadingMore = false;
        if (requestType == REQUEST_DETAIL) {
            try {
                // A missing key throws and skips the remaining lines of this block, leaving
                // earlier values in place, but the detail is still built below.
                currentPage = jsonObject.getJSONObject("comment_page_data").getInt("page");
                totalPages = jsonObject.getJSONObject("comment_page_data").getInt("page_total");
                pageSize = jsonObject.getJSONObject("graffito_page_data").getInt("pagesize");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            shareText.setClickable(true);

            // The whole response is parsed again into PetDetail, and a new adapter replaces any
            // previous one. A reload after a publish broadcast therefore rebuilds the entire list.
            petDetail = gson.fromJson(jsonObject.toString(), PetDetail.class);
            adapter = new PetDetailAdapter(this, petDetail, getSupportFragmentManager(), this, this, pageSize);

            recyclerView.setAdapter(adapter);
            // Compares the post owner's id with the saved user id; the delete option is shown only
            // to the owner.
            if(petDetail.getUser().getId().equals(PrefsUtil.getString(this,"user_id"))){
                isOwner=true;
                deleteText.setVisibility(View.VISIBLE);
            }else {
                deleteText.setVisibility(View.GONE);
            }

            // One-shot listener that removes itself on its first call, so the pager is set up once
            // per detail load, after the first row exists. The method it uses was renamed in API
            // 16.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (openCommentOnStart) {
                        showCommentInput();
                    }
                    setupGraffitoPager();
                }
            });

        } else if (requestType == REQUEST_COMMENTS) {
            ArrayList<Comment> comments = new ArrayList<>();
            // The adapter shows a header row before the comments, so comment index i sits at
            // adapter position i + 1. Example: with 10 comments held, 10 new ones are inserted at
            // positions 11 to 20.
            int start = petDetail.getComment_list().size();
            try {
                currentPage = jsonObject.getJSONObject("page_data").getInt("page");
                totalPages = jsonObject.getJSONObject("page_data").getInt("page_total");

                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // Each element is turned back into a JSON string and parsed by Gson. If parsing
                // stops midway, the comments already parsed are still appended.
                for (int count = 0; count < jsonArray.length(); count++) {
                    Comment comment = gson.fromJson(jsonArray.getString(count), Comment.class);
                    comments.add(comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            petDetail.getComment_list().addAll(comments);
            adapter.notifyItemRangeInserted(start + 1, comments.size());
        }
    }

    /**
     * Makes the field focusable before requesting focus so the keyboard can attach to it, then
     * scrolls the list back to its first row.
     */
    private void showCommentInput() {
        commentBottomLayout.setVisibility(View.VISIBLE);
        commentBg.setVisibility(View.VISIBLE);
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open input and resumes the pager. The next one leaves,
        // first setting result 30 if a publish broadcast arrived.
        if (commentBottomLayout.isShown()) {
            hideCommentInput();
            commentBottomLayout.setVisibility(View.GONE);
            commentBg.setVisibility(View.GONE);
            resumeGraffitoPager();
        } else {
            if(dataChanged){
                dataChanged = false;
                this.setResult(30);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onUserClick(String userId) {
    }

    @Override
    public void onReplyClick(String username, String reply_id) {
        DebugLog.log("username is " + username);
        DebugLog.log("reply_id is " + reply_id);
        commentEdit.setHint(getString(R.string.reply) + username);
        replyNick = username;
        replyId = reply_id;
        showCommentInput();
    }

    private void hideCommentInput() {
        // Skipped when nothing has focus; the window token comes from commentEdit whichever view
        // holds focus.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onCommentsClick(int position) {
        if (position == 0) {
            showCommentInput();
        } else if (TextUtils.isEmpty(commentEdit.getText())) {
            ToastUtil.show(this, "请填写评论后提交");
            dismissLoadingDialog();
        } else {
            if (!TextUtils.isEmpty(replyId)) {
                MobclickAgent.onEvent(this, "xq_djpl_djpl");
            } else {
                MobclickAgent.onEvent(this, "xq_djpl");
            }

            sendButton.setClickable(false);
            StringRequest request = new StringRequest(StringRequest.Method.POST,
                    "http://api.app.example/v1/fnpetalbumcommentadd",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            DebugLog.log(s);

                            if (sendButton != null) {
                                sendButton.setClickable(true);
                            }

                            Comment comment = new Comment();
                            comment.setContent(commentEdit.getText().toString());

                            User user = new User();
                            user.setId(PrefsUtil.getString(PetDetailActivity.this, "user_id"));
                            user.setAvatar(PrefsUtil.getString(PetDetailActivity.this, "user_avatar"));
                            user.setNick(PrefsUtil.getString(PetDetailActivity.this, "user_name"));
                            user.setProvince(PrefsUtil.getString(PetDetailActivity.this, "user_province"));
                            user.setCity(PrefsUtil.getString(PetDetailActivity.this, "user_city"));
                            comment.setUser(user);
                            comment.setPast_time("刚刚");   // 虚拟刚刚显示评论时间
                            // The reply marker carries only the nickname, and only while replyId
                            // is set.
                            if (!TextUtils.isEmpty(replyId)) {
                                CommentReply commentReply = new CommentReply();
                                commentReply.setNick(replyNick);
                                comment.setReply(commentReply);
                            }
                            // The new comment goes to index 0, which is adapter position 1 just
                            // after the header, so it appears without a reload.
                            petDetail.getComment_list().add(0, comment);
                            if (petDetail.getComment_list().size() > 0) {
                                adapter.notifyItemInserted(1);
                            }
                            dismissLoadingDialog();
                            hideCommentInput();
                            commentEdit.setText("");
                            commentBottomLayout.setVisibility(View.GONE);
                            commentBg.setVisibility(View.GONE);
                            resumeGraffitoPager();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Returns early, skipping all cleanup, when sendButton is null;
                            // otherwise it restores the button and closes the input with a network
                            // toast.
                            if (sendButton != null) {
                                sendButton.setClickable(true);
                            } else {
                                return;
                            }
                            dismissLoadingDialog();
                            hideCommentInput();
                            ToastUtil.show(PetDetailActivity.this, "请检查网络");
                            commentBottomLayout.setVisibility(View.GONE);
                            commentBg.setVisibility(View.GONE);
                            resumeGraffitoPager();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Auth headers are built for this endpoint on every send.
                    return AppUtil.buildAuthParams(PetDetailActivity.this, "http://api.app.example/v1/fnpetalbumcommentadd");
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Adds the album id and the text in the field at send time to the user
                    // parameters; reply_id is included only when replying.
                    HashMap<String, String> params = AppUtil.getUserParams(PetDetailActivity.this);
                    params.put("pet_album_id", "" + petDetail.getId());
                    params.put("content", commentEdit.getText().toString());
                    if (!TextUtils.isEmpty(replyId)) {
                        params.put("reply_id", replyId);
                    }
                    DebugLog.log("comment params is " + params.toString());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsedString;
                    try {
                        parsedString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            // Added with a null tag, so the cancelAll(TAG) call in onDestroy does not cancel this
            // request.
            AppController.getInstance().addRequest(request, null);
        }
    }

    /**
     * Finds the pager inside child 0 of the layout manager, so it must run after the first row is
     * laid out. Pages are counted from 1, and auto-play starts only with more than one graffito.
     */
    public void setupGraffitoPager() {
        graffitoPagerHelper = new GraffitoPagerHelper();
        graffitoPagerHelper.setCurrentPage(1);
        graffitoPagerHelper.setPager((RecyclerViewPager) layoutManager.getChildAt(0).findViewById(R.id.rvp_show));
        graffitoPagerHelper.setPageCount(petDetail.getGraffito_list().size());
        if (petDetail.getGraffito_list().size() > 1) {
            graffitoPagerHelper.startAutoPlay();
        } else {
            graffitoPagerHelper.stopAutoPlay();
        }
    }

    public void resumeGraffitoPager() {
        if (graffitoPagerHelper != null) {
            graffitoPagerHelper.startAutoPlay();
        }
    }

    public void pauseGraffitoPager() {
        if (graffitoPagerHelper != null) {
            graffitoPagerHelper.stopAutoPlay();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the detail and comment-page requests, releases the adapter and stops the pager
        // before the base teardown.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
        AppController.getInstance().getSocialService().getConfig().cleanListeners();
        if (adapter != null) {
            adapter.release();
        }
        try {
            this.unregisterReceiver(publishReceiver);
        } catch (IllegalArgumentException e) {
        }
        pauseGraffitoPager();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag keeps a reload after returning from opening the input; the keyboard is
        // hidden and the pager paused while the screen is hidden.
        openCommentOnStart = false;
        hideCommentInput();
        pauseGraffitoPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first detail load the helper is null, so this does nothing.
        resumeGraffitoPager();
    }

    @Override
    public void onGraffitoClick(final int petId, final String imageUrl, final Graffito graffito) {
        pauseGraffitoPager();
        MoreMenuPopup moreMenuPopup = new MoreMenuPopup(this, graffito != null && graffito.getChartlet_list().size() >= 1, new ActionListener() {
            @Override
            public void onAccept() {
                MobclickAgent.onEvent(PetDetailActivity.this, "xq_xzjb_xzyt");
                // Loads asynchronously. The file is named from an MD5 of the current time in
                // milliseconds; a failed save is only printed.
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            FileUtils.saveToGallery(PetDetailActivity.this, loadedImage, Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
                            ToastUtil.show(PetDetailActivity.this, "保存成功");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

            @Override
            public void onReject() {
                MobclickAgent.onEvent(PetDetailActivity.this, "xq_xzjb_xzty");
                ToastUtil.show(PetDetailActivity.this, "涂鸦下载中，请稍后");
                // Runs on its own thread because loadImageSync blocks. The image is cropped
                // square, scaled to the screen width and has the chartlets drawn on a copy. The
                // toast goes through handler because this thread cannot touch the UI; a null
                // bitmap returns without any message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int maxImageSize = (int) AppController.getInstance().getAppSettings().getScreenWidth();
                        ImageSize imageSize = new ImageSize(maxImageSize, maxImageSize);
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, imageSize, AppController.getInstance().getDefaultOptions());
                        if (bitmap == null) {
                            return;
                        }
                        bitmap = Bitmap.createScaledBitmap(BitmapUtil.cropToSquare(bitmap), maxImageSize, maxImageSize, true);
                        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap);
                        canvasBitmap = ChartletUtils.drawChartlets(PetDetailActivity.this, canvasBitmap, graffito.getChartlet_list(), AppUtil.getConfigValue(750));
                        try {
                            FileUtils.saveToGallery(PetDetailActivity.this, canvasBitmap, Md5Util.md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }

            @Override
            public void onReset() {
                MobclickAgent.onEvent(PetDetailActivity.this, "xq_xzjb_jbty");
                // The reasons are fetched only when none are cached. A network error shows a toast
                // and a server failure shows nothing, leaving the list empty so the next tap
                // fetches again.
                if (graffitoReportReasons == null || graffitoReportReasons.size() == 0) {
                    graffitoReportReasons = new ArrayList<String>();
                    AppUtil.sendJsonRequest(PetDetailActivity.this, "http://api.app.example/v1/fnreason", new AppUtil.DataCallback() {
                        @Override
                        public void onNetworkError() {
                            ToastUtil.show(PetDetailActivity.this, "请检查网络");
                        }

                        @Override
                        public void onFailure(int error_code, String error) {
                        }

                        @Override
                        public void onData(JSONObject data) {
                            try {
                                JSONArray reasonList = data.getJSONObject("reason")
                                        .getJSONArray("pet_album_graffito_report_list");
                                for (int count = 0; count < reasonList.length(); count++) {
                                    graffitoReportReasons.add(reasonList.getJSONObject(count).getString("content"));
                                }
                                new ReportDialog(
                                        PetDetailActivity.this,
                                        graffitoReportReasons,
                                        graffito.getId(),
                                        "http://api.app.example/v1/fnpetalbumgraffitoreportadd"
                                ).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } else {
                    new ReportDialog(
                            PetDetailActivity.this,
                            graffitoReportReasons,
                            graffito.getId(),
                            "http://api.app.example/v1/fnpetalbumgraffitoreportadd"
                    ).show();
                }
            }

            @Override
            public void onSkip() {
                MobclickAgent.onEvent(PetDetailActivity.this, "xq_xzjb_jbyt");
                // The same lazy fetch as for graffito reasons, but for album report reasons and
                // the album id.
                if (albumReportReasons == null || albumReportReasons.size() == 0) {
                    albumReportReasons = new ArrayList<String>();
                    AppUtil.sendJsonRequest(PetDetailActivity.this, "http://api.app.example/v1/fnreason", new AppUtil.DataCallback() {
                        @Override
                        public void onNetworkError() {
                            ToastUtil.show(PetDetailActivity.this, "请检查网络");
                        }

                        @Override
                        public void onFailure(int error_code, String error) {
                        }

                        @Override
                        public void onData(JSONObject data) {
                            try {
                                JSONArray reasonList = data.getJSONObject("reason")
                                        .getJSONArray("pet_album_report_list");
                                for (int count = 0; count < reasonList.length(); count++) {
                                    albumReportReasons.add(reasonList.getJSONObject(count).getString("content"));
                                }
                                new ReportDialog(
                                        PetDetailActivity.this,
                                        albumReportReasons,
                                        petId,
                                        "http://api.app.example/v1/fnpetalbumreportadd"
                                ).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } else {
                    new ReportDialog(
                            PetDetailActivity.this,
                            albumReportReasons,
                            petId,
                            "http://api.app.example/v1/fnpetalbumreportadd"
                    ).show();
                }
            }
        });

        // Pairs with the pause at the start of the click, so auto-play resumes however the popup
        // closes.
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeGraffitoPager();
            }
        });

        moreMenuPopup.showAtLocation(findViewById(R.id.base_container), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onGraffitoEmpty() {
    }

    @Override
    public void onGraffitoCountChanged(int count) {
        if (graffitoPagerHelper != null) {
            graffitoPagerHelper.setPageCount(count);
            resumeGraffitoPager();
        }
    }

    @Override
    public void onGraffitoSelected(int position) {
        if (graffitoPagerHelper != null) {
            graffitoPagerHelper.setCurrentPage(position + 1);
        }
    }

    @Override
    public void onLoadStart() {
        pauseGraffitoPager();
    }

    @Override
    public void onShareClosed() {
        resumeGraffitoPager();
    }

    @Override
    public void onLoadEnd() {
        resumeGraffitoPager();
    }

    /**
     * Created during construction on the main thread, so messages from the save thread run on the
     * UI thread; any message shows the saved toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (PetDetailActivity.this != null) {
                ToastUtil.show(PetDetailActivity.this, "保存成功");
            }
        }
    };

    /**
     * Marks the data as changed and reloads the detail, which replaces the adapter and sets up the
     * pager again.
     */
    private class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pet.publishgraffito.broadcast")) {
                dataChanged = true;
                loadDetail();
            }

        }
    }

}
