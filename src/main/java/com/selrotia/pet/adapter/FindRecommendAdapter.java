/*
 * Feeds a RecyclerView with one header row for a promotional image, one row per FindListItem and a
 * footer row showing either a spinner or an end tip, so adapter position p maps to list index p -
 * 1. Item rows are wired once in onCreateViewHolder: the holder's onClick reads data that bind
 * stored in view tags and hands it to a per-holder RecommendActionListener. That listener sends
 * follow, like and graffito requests and patches the model and views in place, or forwards to the
 * GraffitoListener. Voice clips share one MediaPlayer, a daemon Timer and a Handler, and
 * graffitoPosition is copied from the tapped row before each listener call.
 */
package com.selrotia.pet.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.TopicActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.activity.WebActivity;
import com.selrotia.pet.callback.GraffitoListener;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.HeartLayout;
import com.selrotia.pet.customview.ShareDialog;
import com.selrotia.pet.customview.TextureVideoView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Ad;
import com.selrotia.pet.model.FindListItem;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's list by reference, so changes made by the like and follow handlers, and
 * graffito pages appended to a post, are seen by later binds. Several click paths cast the context
 * to Activity for the login check, so the context given must be an Activity when those views are
 * tapped.
 */
public class FindRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType picks one from the position, and onCreateViewHolder
     * inflates a different layout for each; any other value makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_BOTTOM = 2;
    private static final int LIMIT = 10;

    private List<FindListItem> items;
    private Context context;
    private GraffitoListener callback;
    /**
     * Graffito index read by the listener methods for share, more menu, praise and graffito
     * author. Each holder keeps its own index and copies it here at the start of onClick, so this
     * value belongs to whichever row was tapped last.
     */
    private int graffitoPosition = 0;
    /**
     * Width of one cell when the screen width is split into ten columns with eleven 5dp gaps.
     * Example: a 1080px screen at density 3 makes 5dp = 15px, so (1080 - 11 * 15) / 10 = 91.5,
     * truncated by the int cast to 91.
     */
    private int itemWidth;
    /**
     * Header content; a null ad or an empty picture collapses the header to an invisible 1dp strip
     * when position 0 is bound.
     */
    private Ad ad;
    private int pendingPosition = 0;
    /**
     * Adapter position, header included, of the row whose voice clip was last started, or -1 when
     * none is; playRecord compares it with the tapped position to choose between switching clips
     * and stopping.
     */
    private int playingPosition = -1;
    /**
     * One player per adapter, shared by playRecord, stopRecord and prepareVideo, so any of them
     * resets whatever another had loaded.
     */
    MediaPlayer mediaPlayer;
    /**
     * Video view of the last video row whose image was tapped; pauseVideo acts on this one only.
     */
    TextureVideoView currentVideo;
    /**
     * The true argument makes the timer thread a daemon, so it does not keep the process alive; it
     * runs the one-second countdown of the voice clip.
     */
    private Timer playTimer = new Timer(true);
    /**
     * Duration label of the row counting down; timeHandler writes the remaining seconds into it
     * and the completion listeners write the full duration back.
     */
    private TextView durationView;
    /**
     * Countdown task of the current clip. A new one is built on every playRecord call and the
     * previous one cancelled, because a TimerTask can be scheduled only once.
     */
    private TimerTask durationTask;
    /**
     * Seconds left on the playing clip; decremented on the timer thread, read on the handler's
     * thread, and never taken below zero by the task.
     */
    private int remainingSeconds;
    /**
     * Read only when the footer row is bound: true hides the spinner and shows the end tip, false
     * shows the spinner and the loading text.
     */
    private boolean reachedEnd = false;


    /**
     * Takes the list by reference, precomputes itemWidth from the screen width kept in the app
     * settings, and creates the MediaPlayer that every voice clip and prepareVideo reuse.
     */
    public FindRecommendAdapter(Context context, List<FindListItem> items, GraffitoListener callback) {
        this.context = context;
        this.items = items;
        this.itemWidth = (int) ((AppController.getInstance().getAppSettings().getScreenWidth()
                - 11 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()))
                / 10);

        this.callback = callback;

        // A fresh MediaPlayer starts in the idle state that setDataSource in playRecord needs;
        // later clips get back to idle through reset.
        mediaPlayer = new MediaPlayer();
    }


    /**
     * Each item holder receives its own anonymous RecommendActionListener closing over the
     * adapter's context, callback and graffitoPosition, so all network work and navigation for a
     * row lives here while the holder only collects views and tags.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tab_recommend_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_recommend, parent, false);
            viewHolder = new RecommendViewHolder(view, new RecommendActionListener() {
                @Override
                public void openUserProfile(String userId) {
                    AppUtil.goToUserInfo(context, userId);
                }

                @Override
                public void onFollowClicked(final User user,
                                            int position,
                                            final TextView followText,
                                            final ImageView followIcon,
                                            final LinearLayout followLayout) {
                    // The follow flag on the User picks the request: 1 sends the unfollow request,
                    // any other value the follow request. onClick made the button unclickable
                    // before calling here, and only onSuccess and code 20005 make it clickable
                    // again.
                    if (user.getIs_attention() == 1) {
                        AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnuserunattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(context, "取消关注成功");
                                // Updates the User held by the item, so the next bind of this row
                                // draws the unfollowed look without a reload.
                                user.setIs_attention(0);
                                followText.setText(context.getResources().getText(R.string.follow_her));
                                followIcon.setImageResource(R.drawable.hall_icon_add);
                                followText.setTextColor(context.getResources().getColor(R.color.main_font_red));
                                followLayout.setBackgroundResource(R.drawable.follow_border);
                                followLayout.setClickable(true);
                            }

                            @Override
                            public void onFailure(int code, String message) {

                                // Each failure code shows the server's message through ToastUtil;
                                // 20005 also applies the same unfollowed state as onSuccess, so
                                // the button ends in the state that was asked for.
                                switch (code) {
                                    case 20001:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, message);
                                        user.setIs_attention(0);
                                        followText.setText(context.getResources().getText(R.string.follow_her));
                                        followIcon.setImageResource(R.drawable.hall_icon_add);
                                        followText.setTextColor(context.getResources().getColor(R.color.main_font_red));
                                        followLayout.setBackgroundResource(R.drawable.follow_border);
                                        followLayout.setClickable(true);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }

                            // Network errors and the finish callback leave the row as it is.
                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                    else {
                        // Follow request; success sets the flag to 1 and switches the button to
                        // the followed look with white text.
                        AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnuserattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(context, "关注成功");
                                user.setIs_attention(1);
                                followText.setText(context.getResources().getText(R.string.follow_already));
                                followIcon.setImageResource(R.drawable.hall_icon_right);
                                followText.setTextColor(Color.WHITE);
                                followLayout.setBackgroundResource(R.drawable.follow_select);
                                followLayout.setClickable(true);
                            }

                            @Override
                            public void onFailure(int code, String message) {

                                // Code 20001 is silent; the others show the server's message, and
                                // 20005 also applies the followed state exactly as onSuccess does.
                                switch (code) {
                                    case 20001:
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, message);
                                        user.setIs_attention(1);
                                        followText.setText(context.getResources().getText(R.string.follow_already));
                                        followIcon.setImageResource(R.drawable.hall_icon_right);
                                        followText.setTextColor(Color.WHITE);
                                        followLayout.setBackgroundResource(R.drawable.follow_select);
                                        followLayout.setClickable(true);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }

                            }

                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                }

                // The holder passes the album id from showFrame's tag first and its adapter
                // position second; both go on to onPositionChanged in that same order.
                @Override
                public void onPageSelected(int position, int albumId) {
                    callback.onPositionChanged(position, albumId);
                }

                // Delegates to playRecord; position is the holder's layout position, which counts
                // the header row.
                @Override
                public void onPlayRecord(TextView durationView, ImageView recordBackground, String url, int position) {
                    playRecord(durationView, recordBackground, url, position);
                }

                @Override
                public void onShare(int petId, String imageUrl, String title, String content, ArrayList<Graffito> graffitos, String share_image) {

                    // share_image carries the post's video URL from shareView's tag. A video share
                    // gets that URL; otherwise the chartlet list of the graffito at
                    // graffitoPosition is shared when the list has that index, and a post without
                    // graffiti gets null. Example: 3 graffiti and graffitoPosition 1 share the
                    // chartlets of the second graffito.
                    if (!TextUtils.isEmpty(share_image)) {
                        ShareDialog dialog = new ShareDialog(context, petId, imageUrl, 1, title, content, null, callback);
                        dialog.setVideoUrl(share_image);
                        dialog.show();

                    }
                    else if (graffitos != null && graffitos.size() > graffitoPosition) {
                        new ShareDialog(context, petId, imageUrl, 1, title, content, graffitos.get(graffitoPosition).getChartlet_list(), callback).show();
                    }
                    else {
                        new ShareDialog(context, petId, imageUrl, 1, title, content, null, callback).show();
                    }

                    // Reports the opened share to the GraffitoListener after the dialog is shown,
                    // with a null second argument.
                    if (callback != null) {
                        callback.onShareOpened(petId, null);
                    }
                }

                @Override
                public void openPetDetail(int petId) {
                    // Opens the post detail with is_comment set; FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity run from a context that is not an Activity.
                    Intent intent1 = new Intent(context, PetDetailActivity.class);
                    intent1.putExtra("id", petId);
                    intent1.putExtra("is_comment", true);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }

                @Override
                public void onLikeClicked(final FindListItem item, int albumId, int position, final TextView likeView, final LinearLayout likeLayout, final ImageView likeIcon, final HeartLayout heartLayout) {

                    // The item's like flag picks the request: 1 sends unlike, any other value
                    // sends like. The album id goes out as a string built from the int.
                    if (item.getIs_like() == 1) {
                        AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnpetalbumunlike", "pet_album_id", "" + albumId, new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(context, "取消成功");
                                item.setIs_like(0);
                                // Success reverts the local like: count minus one, then the
                                // signed-in user's entries are dropped from like_list by matching
                                // the stored user id, and the avatar tagged with that id is
                                // dropped from the liker row.
                                item.setLike_num(item.getLike_num() - 1);
                                String myId = PrefsUtil.getString(context, "user_id");
                                for (int i = 0; i < item.getLike_list().size(); i++) {
                                    if (item.getLike_list().get(i).getId().equals(myId)) {
                                        item.getLike_list().remove(i);
                                    }
                                }
                                // Liker avatars carry a user id as their tag; the more icon has
                                // none, so the null check keeps it in the row.
                                for (int i = 0; i < likeLayout.getChildCount(); i++) {
                                    if (likeLayout.getChildAt(i).getTag() != null && ((String) likeLayout.getChildAt(i).getTag()).equals(myId)) {

                                        likeLayout.removeViewAt(i);
                                    }
                                }
                                likeIcon.setImageResource(R.drawable.hall_icon_like_nor);
                                // The label is rebuilt from the decremented count held on the
                                // item.
                                likeView.setText("喜欢 " + item.getLike_num());
                            }

                            @Override
                            public void onFailure(int code, String message) {

                                // 20001 is silent; 20005 also marks the item unliked and redraws
                                // the label with the unchanged count.
                                switch (code) {
                                    case 20001:
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, message);
                                        item.setIs_like(0);
                                        likeIcon.setImageResource(R.drawable.hall_icon_like_nor);
                                        likeView.setText("喜欢 " + item.getLike_num());
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }

                            @Override
                            public void onNetworkError() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                    else {
                        AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnpetalbumlike", "pet_album_id", "" + albumId, new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(context, "喜欢成功");
                                item.setIs_like(1);
                                // Success increments the count and switches the icon before the
                                // heart animation and the avatar insertion below.
                                item.setLike_num(item.getLike_num() + 1);
                                likeIcon.setImageResource(R.drawable.hall_icon_like_down);
                                likeView.setText("喜欢 " + item.getLike_num());
                                // Colors for the floating hearts
                                int colors[] = {
                                        Color.rgb(0xFF, 0xF6, 0x8F),
                                        Color.rgb(0xFF, 0xE4, 0xFF),
                                        Color.rgb(0xFF, 0xDE, 0xAD),
                                        Color.rgb(0xFF, 0XC1, 0xC1),
                                        Color.rgb(0xFF, 0xB9, 0x0F),
                                        Color.rgb(0xFF, 0xA5, 0x4F),
                                        Color.rgb(0xFF, 0x6E, 0xB4),
                                        Color.rgb(0xFF, 0x30, 0x30),
                                        Color.rgb(0xf7, 0xf7, 0xf7),
                                        Color.rgb(0xEE, 0xEE, 0x00),
                                        Color.rgb(0xee, 0xae, 0xee),
                                        Color.rgb(0xee, 0x76, 0x21),
                                        Color.rgb(0xee, 0x00, 0xee),
                                        Color.rgb(0xCA, 0xFF, 0x70),
                                        Color.rgb(0xBB, 0xFF, 0xFF),
                                        Color.rgb(0xB4, 0xEE, 0xB4),
                                        Color.rgb(0x9F, 0x79, 0xEE),
                                        Color.rgb(0x9B, 0x30, 0xFF),
                                        Color.rgb(0x9A, 0x32, 0xCD),
                                        Color.rgb(0x9B, 0xF5, 0xFF),
                                        Color.rgb(0x87, 0xCE, 0xFF),
                                        Color.rgb(0x7F, 0xFF, 0x00),
                                        Color.rgb(0x7a, 0x67, 0xd0),
                                        Color.rgb(0x63, 0xb8, 0xff),
                                        Color.rgb(0x4e, 0xee, 0x94),
                                        Color.rgb(0x00, 0xBF, 0xFF),
                                        Color.rgb(0x00, 0xFF, 0),
                                        Color.rgb(0xFF, 0xEC, 0x8B),
                                        Color.rgb(0xFF, 0xDA, 0xB9),
                                        Color.rgb(0xFF, 0xB6, 0xC1),
                                        Color.rgb(0xFF, 0xC1, 0x25),
                                        Color.rgb(0xFF, 0x83, 0xFA),
                                        Color.rgb(0xFF, 0x7F, 0x24),
                                        Color.rgb(0xFF, 0x6A, 0x6A),
                                        Color.rgb(0xFF, 0x40, 0x40),
                                        Color.rgb(0xFF, 0x14, 0x93),
                                        Color.rgb(0xF0, 0xFF, 0xF0),
                                        Color.rgb(0xEE, 0x7A, 0xE9),
                                        Color.rgb(0xEE, 0x5C, 0x42),
                                        Color.rgb(0xEE, 0x00, 0x00),
                                        Color.rgb(0xdd, 0xa0, 0xdd),
                                        Color.rgb(0xD1, 0x5F, 0xEE),
                                        Color.rgb(0xCD, 0x69, 0xC9),
                                        Color.rgb(0xCD, 0x00, 0xCD),
                                        Color.rgb(0xC6, 0xE2, 0xFF),
                                        Color.rgb(0xBF, 0x3E, 0xFF),
                                        Color.rgb(0xBC, 0xEE, 0x68),
                                        Color.rgb(0x93, 0xEE, 0xEE),
                                        Color.rgb(0x00, 0xFA, 0x9A),
                                        Color.rgb(0x00, 0x00, 0xFF),
                                        Color.rgb(0xFA, 0xF0, 0xFF),
                                        Color.rgb(0xFF, 0xE4, 0xB5),
                                        Color.rgb(0xFF, 0xD7, 0),
                                        Color.rgb(0xFF, 0xB5, 0xC5),
                                        Color.rgb(0xFF, 0x3E, 0x96),
                                        Color.rgb(0xFF, 0, 0xff),
                                        Color.rgb(0xF4, 0xA4, 0x60),
                                        Color.rgb(0xFF, 0xFF, 0x00),
                                        Color.rgb(0xFF, 0xE1, 0xFF),
                                        Color.rgb(0xFF, 0x34, 0x4f)

                                };
                                // Posts three hearts 300ms apart, at 0, 300 and 600ms; the Handler
                                // built here uses the looper of the thread running onSuccess.
                                for (int i = 0; i < 3; i++) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Random random = new Random();
                                            // nextInt(59) returns an index from 0 to 58, drawn by
                                            // a new Random for each heart.
                                            int index = random.nextInt(59);
                                            heartLayout.addHeart(colors[index]);
                                        }
                                    }, i * 300);
                                }
                                // Clears every heart view 1900ms after success, which leaves the
                                // last heart, added at 600ms, 1300ms on screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        heartLayout.removeAllViews();
                                    }
                                }, 1900);
                                // Builds a minimal User from stored preferences so the new avatar
                                // can lead like_list and be found again by id on unlike.
                                User myself = new User();
                                myself.setId(PrefsUtil.getString(context, "user_id"));
                                myself.setAvatar(PrefsUtil.getString(context, "user_avatar"));
                                item.getLike_list().add(0, myself);
                                // Same 70 by 70 size and 13 right margin that bind gives every
                                // liker avatar.
                                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
                                imageParams.rightMargin = AppUtil.getConfigValue(13);
                                // Caps the row at the nine children bind draws. With nine,
                                // [a0..a7, more], removing index 7 leaves eight, so the next block
                                // runs too: it appends a new more icon and removes index 7, the
                                // old icon, giving [a0..a6, more]; the insert then yields [me,
                                // a0..a6, more].
                                if (likeLayout.getChildCount() == 9) {
                                    likeLayout.removeViewAt(7);
                                }
                                // With eight avatars [a0..a7], appending the more icon and
                                // dropping index 7 gives [a0..a6, more], and the insert makes
                                // nine. A row with fewer than eight children skips both blocks and
                                // just grows by one.
                                if (likeLayout.getChildCount() == 8) {
                                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(23), AppUtil.getConfigValue(44));
                                    iconParams.gravity = Gravity.CENTER_VERTICAL;
                                    ImageView imageView = new ImageView(context);
                                    imageView.setImageResource(R.drawable.hall_icon_more);
                                    imageView.setLayoutParams(iconParams);
                                    likeLayout.addView(imageView);
                                    likeLayout.removeViewAt(7);
                                }
                                CircleImageView imageView = new CircleImageView(context);

                                ImageLoader.getInstance().displayImage(myself.getAvatar(), imageView, AppController.getInstance().getBgOptions());
                                imageView.setLayoutParams(imageParams);
                                // Tagged with the user id so the unlike path can find and remove
                                // this view, and so a tap opens that profile.
                                imageView.setTag(myself.getId());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        AppUtil.goToUserInfo(context, (String) v.getTag());
                                    }
                                });
                                // Index 0 puts the newest liker first, matching like_list, where
                                // the same user was inserted at index 0.
                                likeLayout.addView(imageView, 0);
                            }

                            @Override
                            public void onFailure(int code, String message) {

                                // 20001 is silent; 20005 marks the item liked and redraws icon and
                                // label without touching the count or the avatar row.
                                switch (code) {
                                    case 20001:
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, message);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, message);
                                        item.setIs_like(1);
                                        likeIcon.setImageResource(R.drawable.hall_icon_like_down);
                                        likeView.setText("喜欢 " + item.getLike_num());
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            }

                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                }

                // Forwards the album id, the picture URL from graffitoView's tag and the adapter
                // position to onGraffitoAdded.
                @Override
                public void onCommentRequested(int albumId, String url, int position) {
                    callback.onGraffitoAdded(albumId, url, position);
                }

                @Override
                public void onMoreMenu(int petId, String url, ArrayList<Graffito> graffitos) {

                    // A null list reports a null graffito; a list that has graffitoPosition
                    // reports that graffito; a non-null list shorter than that index makes no
                    // call.
                    if (graffitos != null) {
                        if (graffitos.size() > graffitoPosition) {
                            //Pass the graffito info to callback if graffito is available.
                            Graffito graffito = graffitos.get(graffitoPosition);
                            callback.onGraffitoUpdated(petId, url, graffito);
                        }
                    }
                    else {
                        callback.onGraffitoUpdated(petId, url, (Graffito) (null));
                    }
                }

                // Praise changes the model and views before the request, so the success callbacks
                // below have nothing left to do. An index past the end of the list does nothing at
                // all.
                @Override
                public void onPraiseClicked(final ArrayList<Graffito> graffitos, int position, final ImageView praiseView, final TextView praiseCounter) {
                    if (graffitoPosition < graffitos.size()) {
                        final Graffito graffito = graffitos.get(graffitoPosition);
                        // With is_top at 1 the tap removes the praise locally: flag to 0, count
                        // minus one, unselected icon, new count, then the request.
                        if (graffito.getIs_top() == 1) {
                            ToastUtil.show(context, "取消赞涂鸦成功");
                            graffito.setIs_top(0);
                            graffito.setTop_num(graffito.getTop_num() - 1);
                            praiseView.setImageResource(R.drawable.praise_unselected);
                            praiseCounter.setText("" + graffito.getTop_num());
                            AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnpetalbumgraffitountop",
                                    "pet_album_graffito_id",
                                    "" + graffito.getId(),
                                    new AppUtil.SimpleCallback() {
                                        @Override
                                        public void onSuccess() {


                                        }

                                        @Override
                                        public void onFailure(int code, String message) {

                                            // Failures only show the server's message, silent for
                                            // 20001; the local change made above stays in place.
                                            switch (code) {
                                                case 20001:
                                                    break;
                                                case 20002:
                                                    ToastUtil.show(context, message);
                                                    break;
                                                case 20004:
                                                    ToastUtil.show(context, message);
                                                    break;
                                                case 20005:
                                                    ToastUtil.show(context, message);
                                                    break;
                                                default:
                                                    ToastUtil.show(context, message);
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onNetworkError() {

                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    }
                            );

                        }
                        else {
                            // Adds the praise locally first: flag 1, count plus one, selected icon
                            // and new count, then the request.
                            ToastUtil.show(context, "赞涂鸦成功");
                            graffito.setIs_top(1);
                            graffito.setTop_num(graffito.getTop_num() + 1);
                            praiseView.setImageResource(R.drawable.praise_selected);
                            praiseCounter.setText("" + graffito.getTop_num());
                            AppUtil.sendSimpleRequest(context, "https://api.petshow.cc/v1/fnpetalbumgraffitotop",
                                    "pet_album_graffito_id",
                                    "" + graffito.getId(),
                                    new AppUtil.SimpleCallback() {
                                        @Override
                                        public void onSuccess() {


                                        }

                                        @Override
                                        public void onFailure(int code, String message) {

                                            switch (code) {
                                                case 20001:
                                                    break;
                                                case 20002:
                                                    ToastUtil.show(context, message);
                                                    break;
                                                case 20004:
                                                    ToastUtil.show(context, message);
                                                    break;
                                                // 20005 shows a fixed toast and keeps the praised
                                                // flag and icon; the counter shows the count already
                                                // raised above.
                                                case 20005:
                                                    ToastUtil.show(context, "已经赞过");
                                                    graffito.setIs_top(1);
                                                    praiseView.setImageResource(R.drawable.praise_selected);
                                                    praiseCounter.setText("" + graffito.getTop_num());
                                                    break;
                                                default:
                                                    ToastUtil.show(context, message);
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onNetworkError() {

                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    }
                            );
                        }
                    }

                }

                @Override
                public void openGraffitoUser(ArrayList<Graffito> graffitos) {
                    // Opens the profile of the author of the graffito at the adapter-level index,
                    // which onClick set from this row just before.
                    AppUtil.goToUserInfo(context, graffitos.get(graffitoPosition).getUser().getId());
                }

            });

        } else if (viewType == TYPE_BOTTOM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            viewHolder = new BottomViewHolder(view);
        } else {
            // Any value outside the three type constants throws instead of returning a null
            // holder.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder class rather than the view type; each branch casts to the class
     * onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            // The ad shows only with a non-empty picture URL. The image size is set again on each
            // bind because the other branch shrinks it to 1dp.
            if (ad != null && !TextUtils.isEmpty(ad.getPicture())) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(153));
                params.topMargin = AppUtil.dipToPx(context.getResources(), 3);
                ((HeaderViewHolder) holder).adImage.setLayoutParams(params);
                ((HeaderViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).adImage.setVisibility(View.VISIBLE);
                DebugLog.log("adapter ad is " + ad.getPicture());
                ImageLoader.getInstance().displayImage(ad.getPicture(), ((HeaderViewHolder) holder).adImage, AppController.getInstance().getBgOptions());
                ((HeaderViewHolder) holder).adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the tap as an analytics event, then routes by jump type: 1 opens
                        // the post detail with the album id, 2 the topic page with the pick id, 3
                        // the web page with the ad URL; other values only log.
                        MobclickAgent.onEvent(context, "dt_tgt");
                        if (ad.getJump_type() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, PetDetailActivity.class);
                            intent.putExtra("id", ad.getPet_album_id());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (ad.getJump_type() == 2) {
                            Intent intent = new Intent(context, TopicActivity.class);
                            intent.putExtra("id", ad.getPick_id());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (ad.getJump_type() == 3) {
                            Intent intent = new Intent();
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("url", ad.getUrl());
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);

                        }
                    }
                });
            }
            else {
                ((HeaderViewHolder) holder).adContainer.setVisibility(View.GONE);
                // Without an ad the container is gone and the image becomes a full-width (-1 is
                // MATCH_PARENT) 1dp-high invisible view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, AppUtil.dipToPx(context.getResources(), 1));
                ((HeaderViewHolder) holder).adImage.setLayoutParams(params);
                ((HeaderViewHolder) holder).adImage.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof RecommendViewHolder) {
            //This position has included the position of the header view.
            ((RecommendViewHolder) holder).graffitoPosition = 0;
            // Drops the header. Example: with three items, adapter positions 1, 2 and 3 bind items
            // 0, 1 and 2.
            final int absPosition = position - 1;
            DebugLog.log("onBindViewHolder position is " + absPosition + " ,mGraffitoPosition is " + graffitoPosition);
            final FindListItem findListItem = items.get(absPosition);
            // Message bar is full width and 64dp high; the first item gets a 4dp top margin and
            // the rest 6dp, set on every bind because holders move between positions.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, AppUtil.dipToPx(context.getResources(), 64));
            if (absPosition == 0) {

                params1.topMargin = AppUtil.dipToPx(context.getResources(), 4);

            }
            else {
                params1.topMargin = AppUtil.dipToPx(context.getResources(), 6);
            }
            ((RecommendViewHolder) holder).messageContainer.setLayoutParams(params1);
            ((RecommendViewHolder) holder).bind(findListItem, absPosition);
        } else if (holder instanceof BottomViewHolder) {
            BottomViewHolder bottomHolder = (BottomViewHolder) holder;

            // The footer text follows the flag set through setReachedEnd at the time this row is
            // bound.
            if (reachedEnd) {
                bottomHolder.loadingBar.setVisibility(View.GONE);
                bottomHolder.tipView.setText("已到底部");
            }
            else {
                bottomHolder.loadingBar.setVisibility(View.VISIBLE);
                bottomHolder.tipView.setText("加载中...");
            }
        }
    }

    /**
     * Only stores the ad; the header reflects it once position 0 is bound again.
     */
    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Only stores the flag; the footer reflects it once its row is bound again.
     */
    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }


    /**
     * Toggles voice playback for the row at adapter position position. A busy player is stopped
     * and reset; a tap on another row then starts that row's clip, while a tap on the same row
     * leaves it stopped. An idle player loads and starts the clip. Start is asynchronous: the
     * prepared listener starts audio, swaps to the pause background and schedules the countdown.
     */
    private void playRecord(TextView durationView, ImageView recordBackground, String url, int position) {
        Uri uri = Uri.parse(url);

        this.durationView = durationView;
        // position - 1 drops the header. Example: a tap on adapter position 3 reads the duration
        // of item 2.
        remainingSeconds = items.get(position - 1).getVoice_duration();
        // Cancels the previous countdown first, so two tasks never decrement remainingSeconds
        // together.
        if (durationTask != null) {
            durationTask.cancel();
        }

        // Runs on the timer thread once a second, decrements down to zero and posts message 1 to
        // timeHandler, which writes the label on its own thread because views may only be changed
        // from the thread that owns them.
        durationTask = new TimerTask() {
            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    timeHandler.sendEmptyMessage(1);
                }
            }
        };
        DebugLog.log("FindRecommendAdapter playRecord duration is " + remainingSeconds);

        try {
            // stop then reset brings the player back to idle, which setDataSource needs before it
            // accepts another clip.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                // A different row: remember it as playing and load its clip; the listeners below
                // belong to that row's views.
                if (position != playingPosition) {
                    playingPosition = position;
                    mediaPlayer.setDataSource(context, uri);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            recordBackground.setImageResource(R.drawable.edit_record_pause_bg);
                            // A zero duration has nothing to count, so the task is cancelled
                            // instead of scheduled. Example: a 5 second clip shows 4, 3, 2 and 1
                            // at one-second steps; the tick reaching 0 leaves the label, and
                            // completion writes 5 back.
                            if (remainingSeconds > 0) {
                                playTimer.schedule(durationTask, 1000, 1000);
                            }
                            else {
                                durationTask.cancel();
                            }

                        }
                    });

                    // On completion the player returns to idle and the row gets its idle
                    // background and full duration.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                                recordBackground.setImageResource(R.drawable.edit_record_bg);
                                FindRecommendAdapter.this.durationView.setText(items.get(position - 1).getVoice_duration() + "″");

                            }
                        }
                    });
                }
                else {
                    // Same row tapped while playing: playback was stopped above, so only the
                    // countdown and the visuals are reset; playingPosition keeps its value and the
                    // next tap finds the player idle.
                    durationTask.cancel();
                    recordBackground.setImageResource(R.drawable.edit_record_bg);
                    durationView.setText(items.get(position - 1).getVoice_duration() + "″");
                }
            }
            else {
                // Idle player: flags the item as playing, remembers the position and prepares the
                // clip asynchronously.
                items.get(position - 1).setIsPlayRecord(true);
                playingPosition = position;
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        recordBackground.setImageResource(R.drawable.edit_record_pause_bg);
                        if (remainingSeconds > 0) {
                            playTimer.schedule(durationTask, 1000, 1000);
                        }
                        else {
                            durationTask.cancel();
                        }

                    }
                });

                // Completion cancels the countdown, resets the player, clears the item's flag,
                // restores the idle look and sets playingPosition back to -1 so the next tap
                // starts fresh.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            durationTask.cancel();
                            mediaPlayer.reset();
                            items.get(position - 1).setIsPlayRecord(false);
                            recordBackground.setImageResource(R.drawable.edit_record_bg);
                            FindRecommendAdapter.this.durationView.setText(items.get(position - 1).getVoice_duration() + "″");
                            playingPosition = -1;

                        }
                    }
                });
            }

        } catch (IllegalArgumentException e) {
            // Bad URLs and illegal player states are printed and otherwise ignored; the row keeps
            // the look it had.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler bound to the looper of the thread that creates the adapter; the check skips the
     * write once the countdown has reached zero.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (remainingSeconds > 0) {
                durationView.setText(remainingSeconds + "″");
            }
        }
    };


    /**
     * An empty list still yields 2, so header and footer are always present.
     */
    @Override
    public int getItemCount() {
        //+2 for head view and bottom view.
        return items.size() + 2;
    }

    /**
     * Example: with 4 items, 0 is the header, 1 to 4 are items and 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        else if (position == items.size() + 1) {
            return TYPE_BOTTOM;
        }
        else {
            return TYPE_ITEM;
        }
    }

    /**
     * Sizes the ad image at creation to the same 750 by 153 config values and 3dp top margin that
     * a bind with an ad applies.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView adIcon;
        private ImageView adImage;
        private FrameLayout adContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.iv_recommend_ad);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750), AppUtil.getConfigValue(153));
            params.topMargin = AppUtil.dipToPx(context.getResources(), 3);
            adImage.setLayoutParams(params);
            adContainer = (FrameLayout) itemView.findViewById(R.id.frame_ad_container);
        }
    }


    /**
     * Footer views whose spinner and tip text onBindViewHolder sets from reachedEnd.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadingBar;
        private TextView tipView;

        public BottomViewHolder(View itemView) {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tipView = (TextView) itemView.findViewById(R.id.tv_tip);

        }
    }


    /**
     * Holds every view of one post row. bind stores the data each click needs in view tags, such
     * as the album id on showFrame, the User on followLayout, the item on likeView and the
     * graffito list on graffitoAvatarLayout, and onClick reads them back, so every click depends
     * on a prior bind.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView userAvatar;
        LinearLayout userNameLayout;
        private TextView userNameView;
        private TextView addressView;
        private TextView followTextView;
        private LinearLayout followLayout;
        private ImageView followIcon;
        private ImageView originalImage;
        protected TextView wordView;
        LinearLayout commentListLayout;
        private TextView shareView;
        private ImageView shareIcon;
        LinearLayout shareLayout;
        LinearLayout commentLayout;
        private ImageView commentIcon;
        private TextView commentView;
        private TextView likeView;
        LinearLayout likeLayout;
        private ImageView likeIcon;
        private TextView dateView;
        private ImageView dataIcon;
        FrameLayout showFrame;
        RelativeLayout messageContainer;
        FrameLayout frameContainer;
        RecyclerViewPager graffitoPager;
        RelativeLayout labelFrame;
        TextView currentIndexView;
        TextView totalView;
        TextView graffitoPraiseView;
        ImageView praiseIcon;
        CircleImageView graffitoAvatar;
        private TextView graffitoView;
        ImageView menuIcon;
        private ImageView playIcon;
        TextureVideoView videoView;
        ProgressBar waitingBar;
        ProgressBar progressBar;
        ImageView recordBackground;
        RelativeLayout recordLayout;
        TextView recordDurationView;
        LinearLayout graffitoAvatarLayout;
        RecommendActionListener listener;
        RecommendViewHolder nextHolder = null;
        LinearLayout moreLayout;
        HeartLayout heartLayout;
        LinearLayout dataLayout;
        /**
         * Index of the graffito shown in this row's pager; set to 0 by onBindViewHolder, changed
         * when the pager settles, and copied to the adapter field when any view of the row is
         * clicked.
         */
        int graffitoPosition = 0;

        /**
         * Finds every view once and fixes sizes and margins from AppUtil.getConfigValue; only data
         * set in bind changes per row. The listener given here handles every action the row
         * forwards.
         */
        public RecommendViewHolder(View itemView, RecommendActionListener listener) {
            super(itemView);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.id_more);
            moreLayout.setVisibility(View.GONE);
            heartLayout = (HeartLayout) itemView.findViewById(R.id.id_heart_layout);

            dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_data);

            userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            userNameLayout = (LinearLayout) itemView.findViewById(R.id.ll_user_name);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            addressView = (TextView) itemView.findViewById(R.id.user_address);
            followTextView = (TextView) itemView.findViewById(R.id.add_friend);
            followLayout = (LinearLayout) itemView.findViewById(R.id.ll_follow);
            followIcon = (ImageView) itemView.findViewById(R.id.iv_follow);
            originalImage = (ImageView) itemView.findViewById(R.id.iv_original);
            wordView = (TextView) itemView.findViewById(R.id.word);
            commentListLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_linear);
            shareView = (TextView) itemView.findViewById(R.id.tv_share);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_shar);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.id_ll_shar);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.id_ll_comment);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            likeView = (TextView) itemView.findViewById(R.id.tv_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.id_ll_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            dataIcon = (ImageView) itemView.findViewById(R.id.iv_data);
            showFrame = (FrameLayout) itemView.findViewById(R.id.frame_show);
            messageContainer = (RelativeLayout) itemView.findViewById(R.id.msg_container);
            frameContainer = (FrameLayout) itemView.findViewById(R.id.frame_container);
            // Makes the media area square: full width and a height equal to the screen width from
            // the app settings.
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(-1, (int) AppController.getInstance().getAppSettings().getScreenWidth());
            showFrame.setLayoutParams(params0);

            graffitoPager = (RecyclerViewPager) itemView.findViewById(R.id.rvp_show);
            labelFrame = (RelativeLayout) itemView.findViewById(R.id.label_frame);
            // The graffito pager scrolls horizontally through a LinearLayoutManager.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            graffitoPager.setLayoutManager(layoutManager);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

            labelFrame.setPadding(AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30), 0);
            labelFrame.setLayoutParams(params);

            currentIndexView = (TextView) itemView.findViewById(R.id.tv_cur);
            totalView = (TextView) itemView.findViewById(R.id.tv_total);
            graffitoPraiseView = (TextView) itemView.findViewById(R.id.tv_gra_praise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
            graffitoAvatar = (CircleImageView) itemView.findViewById(R.id.avatar_graffito);
            graffitoView = (TextView) itemView.findViewById(R.id.tv_graffito);
            menuIcon = (ImageView) itemView.findViewById(R.id.iv_menu_more);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            videoView = (TextureVideoView) itemView.findViewById(R.id.texture_video_view);
            waitingBar = (ProgressBar) itemView.findViewById(R.id.pb_waiting);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_progressbar);
            recordBackground = (ImageView) itemView.findViewById(R.id.iv_record_bg);
            recordLayout = (RelativeLayout) itemView.findViewById(R.id.rel_record);
            recordDurationView = (TextView) itemView.findViewById(R.id.tv_record_duration);
            graffitoAvatarLayout = (LinearLayout) itemView.findViewById(R.id.ll_graffito_user_avatar);


            graffitoAvatarLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
            messageContainer.setLayoutParams(params1);

            // Avatar is 90 by 90, vertically centered with a 30 left margin; the name block sits
            // to its right through RIGHT_OF on the avatar's id.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(90), AppUtil.getConfigValue(90));
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.leftMargin = AppUtil.getConfigValue(30);
            userAvatar.setLayoutParams(params2);

            RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(-2, -2);
            userNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            userNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_avatar);
            userNameParams.leftMargin = AppUtil.getConfigValue(20);
            userNameLayout.setLayoutParams(userNameParams);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-1, -2);
            commentListLayout.setPadding(AppUtil.getConfigValue(30), AppUtil.getConfigValue(30), 0, 0);
            commentListLayout.setLayoutParams(params3);

            new RelativeLayout.LayoutParams(-2, -2);
            dataLayout.setPadding(0, AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30));

            LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(-2, -2);
            dataParams.leftMargin = AppUtil.getConfigValue(10);
            dateView.setLayoutParams(dataParams);
            LinearLayout.LayoutParams dataImageParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            dataIcon.setLayoutParams(dataImageParams);

            // Action bar order: date block, comment block right of it, like block right of the
            // comment block, and share pinned to the parent's right edge, each with 30 units of
            // vertical padding.
            RelativeLayout.LayoutParams commentViewParams = new RelativeLayout.LayoutParams(-2, -2);
            commentViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.ll_data);
            commentViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            commentViewParams.leftMargin = AppUtil.getConfigValue(32);

            commentLayout.setPadding(0, AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30));
            commentLayout.setLayoutParams(commentViewParams);
            LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(-2, -2);
            commentView.setLayoutParams(commentParams);
            LinearLayout.LayoutParams commentIconParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            commentParams.leftMargin = AppUtil.getConfigValue(10);
            commentIcon.setLayoutParams(commentIconParams);

            RelativeLayout.LayoutParams likeViewParams = new RelativeLayout.LayoutParams(-2, -2);
            likeViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_ll_comment);
            likeViewParams.leftMargin = AppUtil.getConfigValue(32);
            likeLayout.setPadding(0, AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30));
            likeLayout.setLayoutParams(likeViewParams);
            LinearLayout.LayoutParams likeIconParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            likeIcon.setLayoutParams(likeIconParams);
            LinearLayout.LayoutParams likeViewSubParams = new LinearLayout.LayoutParams(-2, -2);
            likeViewSubParams.leftMargin = AppUtil.getConfigValue(10);
            likeView.setLayoutParams(likeViewSubParams);

            // Heart layer of 400 by 600 config units anchored at the bottom with a 300 left and 74
            // bottom margin; onLikeClicked adds hearts into it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(400), AppUtil.getConfigValue(600));
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.leftMargin = AppUtil.getConfigValue(300);
            layoutParams.bottomMargin = AppUtil.getConfigValue(74);
            heartLayout.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(-2, -2);
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareLayout.setLayoutParams(shareParams);
            shareLayout.setPadding(0, AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30));
            LinearLayout.LayoutParams shareIconParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            shareIconParams.gravity = Gravity.CENTER_VERTICAL;
            shareIcon.setLayoutParams(shareIconParams);
            LinearLayout.LayoutParams shareViewParams = new LinearLayout.LayoutParams(-2, -2);
            shareViewParams.leftMargin = AppUtil.getConfigValue(10);
            shareView.setLayoutParams(shareViewParams);

            LinearLayout.LayoutParams followIconParams = new LinearLayout.LayoutParams(-2, -2);
            followIconParams.leftMargin = AppUtil.getConfigValue(20);
            followIconParams.rightMargin = AppUtil.getConfigValue(10);
            followIcon.setLayoutParams(followIconParams);


            // All these views share onClick, which switches on the view id; bind replaces the
            // image's listener for video rows and sets it back to this holder for the others.
            userAvatar.setOnClickListener(this);
            userNameView.setOnClickListener(this);
            addressView.setOnClickListener(this);
            graffitoView.setOnClickListener(this);
            followLayout.setOnClickListener(this);
            originalImage.setOnClickListener(this);
            recordLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            praiseIcon.setOnClickListener(this);
            graffitoAvatarLayout.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Copied before the switch because the listener methods read the adapter-level field,
            // not this holder's.
            FindRecommendAdapter.this.graffitoPosition = graffitoPosition;
            switch (v.getId()) {
                case R.id.user_name:
                case R.id.user_avatar:
                case R.id.user_address:
                    MobclickAgent.onEvent(context, "dt_tj_tx");
                    // The default tag of userNameView holds the user id; the nick is kept under
                    // the user_nick key instead.
                    listener.openUserProfile((String) userNameView.getTag());
                    break;

                case R.id.tv_like:
                case R.id.id_ll_like:
                case R.id.iv_like:
                    MobclickAgent.onEvent(context, "dt_tj_djxh");
                    // The login check takes an Activity, so the cast throws for any other context.
                    // The liker row passed on is commentListLayout, which bind fills with liker
                    // avatars.
                    if (AppUtil.checkLoginOrPrompt((Activity) context)) {

                        listener.onLikeClicked((FindListItem) likeView.getTag(), (int) showFrame.getTag(), getLayoutPosition(), likeView, commentListLayout, likeIcon, heartLayout);
                    }
                    break;

                case R.id.ll_follow:
                    MobclickAgent.onEvent(context, "dt_tj_gz");
                    if (AppUtil.checkLoginOrPrompt((Activity) context)) {
                        // Disabled before the request so a second tap cannot send another while
                        // one is pending; the handlers or the next bind make it clickable again.
                        followLayout.setClickable(false);
                        listener.onFollowClicked((User) followLayout.getTag(), getLayoutPosition(), followTextView, followIcon, followLayout);
                    }
                    break;

                case R.id.iv_original:
                    listener.onPageSelected((int) showFrame.getTag(), getAdapterPosition());
                    break;

                case R.id.tv_graffito:
                    MobclickAgent.onEvent(context, "dt_tj_ty");
                    if (AppUtil.checkLoginOrPrompt((Activity) context)) {

                        listener.onCommentRequested((int) showFrame.getTag(), (String) graffitoView.getTag(), getAdapterPosition());
                    }
                    break;

                // Passes the layout position, which counts the header, matching the position - 1
                // lookups in playRecord.
                case R.id.rel_record:
                    //play record
                    listener.onPlayRecord(recordDurationView, recordBackground, (String) recordLayout.getTag(), getLayoutPosition());
                    break;
                case R.id.ll_graffito_user_avatar:
                    // The tag is null for a post without graffiti, because bind clears it before
                    // setting it.
                    listener.openGraffitoUser((ArrayList<Graffito>) graffitoAvatarLayout.getTag());
                    break;
                case R.id.iv_menu_more:
                    listener.onMoreMenu((int) showFrame.getTag(), (String) graffitoView.getTag(), (ArrayList<Graffito>) graffitoAvatarLayout.getTag());
                    break;
                case R.id.iv_praise:
                    //don't allow operation to praise  if user does not login in
                    if (AppUtil.checkLoginOrPrompt((Activity) context)) {

                        // Passes this row's praise icon and counter so the handler can redraw
                        // them.
                        listener.onPraiseClicked((ArrayList<Graffito>) graffitoAvatarLayout.getTag(), getLayoutPosition(), praiseIcon, graffitoPraiseView);
                    }
                    break;
                case R.id.id_ll_comment:
                    MobclickAgent.onEvent(context, "dt_tj_djpl");
                    // The comment block opens the detail page for the album id kept on showFrame.
                    listener.openPetDetail((int) showFrame.getTag());
                    break;

                case R.id.id_ll_shar:
                    MobclickAgent.onEvent(context, "dt_tj_djfx");
                    // Title and content come from the post text, the type tag (2 for video) and
                    // the nick. Example: a video post with empty text gets the video content and
                    // video title; a photo post with text gets that text as content and the plain
                    // title.
                    String shareTitle = "";
                    String shareContent = "";
                    if (!TextUtils.isEmpty((String) wordView.getTag())) {

                        shareContent = (String) wordView.getTag();
                        if (((int) addressView.getTag()) == 2) {
                            shareTitle = AppUtil.formatShareVideoTitle(context, (String) userNameView.getTag((int) R.id.user_nick));
                        }
                        else {
                            shareTitle = AppUtil.formatTitle(context, (String) userNameView.getTag((int) R.id.user_nick));
                        }

                    }
                    else {
                        if (((int) addressView.getTag()) == 2) {
                            shareContent = AppUtil.getShareVideoContent(context);
                            shareTitle = AppUtil.formatShareVideoTitle(context, (String) userNameView.getTag((int) R.id.user_nick));
                        }
                        else {
                            shareContent = AppUtil.randomShareContent(context, (String) userNameView.getTag((int) R.id.user_nick));
                            shareTitle = AppUtil.formatTitle(context, (String) userNameView.getTag((int) R.id.user_nick));
                        }

                    }
                    // The two calls differ only in content: empty text sends the generated
                    // content, otherwise the post text itself.
                    if (TextUtils.isEmpty((String) wordView.getTag())) {
                        listener.onShare((int) showFrame.getTag(), (String) graffitoView.getTag(), shareTitle, shareContent, (ArrayList<Graffito>) graffitoAvatarLayout.getTag(), (String) shareView.getTag());
                    }
                    else {


                        listener.onShare((int) showFrame.getTag(), (String) graffitoView.getTag(), shareTitle, (String) wordView.getTag(), (ArrayList<Graffito>) graffitoAvatarLayout.getTag(), (String) shareView.getTag());
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Fills the row for one item and, since holders are reused, resets everything an earlier
         * item may have set: graffito tag, follow look, liker row, visibility of text, address and
         * media parts, and the image's click listener.
         */
        public void bind(FindListItem item, int position) {
            // Cleared first so a row without graffiti cannot keep the previous item's list.
            graffitoAvatarLayout.setTag(null);

            // Own posts hide the follow button; otherwise its look follows the user's flag and it
            // is made clickable again, undoing the disable done in onClick.
            if (item.getIs_owner() == 1) {
                followLayout.setVisibility(View.GONE);
            }
            else {
                followLayout.setVisibility(View.VISIBLE);
                if (item.getUser().getIs_attention() == 1) {

                    followIcon.setImageResource(R.drawable.hall_icon_right);
                    followTextView.setText(context.getString(R.string.follow_already));
                    followTextView.setTextColor(Color.WHITE);
                    followLayout.setBackgroundResource(R.drawable.follow_select);

                }
                else {
                    followIcon.setImageResource(R.drawable.hall_icon_add);
                    followLayout.setBackgroundResource(R.drawable.follow_border);
                    followTextView.setTextColor(context.getResources().getColor(R.color.main_font_red));
                    followTextView.setText(context.getString(R.string.follow_her));

                }

                followLayout.setClickable(true);
            }
            // One params object shared by every liker avatar in this row: 70 by 70 with a 13 right
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
            params.rightMargin = AppUtil.getConfigValue(13);

            if (item.getLike_list().size() > 0) {
                commentListLayout.setVisibility(View.VISIBLE);
                // At most nine children: up to nine avatars, or eight avatars plus a more icon
                // once the like count reaches nine. Example: a like_list of 9 with like_num 15
                // shows 8 avatars and the icon; a like_list of 3 shows 3 avatars.
                int range = Math.min(item.getLike_list().size(), 9);
                // Removes the previous item's avatars before adding this item's.
                commentListLayout.removeAllViews();


                for (int i = 0; i < range; i++) {
                    if (i == 8 && item.getLike_num() >= 9) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(23), AppUtil.getConfigValue(44));
                        params1.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(R.drawable.hall_icon_more);
                        imageView.setLayoutParams(params1);
                        commentListLayout.addView(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(context, "dt_tj_xhlb");
                                // The more icon opens the full liker list for this album id, with
                                // type 4.
                                Intent intent = new Intent(context, UserListActivity.class);
                                intent.putExtra("target_id", "" + item.getId());
                                intent.putExtra("type", 4);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                    }
                    else {
                        CircleImageView imageView = new CircleImageView(context);

                        ImageLoader.getInstance().displayImage(item.getLike_list().get(i).getAvatar(), imageView, AppController.getInstance().getBgOptions());
                        imageView.setLayoutParams(params);
                        // Tagged with the user id so a tap opens that profile and an unlike can
                        // find and remove it.
                        imageView.setTag(item.getLike_list().get(i).getId());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(context, "dt_tj_xhtx");
                                AppUtil.goToUserInfo(context, (String) v.getTag());
                            }
                        });
                        commentListLayout.addView(imageView);
                    }
                }

            }
            else {
                commentListLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getWord())) {
                wordView.setVisibility(View.VISIBLE);
                wordView.setText(item.getWord());
            }
            else {
                wordView.setVisibility(View.GONE);
            }
            userNameView.setText(item.getUser().getNick());
            if (!TextUtils.isEmpty(item.getUser().getCity())) {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(item.getUser().getCity());
            }
            else {
                addressView.setVisibility(View.GONE);
            }
            commentView.setText("评论 " + item.getComment_num());

            // Main image goes through Glide with a cross-fade, while the avatars use Universal
            // Image Loader.
            com.bumptech.glide.Glide.with(context)
                    .load(item.getPicture())
                    .crossFade()
                    .into(originalImage);

            new ImageSize(AppUtil.getConfigValue(750), AppUtil.getConfigValue(750));
            ImageLoader.getInstance().displayImage(item.getUser().getAvatar(), userAvatar, AppController.getInstance().getBgOptions());
            dateView.setText(item.getPast_time());

            // Type 2 posts are videos: graffito, voice and pager parts are hidden, and a tap on
            // the image drives the TextureVideoView instead of onClick.
            if (item.getType() == 2) {
                //handle video
                playIcon.setVisibility(View.VISIBLE);
                graffitoView.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                graffitoPager.setVisibility(View.GONE);
                originalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap acts on the player state: INIT or RELEASE starts the post's
                        // video with the waiting spinner, PAUSE resumes, PLAYING pauses and shows
                        // the play icon, PREPARING stops. currentVideo is set first so pauseVideo
                        // can reach this view.
                        videoView.setVisibility(View.VISIBLE);
                        TextureVideoView textureVideoView = videoView;
                        currentVideo = textureVideoView;
                        if (textureVideoView.getState() == TextureVideoView.PlayState.INIT || textureVideoView.getState() == TextureVideoView.PlayState.RELEASE) {

                            textureVideoView.play(item.getVideo());
                            waitingBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.GONE);
                        }
                        else if (textureVideoView.getState() == TextureVideoView.PlayState.PAUSE) {
                            textureVideoView.resume();
                            waitingBar.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);

                        }
                        else if (textureVideoView.getState() == TextureVideoView.PlayState.PLAYING) {
                            textureVideoView.pause();
                            waitingBar.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                        }
                        else if (textureVideoView.getState() == TextureVideoView.PlayState.PREPARING) {
                            textureVideoView.stop();
                            waitingBar.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                        }

                    }
                });

                // Keeps spinner, play icon and progress bar in step with the player; max 1 with
                // progress 0 draws an empty bar.
                videoView.setOnStateChangeListener(new TextureVideoView.VideoStateListener() {
                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        DebugLog.log("TextureVideoView destory!!!!!!!!!!!");
                        videoView.setVisibility(View.GONE);
                        videoView.stop();
                        waitingBar.setVisibility(View.GONE);
                        playIcon.setVisibility(View.VISIBLE);
                        progressBar.setMax(1);
                        progressBar.setProgress(0);
                    }

                    @Override
                    public void onPlaying() {
                        DebugLog.log("TextureVideoView onPause");
                        waitingBar.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBuffering() {
                        DebugLog.log("TextureVideoView onBuffering");
                        waitingBar.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                    }

                    // Duration and position feed the bar directly as max and progress, in whatever
                    // unit TextureVideoView reports.
                    @Override
                    public void onProgress(int duration, int position) {
                        DebugLog.log("TextureVideoView onSeek");

                        progressBar.setMax(duration);
                        progressBar.setProgress(position);
                    }

                    @Override
                    public void onStop() {
                        DebugLog.log("TextureVideoView onStop");
                        progressBar.setMax(1);
                        progressBar.setProgress(0);
                        waitingBar.setVisibility(View.GONE);
                        playIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPause() {
                        waitingBar.setVisibility(View.GONE);
                        playIcon.setVisibility(View.VISIBLE);
                        DebugLog.log("TextureVideoView onPause");
                    }

                    @Override
                    public void onTextureViewAvailable() {
                        DebugLog.log("TextureVideoView onTextureViewAvaliable");
                    }

                    // Finish empties the bar and hides the play icon.
                    @Override
                    public void onPlayFinish() {
                        DebugLog.log("TextureVideoView playFinish");
                        progressBar.setMax(1);
                        progressBar.setProgress(0);
                        playIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepare() {
                        DebugLog.log("TextureVideoView onPrepare");
                    }


                });
            }
            else {
                // Non-video rows: the image tap goes back to onClick, replacing any video listener
                // left by an earlier item, and the graffito parts are shown before the checks
                // below narrow them.
                originalImage.setOnClickListener(this);
                playIcon.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                graffitoView.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                graffitoPager.setVisibility(View.VISIBLE);


                // No voice URL hides the clip button; otherwise it shows the full duration and the
                // idle background, clearing any playing look from an earlier item.
                if (TextUtils.isEmpty(item.getVoice())) {
                    recordLayout.setVisibility(View.GONE);
                }
                else {
                    recordLayout.setVisibility(View.VISIBLE);
                    recordDurationView.setText(item.getVoice_duration() + "″");
                    recordBackground.setImageResource(R.drawable.edit_record_bg);
                }
                // The list is stored only when non-empty, so the click paths receive null for a
                // post without graffiti.
                if (item.getGraffito_list() != null && item.getGraffito_list().size() > 0) {
                    graffitoAvatarLayout.setTag(item.getGraffito_list());
                }
                // The graffito entry is hidden when the post bans graffiti, unless the viewer owns
                // the post.
                if (item.getIs_ban_graffito() == 1 && item.getIs_owner() != 1) {

                    graffitoView.setVisibility(View.GONE);
                }
                else {
                    graffitoView.setVisibility(View.VISIBLE);
                }
                // An empty list hides the pager and graffito controls but keeps the more menu; a
                // non-empty list shows them all.
                if (item.getGraffito_list() == null || item.getGraffito_list().size() == 0) {

                    graffitoAvatar.setVisibility(View.GONE);
                    graffitoPager.setVisibility(View.GONE);
                    praiseIcon.setVisibility(View.GONE);
                    currentIndexView.setVisibility(View.GONE);
                    totalView.setVisibility(View.GONE);
                    graffitoPraiseView.setVisibility(View.GONE);
                    menuIcon.setVisibility(View.VISIBLE);
                }
                else {
                    graffitoAvatar.setVisibility(View.VISIBLE);
                    graffitoPager.setVisibility(View.VISIBLE);
                    praiseIcon.setVisibility(View.VISIBLE);
                    currentIndexView.setVisibility(View.VISIBLE);
                    totalView.setVisibility(View.VISIBLE);
                    graffitoPraiseView.setVisibility(View.VISIBLE);
                    menuIcon.setVisibility(View.VISIBLE);


                    // Here graffitoPosition is the holder field, which onBindViewHolder set to 0,
                    // so a bind shows the first graffito.
                    if (item.getGraffito_list().size() > graffitoPosition) {
                        //handle graffiti

                        GraffitoShowAdapter graffitoAdapter = new GraffitoShowAdapter(context, item.getGraffito_list(), item.getId(), false, item.getPicture());
                        graffitoPager.setAdapter(graffitoAdapter);
                        // A new listener replaces the previous one on every bind; isEnd remembers
                        // that a drag began on the last loaded graffito.
                        graffitoPager.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            boolean isEnd = false;
                            float lastX = 0;
                            float lastY = 0;

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                    // The modulo keeps the index inside the loaded list. Example:
                                    // 10 loaded and pager position 12 give index 2.
                                    graffitoPosition = (graffitoPager.getCurrentPosition()) % item.getGraffito_list().size();

                                    Graffito graffito = item.getGraffito_list().get(graffitoPosition);
                                    if (graffito.getIs_top() == 0) {
                                        praiseIcon.setImageResource(R.drawable.praise_unselected);
                                    }
                                    else {
                                        praiseIcon.setImageResource(R.drawable.praise_selected);
                                    }

                                    // Reports the current graffito to the GraffitoListener, then
                                    // redraws its avatar, the 1-based index and the praise count.
                                    callback.onSelected(graffitoPosition);
                                    ImageLoader.getInstance().displayImage(graffito.getUser().getAvatar(), graffitoAvatar, AppController.getInstance().getTransparentOptions());
                                    currentIndexView.setText("" + (graffitoPosition + 1));
                                    // The total is graffito_list_count from the server, which
                                    // exceeds the loaded size while more pages exist.
                                    totalView.setText("/" + item.getGraffito_list_count());
                                    graffitoPraiseView.setText("" + graffito.getTop_num());

                                    // Stopped on the last loaded graffito after a drag there
                                    if (graffitoPosition == item.getGraffito_list().size() - 1 && isEnd) {

                                        // Shows the no-more tip when the total is 10 or less or
                                        // the last page is already loaded. Example: page 3 of
                                        // page_total 3 shows it; page 1 of 3 does not.
                                        if (item.getGraffito_list_count() <= 10 || item.getGraffito_page_data().getPage() >= item.getGraffito_page_data().getPage_total()) {
                                            ToastUtil.show(context, context.getString(R.string.no_more_graffito));
                                        }

                                        // Disarmed after the check so the tip shows once per drag.
                                        isEnd = false;
                                    }


                                }
                                else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    // A drag from the last loaded graffito arms isEnd and loads
                                    // the next page only when the total exceeds one page and pages
                                    // remain. Example: total 25, pagesize 10, page 1 of 3 requests
                                    // page 2. A drag from any other graffito disarms isEnd.
                                    if (graffitoPosition == item.getGraffito_list().size() - 1) {
                                        isEnd = true;
                                        if (item.getGraffito_list_count() > item.getGraffito_page_data().getPagesize() && item.getGraffito_page_data().getPage() < item.getGraffito_page_data().getPage_total()) {
                                            DebugLog.log("loading ");


                                            // onDone is called when the request is built, before
                                            // any answer arrives.
                                            callback.onDone();

                                            StringRequest request = new StringRequest(Request.Method.POST,
                                                    "https://api.petshow.cc/v1/hallgraffitolist",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String s) {

                                                            try {

                                                                DebugLog.log("s is " + s);

                                                                JSONObject json = new JSONObject(s);
                                                                // Page data is stored before the code is checked, so
                                                                // the next getParams asks for the page after the one
                                                                // just returned.
                                                                item.getGraffito_page_data().setPage(json.getJSONObject("data").getJSONObject("page_data").getInt("page"));
                                                                item.getGraffito_page_data().setPage_total(json.getJSONObject("data").getJSONObject("page_data").getInt("page_total"));
                                                                Gson gson = new Gson();
                                                                // Code 100 appends the parsed graffiti, reports the
                                                                // inserted range, scrolls to the old last item and
                                                                // reports the new size. Example: 10 loaded plus 10
                                                                // received inserts range 10 to 19, scrolls to 9 and
                                                                // reports 20.
                                                                if (json.getInt("code") == 100) {

                                                                    ArrayList<Graffito> list = new ArrayList<Graffito>();
                                                                    int oldSize = item.getGraffito_list().size();
                                                                    JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                                        list.add(gson.fromJson(jsonArray.getString(i), Graffito.class));
                                                                    }

                                                                    item.getGraffito_list().addAll(list);

                                                                    graffitoAdapter.notifyItemRangeInserted(oldSize, jsonArray.length());
                                                                    graffitoPager.scrollToPosition(oldSize - 1);
                                                                    callback.onMoved(item.getGraffito_list().size());

                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                // Errors are dropped; page data stays unchanged, so
                                                // the next drag from the last item asks for the same
                                                // page again.
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                }
                                            }) {
                                                @Override
                                                public Map<String, String> getHeaders()
                                                        throws AuthFailureError {
                                                    // Headers for this endpoint come from
                                                    // AppUtil.buildAuthParams.
                                                    return AppUtil.buildAuthParams(context, "https://api.petshow.cc/v1/hallgraffitolist");
                                                }

                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("user_id", PrefsUtil.getString(context, "user_id"));
                                                    params.put("token", PrefsUtil.getString(context, "token"));

                                                    // Asks for the page after the stored one, plus the
                                                    // stored page size and album id; values are read
                                                    // when Volley sends the request.
                                                    params.put("page", "" + (item.getGraffito_page_data().getPage() + 1));
                                                    params.put("pagesize", "" + item.getGraffito_page_data().getPagesize());
                                                    params.put("pet_album_id", "" + item.getId());
                                                    DebugLog.log("params is" + params.keySet());
                                                    return params;
                                                }

                                                @Override
                                                protected Response<String> parseNetworkResponse(
                                                        NetworkResponse response) {
                                                    String parsed;
                                                    try {
                                                        // Decodes the body as UTF-8 whatever charset the
                                                        // response declares, and keeps Volley's cache
                                                        // headers.
                                                        parsed = new String(response.data,
                                                                "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        return Response.error(new ParseError(e));
                                                    }
                                                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                                                }

                                            };

                                            AppController.getInstance().addRequest(request, null);


                                        }


                                    }
                                    else {
                                        isEnd = false;
                                    }
                                }

                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                            }
                        });

                        // First display for the graffito at the holder's index: the same fields as
                        // the idle update above, without the onSelected call.
                        Graffito graffito = item.getGraffito_list().get(graffitoPosition);
                        if (graffito.getIs_top() == 0) {
                            praiseIcon.setImageResource(R.drawable.praise_unselected);
                        }
                        else {
                            praiseIcon.setImageResource(R.drawable.praise_selected);
                        }
                        ImageLoader.getInstance().displayImage(graffito.getUser().getAvatar(), graffitoAvatar, AppController.getInstance().getTransparentOptions());
                        currentIndexView.setText("" + (graffitoPosition + 1));
                        totalView.setText("/" + item.getGraffito_list_count());
                        graffitoPraiseView.setText("" + graffito.getTop_num());
                    }


                }
            }
            // These tags carry the row's data to onClick and are set for video and non-video rows
            // alike.
            followLayout.setTag(item.getUser());
            showFrame.setTag(item.getId());
            graffitoView.setTag(item.getPicture());
            recordLayout.setTag(item.getVoice());
            userNameView.setTag(item.getUser().getId());
            likeView.setTag(item);

            // A null text becomes an empty tag, so the share path's cast and TextUtils.isEmpty
            // check treat missing text as empty.
            if (item.getWord() == null) {
                wordView.setTag("");
            }
            else {

                wordView.setTag(item.getWord());
            }
            // The post type goes on addressView, where the share path compares it with 2;
            // shareView keeps the video URL passed on as share_image.
            addressView.setTag(item.getType());
            shareView.setTag(item.getVideo());
            // Nick under the user_nick key, empty when user or nick is missing; the share path
            // reads it for titles.
            if (item.getUser() != null && item.getUser().getNick() != null) {
                userNameView.setTag((int) R.id.user_nick, item.getUser().getNick());
            }
            else {
                userNameView.setTag((int) R.id.user_nick, "");
            }

            // Icon and label come from the item, so changes made in onLikeClicked reappear on
            // later binds.
            if (item.getIs_like() == 1) {
                likeIcon.setImageResource(R.drawable.hall_icon_like_down);
            }
            else {
                likeIcon.setImageResource(R.drawable.hall_icon_like_nor);
            }
            likeView.setText("喜欢 " + item.getLike_num());
        }

    }

    /**
     * Stops a playing voice clip, clears its item's flag and rebinds that row so bind restores the
     * idle clip look. Nothing happens when the player is idle.
     */
    public void stopRecord() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            // playingPosition is an adapter position; the header takes position 0
            if (items.size() >= playingPosition && playingPosition >= 1) {
                // Example: playingPosition 3 clears item 2 and rebinds adapter position 3.
                items.get(playingPosition - 1).setIsPlayRecord(false);
                notifyItemChanged(playingPosition);
            }
            // Back to -1 so the next tap on any row counts as a new start.
            playingPosition = -1;

        }
    }

    /**
     * Stops, rather than pauses, the last tapped video only while it is playing; a video still
     * preparing is left alone.
     */
    public void pauseVideo() {
        if (currentVideo != null && currentVideo.getState() == TextureVideoView.PlayState.PLAYING) {
            currentVideo.stop();
        }
    }

    /**
     * Bridge from holder clicks to the handlers built in onCreateViewHolder; each holder gets its
     * own implementation, which receives the row's views so it can redraw them after a request.
     */
    private interface RecommendActionListener {
        void openPetDetail(int position);

        void onPageSelected(int petId, int position);

        void onCommentRequested(int petId, String url, int position);

        void onShare(int petId, String url, String url_title, String url_content, ArrayList<Graffito> graffitos, String share_image);

        void onMoreMenu(int petId, String ur, ArrayList<Graffito> graffitos);

        void onPlayRecord(TextView durationView, ImageView recordBackground, String url, int position);

        void onLikeClicked(FindListItem item, int albumId, int position, TextView likeView, LinearLayout likeLayout, ImageView likeIcon, HeartLayout heartLayout);

        void onFollowClicked(User user, int position, TextView followText, ImageView followIcon, LinearLayout followLayout);

        void openUserProfile(String userId);

        void openGraffitoUser(ArrayList<Graffito> graffitos);

        void onPraiseClicked(ArrayList<Graffito> graffitos, int position, ImageView praiseView, TextView praiseCounter);

    }


    /**
     * Builds an endless back-and-forth shift: CENTER_HORIZONTAL moves down by 20% of the view's
     * own height, any other gravity moves right by 4% of its width.
     */
    private Animation createBounceAnimation(int gravity) {
        TranslateAnimation tfAnimation;

        if (gravity == Gravity.CENTER_HORIZONTAL) {
            tfAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f);
        }
        else {
            tfAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.04f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        // INFINITE with REVERSE makes each 300ms leg ease in and out and then return to the start.
        tfAnimation.setRepeatCount(Animation.INFINITE);

        tfAnimation.setRepeatMode(Animation.REVERSE);
        tfAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        tfAnimation.setDuration(300);

        return tfAnimation;
    }

    /**
     * Points the shared player at a path and a surface for looped playback. reset comes first
     * because setDataSource needs the idle state; prepare is synchronous and blocks until the
     * source is ready, and seekTo(0) leaves it at the start without starting it. Any exception
     * ends the method silently.
     */
    private void prepareVideo(Surface surface, String path) {
        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(path);
            this.mediaPlayer.setSurface(surface);
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.prepare();
            this.mediaPlayer.seekTo(0);
        } catch (Exception e) {
        }
    }
}
