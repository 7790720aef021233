/*
 * Shows one topic picture with its paged comments, and lets the user comment, reply, open praise
 * and comment lists, share the picture, and save it to the gallery. bindViews wires the views and
 * starts loadData, which fetches the picture and its first comment page. Scrolling to the list end
 * calls loadComments, and the send button or Enter key calls sendComment. All three requests go
 * through requestJson and return to onDataReceived or onRequestFailed, which branch on the shared
 * requestType field. Saving the picture runs on a worker thread, which hands its result message
 * back to saveResultHandler for a toast.
 */
package com.selrotia.pet.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrotia.pet.util.Md5Util;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.CommentListActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.adapter.TopicDetailAdapter2;
import com.selrotia.pet.customview.DividerItemDecoration;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.CommentReply;
import com.selrotia.pet.model.Pick;
import com.selrotia.pet.model.TopicDetailPicture;
import com.selrotia.pet.model.TopicPictureComment;
import com.selrotia.pet.model.User;
import com.selrotia.pet.model.UserWithNick;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicPictureDetailFragment extends BaseFragment implements TopicDetailAdapter2.DetailActionListener {
    private static final String TAG = "TopicPictureDetailFragment";
    /**
     * Rebuilt in onCreate from the arguments, so only its id, name and intro are set.
     */
    Pick pick;
    private String pickAlbumId;
    /**
     * Paging key taken from the detail response and then from each comment-page response, and sent
     * with later comment-page requests when it is not empty.
     */
    private String newestKey;
    /**
     * Height-to-width ratio passed in by the caller and applied to the parsed picture before the
     * adapter is built.
     */
    private float hwRatio;
    private TopicDetailPicture picture;
    private ArrayList<TopicPictureComment> comments;

    /**
     * Request kinds, so that onDataReceived can tell which response it is handling.
     */
    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_SEND_COMMENT = 2;
    /**
     * Only one kind is tracked, and each new request overwrites it, so a response is handled
     * according to the request started most recently.
     */
    private int requestType = TYPE_DETAIL;
    private int currentPage = 1;
    private int pageTotal = 1;
    private int dataTotal = 0;

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    ImageView emptyTipImage;
    ImageView emptyTextImage;
    FrameLayout emptyTipFrame;

    TopicDetailAdapter2 adapter;
    LinearLayoutManager layoutManager;
    /**
     * Set when a next-page request starts and cleared by any response or failure, so scrolling
     * cannot start a second page request while one is pending.
     */
    protected boolean loadingMore = false;
    /**
     * Layout positions read on each scroll event to find out whether the list end is visible.
     */
    int firstVisibleItem, visibleCount, totalCount;
    LinearLayout commentBottomLayout;
    private TextView shareView;
    private TextView praiseCountView;
    private TextView commentCountView;
    EditText commentInput;
    Button sendButton;
    View commentBackground;
    private String extraText;

    /**
     * Packs the id, the ratio and the pick's id, name and intro into the arguments, so they
     * survive fragment recreation and onCreate can read them back.
     */
    public static TopicPictureDetailFragment newInstance(String id, float hwRatio, Pick pick) {
        TopicPictureDetailFragment detailFragment = new TopicPictureDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("id", id);
        arg.putFloat("hw_ratio", hwRatio);
        arg.putInt("pick_id", pick.getId());
        arg.putString("topic_title", pick.getName());
        arg.putString("topic_intro", pick.getIntro());
        detailFragment.setArguments(arg);

        return detailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickAlbumId = getArguments().getString("id");
        hwRatio = getArguments().getFloat("hw_ratio");
        // Only the three fields stored by newInstance are restored, and any other field of the
        // caller's Pick is lost.
        pick = new Pick();
        pick.setId(getArguments().getInt("pick_id"));
        pick.setName(getArguments().getString("topic_title"));
        pick.setIntro(getArguments().getString("topic_intro"));
        comments = new ArrayList<>();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_topic_picture_detail);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        commentInput = (EditText) findView(R.id.edit_comment_bottom);
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendComment(picture.getId());
                    return true;
                }
                return false;
            }
        });

        sendButton = (Button) findView(R.id.btn_send_comment_bottom);
        // The fragment is the click listener for all of its views, and onClick dispatches on the
        // view id.
        sendButton.setOnClickListener(this);

        commentBottomLayout = (LinearLayout) findView(R.id.ll_comment_bottom);
        // The comment bar starts hidden and is shown by onEmptyClick or onCommentClick.
        commentBottomLayout.setVisibility(View.GONE);

        commentBackground = findView(R.id.comment_bg);
        commentBackground.setOnClickListener(this);

        shareView = (TextView) findView(R.id.tv_share);
        praiseCountView = (TextView) findView(R.id.tv_praise_num);
        commentCountView = (TextView) findView(R.id.tv_comment_num);
        shareView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        // Sharing needs the parsed picture, so it stays disabled until onDataReceived handles the
        // first response.
        shareView.setClickable(false);

        //其他
        recyclerView = (RecyclerView) findView(R.id.rec_list);
        emptyLayout = (LinearLayout) findView(R.id.id_user_list_empty);
        emptyTipImage = (ImageView) findView(R.id.iv_empty_tip);
        emptyTextImage = (ImageView) findView(R.id.iv_empty_text);
        emptyTipFrame = (FrameLayout) findView(R.id.frame_empty_tip);

        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ImageView backBtn = (ImageView) findView(R.id.iv_detail_back);
        backBtn.setOnClickListener(this);

        // Loads the next page when the last item is visible. For example, with 5 children visible
        // from position 6 of 11 items, 6+5=11>=11, and with page 1 of 3 this requests page 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (!loadingMore && (visibleCount + firstVisibleItem) >= totalCount
                        && totalCount != 0 && currentPage < pageTotal) {
                    loadingMore = true;
                    // The page number is raised before the request, and onRequestFailed lowers it
                    // again if this load fails.
                    currentPage++;
                    loadComments();
                }
            }
        });

        // Only the first page is requested here, and later pages come from the scroll listener.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_detail_back:
                getActivity().finish();
                break;
            case R.id.tv_share:
                MobclickAgent.onEvent(getActivity(), "fx_zt_mgztxq_fx");
                // Shares the pick id, the picture, the pick name and intro, which needs picture to
                // be parsed already.
                new ShareDialog(getActivity(), pick.getId(), picture.getPicture(),
                        2, pick.getName(), pick.getIntro(), null).show();
                break;
            case R.id.comment_bg:
                // Tapping the dim background closes the keyboard and the comment bar without
                // sending.
                hideKeyboard();
                commentBottomLayout.setVisibility(View.GONE);
                commentBackground.setVisibility(View.GONE);
                break;
            case R.id.btn_send_comment_bottom:
                sendComment(picture.getId());
                break;
            case R.id.tv_praise_num:
                Intent intent1 = new Intent(getActivity(), UserListActivity.class);
                intent1.putExtra("target_id", picture.getId());
                intent1.putExtra("type", 6);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent1);
                break;
            case R.id.tv_comment_num:
                Intent intent2 = new Intent(getActivity(), CommentListActivity.class);
                intent2.putExtra("target_id",picture.getId());
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The detail response holds the picture and the first comment page together, with 10
        // comments per page.
        requestType = TYPE_DETAIL;
        HashMap<String, String> params = new HashMap<>();
        params.put("pick_album_id", "" + pickAlbumId);
        params.put("page", "" + currentPage);
        params.put("comment_pagesize","10");
        requestJson("http://api.sample-service.example/v2/pickalbumdetail", params, TAG);
    }

    /**
     * Asks for the page in currentPage, 10 comments at a time, and the response is handled in the
     * TYPE_LOAD_MORE branch.
     */
    private void loadComments() {
        requestType = TYPE_LOAD_MORE;
        HashMap<String, String> params = new HashMap<>();
        params.put("pick_album_id", "" + pickAlbumId);
        params.put("page", "" + currentPage);
        params.put("pagesize", "10");
        if (!TextUtils.isEmpty(newestKey)) {
            params.put("newest_key", newestKey);
        }
        requestJson("http://api.sample-service.example/v2/pickalbumcommentlist", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject json) {
        super.onDataReceived(json);

        // Cleared before parsing, so a response that fails to parse still lets the next scroll
        // request a page.
        loadingMore = false;
        if (shareView != null) {
            shareView.setClickable(true);
        }
        try {
            // Only JSONException is caught. Any missing key stops parsing at that step, and the
            // views already updated keep their new values.
            if (requestType == TYPE_DETAIL) {
                String pictureStr = json.getString("album");
                picture = gson.fromJson(pictureStr, TopicDetailPicture.class);
                picture.setPictureHWRatio(hwRatio);
                pageTotal = json.getJSONObject("comment_page_data").getInt("page_total");
                currentPage = json.getJSONObject("comment_page_data").getInt("page");
                dataTotal = json.getJSONObject("comment_page_data").getInt("data_total");
                // Counts are written only when non-zero, so a zero total leaves the label text
                // from the layout in place.
                if (dataTotal != 0) {
                    commentCountView.setText(getString(R.string.comment) + " " + dataTotal);
                }
                if (picture.getTop_num() != 0) {
                    praiseCountView.setText(getString(R.string.praise) + " " + picture.getTop_num());
                }
                newestKey = json.getString("newest_comment_key");

                JSONArray commentsArray = json.getJSONArray("comment_list");
                // The list is refilled from scratch, so running this branch again replaces the
                // comments rather than adding to them.
                comments.clear();
                for (int i = 0; i < commentsArray.length(); i++) {
                    TopicPictureComment comment = gson.fromJson(commentsArray.getString(i), TopicPictureComment.class);
                    comments.add(comment);
                }

                if (comments.size() > 0) {
                    picture.setIsHasComment(true);
                } else {
                    picture.setIsHasComment(false);
                }

                // A new adapter is made for each detail response, and the load-more and send
                // branches depend on it being set.
                adapter = new TopicDetailAdapter2(getActivity(), picture, comments, this);
                // The footer reports no more data on the last page or when no comments exist. For
                // example, page 1 of 1 gives no further loads.
                if (currentPage == pageTotal || comments.size() == 0) {
                    adapter.setNoMoreData(true);
                }
                recyclerView.setAdapter(adapter);
            } else if (requestType == TYPE_LOAD_MORE) {
                pageTotal = json.getJSONObject("page_data").getInt("page_total");
                currentPage = json.getJSONObject("page_data").getInt("page");
                dataTotal = json.getJSONObject("page_data").getInt("data_total");
                newestKey = json.getString("newest_key");

                // A first page in a load-more response replaces the list, and later pages are
                // appended after the comments already held.
                if (currentPage == 1) {
                    comments.clear();
                }

                JSONArray commentsArray = json.getJSONArray("list");
                for (int i = 0; i < commentsArray.length(); i++) {
                    TopicPictureComment comment = gson.fromJson(commentsArray.getString(i), TopicPictureComment.class);
                    comments.add(comment);
                }
                if (currentPage == pageTotal || comments.size() == 0) {
                    adapter.setNoMoreData(true);
                }
                adapter.notifyDataSetChanged();
            } else if (requestType == TYPE_SEND_COMMENT) {
                // Re-enables sending, which sendComment turned off.
                sendButton.setClickable(true);

                // The first comment on a picture with none switches the adapter into its
                // has-comments state before the row is added.
                if (!adapter.hasComment()) {
                    adapter.setHasComment(true);
                }

                // The new comment is built locally from the sent text and the returned id instead
                // of reloading the list.
                TopicPictureComment comment = new TopicPictureComment();
                comment.setContent(commentContent);
                comment.setId(json.getString("comment_id"));
                // A reply is flagged with reply_id "1" and carries only the replied-to nick. A
                // plain comment gets "0".
                if (!TextUtils.isEmpty(replyToId)) {
                    UserWithNick userWithNick = new UserWithNick();
                    userWithNick.setNick(replyToNick);
                    CommentReply reply = new CommentReply();
                    reply.setUser(userWithNick);
                    comment.setReply(reply);
                    comment.setReply_id("1");
                } else {
                    comment.setReply_id("0");
                }
                // The author is filled from the saved login preferences, so the row shows the
                // current user without another request.
                User user = new User();
                user.setId(PrefsUtil.getString(getActivity(), "user_id"));
                user.setNick(PrefsUtil.getString(getActivity(), "user_name"));
                user.setAvatar(PrefsUtil.getString(getActivity(), "user_avatar"));
                user.setCity(PrefsUtil.getString(getActivity(), "user_city"));
                user.setProvince(PrefsUtil.getString(getActivity(), "user_province"));
                comment.setUser(user);
                comment.setPast_time(getString(R.string.just));
                // Newest first: the comment goes to the head of the list and shows "just
                // now"-style text from R.string.just.
                comments.add(0, comment);

                // The list index is 0, but the insert is reported at adapter position 1, and the
                // list scrolls to that row.
                adapter.notifyItemInserted(1);
                recyclerView.smoothScrollToPosition(1);
                commentInput.setText("");
                commentBottomLayout.setVisibility(View.GONE);
                commentBackground.setVisibility(View.GONE);
                commentInput.setText("");
                // Clearing the reply target makes the next send a plain comment, unless the user
                // taps a comment again.
                replyToId = null;
                ToastUtil.show(getActivity(), getString(R.string.comment_success));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the page step only for a failed load-more. For example, a failed page 2 sets
     * currentPage back to 1, so the next scroll asks for page 2 again.
     */
    @Override
    protected void onRequestFailed(int code, String codeDesc) {
        if (requestType == TYPE_LOAD_MORE && loadingMore) {
            currentPage--;
        }
        loadingMore = false;
        // Sending is re-enabled on any failure, not only a failed send.
        sendButton.setClickable(true);
    }

    /**
     * Send state kept between sendComment and its response: the sent text and the comment id and
     * nick being replied to. replyToId is null for a plain comment.
     */
    String commentContent;
    String replyToId;
    String replyToNick;

    /**
     * Works only when AppUtil.checkLoginOrPrompt returns true. Empty input shows a toast and sends
     * nothing.
     */
    public void sendComment(String pictureId) {
        if (AppUtil.checkLoginOrPrompt(getActivity())) {
            if (TextUtils.isEmpty(commentInput.getText())) {
                ToastUtil.show(getActivity(), "请填写评论后提交");
            } else {
                MobclickAgent.onEvent(getActivity(), "fx_zt_mgztxq_pls");
                // Sending is disabled until the response re-enables it.
                sendButton.setClickable(false);
                requestType = TYPE_SEND_COMMENT;
                HashMap<String, String> params = new HashMap<>();
                params.put("pick_album_id", "" + pickAlbumId);
                // The text is kept so that the success branch can show it without reading the
                // input again.
                commentContent = commentInput.getText().toString();
                params.put("content", commentInput.getText().toString());
                // The reply id is sent only when a comment was tapped through onCommentClick.
                if (!TextUtils.isEmpty(replyToId)) {
                    params.put("reply_id", replyToId);
                }
                requestJson("http://api.sample-service.example/v2/pickalbumcommentadd", params, TAG);
                // The keyboard is hidden as soon as the request starts, and the comment bar stays
                // open until the success response hides it.
                hideKeyboard();
            }
        }
    }

    /**
     * Does nothing when no view in the activity has focus, and otherwise closes the keyboard
     * through the comment input's window token.
     */
    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            commentInput.getWindowToken(),
                            0);
        }
    }

    /**
     * Opens the comment bar and its background, puts focus on the input, raises the keyboard and
     * scrolls the list to the top.
     */
    @Override
    public void onEmptyClick() {
        commentBottomLayout.setVisibility(View.VISIBLE);
        commentBackground.setVisibility(View.VISIBLE);
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        ((InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 2);
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * The label changes only when AppUtil.checkLoginOrPrompt returns true. A count of zero shows
     * the plain label with no number.
     */
    @Override
    public void onPraiseCountChanged(int count) {
        if (AppUtil.checkLoginOrPrompt(getActivity())) {
            if (count != 0) {
                praiseCountView.setText(getString(R.string.praise) + " " + count);
            } else {
                praiseCountView.setText(getString(R.string.praise));
            }
        }
    }

    /**
     * Turns the next send into a reply: it sets the hint and the reply target, then opens the bar
     * through onEmptyClick.
     */
    @Override
    public void onCommentClick(String nick, String commentId) {
        DebugLog.log("detail onItemClick " + nick + "," + commentId);
        commentInput.setHint(getString(R.string.reply) + nick);
        replyToId = commentId;
        replyToNick = nick;
        onEmptyClick();
    }

    /**
     * Public so that the host can close the bar, together with isCommentShown.
     */
    public void hideCommentBox() {
        hideKeyboard();
        commentBottomLayout.setVisibility(View.GONE);
        commentBackground.setVisibility(View.GONE);
    }

    /**
     * isShown is true only when the input and all of its ancestors are visible, so a hidden
     * comment bar makes it false.
     */
    public boolean isCommentShown() {
        return commentInput.isShown();
    }

    ImageView pictureView;
    PopupWindow savePopup;

    /**
     * Keeps the pressed image so that the save action and the popup anchor can use it.
     */
    @Override
    public void onImageLongClick(ImageView imageView) {
        this.pictureView = imageView;
        showSaveMenu();
    }

    /**
     * Builds the popup in code as a vertical layout: a save row, a divider and a cancel row, with
     * both rows weighted equally.
     */
    private void showSaveMenu() {
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(Color.parseColor("#52BEA6"));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(0));
        buttonParams.weight = 1;

        TextView saveButton = new TextView(getActivity());
        saveButton.setLayoutParams(buttonParams);
        saveButton.setText("保存图片");
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(Color.RED);
        saveButton.setBackgroundResource(R.drawable.edit_squre_bg);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = pictureView.getDrawable();
                // Only a BitmapDrawable with a bitmap can be saved. Any other drawable just closes
                // the popup.
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    // The application context is captured here on the main thread for the worker,
                    // which uses it for the content resolver and the broadcast.
                    saveContext = getActivity().getApplicationContext();
                    new Thread(saveImageTask).start();
                }
                savePopup.dismiss();
            }
        });

        View division = new View(getActivity());
        division.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtil.getConfigValue(2)));
        division.setBackgroundColor(Color.parseColor("#359D82"));

        TextView cancelButton = new TextView(getActivity());
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setText("取消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.RED);
        cancelButton.setBackgroundResource(R.drawable.edit_squre_bg);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePopup.dismiss();
            }
        });

        parentLayout.addView(saveButton);
        parentLayout.addView(division);
        parentLayout.addView(cancelButton);
        // Focusable and outside-touchable, with a background drawable set so that touches outside
        // the popup can dismiss it.
        savePopup = new PopupWindow(parentLayout, AppUtil.getConfigValue(218),
                AppUtil.getConfigValue(195));
        savePopup.setFocusable(true);
        savePopup.setOutsideTouchable(true);
        savePopup.setBackgroundDrawable(new BitmapDrawable());
        // Centred over the pressed image's window.
        savePopup.showAtLocation(pictureView, Gravity.CENTER, 0, 0);
    }

    /**
     * Written by the worker thread and read by saveResultHandler once the message arrives.
     */
    String resultMessage;
    private Context saveContext;
    // Saves the shown picture, registers it with the gallery and reports the result on the main thread
    private Runnable saveImageTask = new Runnable() {

        @Override
        public void run() {
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) pictureView.getDrawable();
                // The file name is the MD5 of the current time in milliseconds joined with a
                // random number up to 10,000,000, plus ".jpg".
                String fileName = Md5Util.md5(System.currentTimeMillis() + String.valueOf((int) (Math.random() * 10000000))) + ".jpg";
                // The bitmap is written first as a file in BitmapUtil's image directory, then
                // again as JPEG into the new MediaStore record below.
                saveBitmap(bitmapDrawable.getBitmap(), fileName);
                ContentValues values = new ContentValues();
                String path = BitmapUtil.getImageDirectory() + fileName;
                values.put(MediaStore.Images.Media.DESCRIPTION, "pet");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri record = saveContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // MediaStore takes no file path from the app since Android 10: the record holds the picture itself
                OutputStream out = saveContext.getContentResolver().openOutputStream(record);
                bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The scan broadcast points at the file written by saveBitmap, built from the same
                // directory and file name.
                Uri uri = Uri.parse("file:///" + path);
                saveContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                resultMessage = "成功保存到相册";
            } catch (IOException e) {
                resultMessage = "图片失败";
                e.printStackTrace();
            }

            // Sent after both success and IOException, so every save attempt ends in a toast.
            saveResultHandler.sendMessage(saveResultHandler.obtainMessage());
        }
    };
    /**
     * Created as a field while the fragment is built, so its messages are handled on that thread.
     * Here that is the main thread.
     */
    private Handler saveResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ToastUtil.show(getActivity(), resultMessage);
        }
    };

    /**
     * Writes the bitmap as full-quality JPEG to the image directory under the given name. Errors
     * while opening or writing are passed to the caller as IOException.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        File fileFolder = new File(BitmapUtil.getImageDirectory());
        // mkdir creates only the last directory level, so the parent path must already exist.
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
        File file = new File(BitmapUtil.getImageDirectory() + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }
}
