/*
 * Drives the pet detail list: position 0 is one header built from the PetDetail given to the
 * constructor, and each later position shows one entry of that pet's comment list through
 * CommentViewHolder. The header is bound only once, guarded by headerBound. Binding wires the
 * follow button, the like button and the likers strip, the owner's other albums, video playback or
 * the graffito pager, and the voice clip. After each network callback it updates both the
 * PetDetail model and the header views. Graffito paging keeps currentPage, totalPages and
 * loadingMore on the adapter, and loadMoreGraffito appends the fetched page to the pet's graffito
 * list. Comment and graffito events leave through the two listeners given to the constructor, and
 * release frees both MediaPlayers.
 */
package com.selrotia.pet.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.UserListActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.TextureVideoView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Comment;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.model.PetDetail;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.model.TopicHeader;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list holds one header row and then one row per comment, so adapter position p greater than 0
 * maps to comment index p - 1. All header state lives in the single cached HeaderViewHolder and in
 * the PetDetail instance, which click handlers change in place.
 */
public class PetDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_ITEM for every other
     * position, and onCreateViewHolder accepts only those two values.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_COMMENT = 2;


    private static final int PAGE_SIZE = 10;
    List<TopicHeader> topicHeaders;
    private List<PetDetail> petDetails;
    private final PetDetail pet;
    /**
     * Once this is true, onBindViewHolder skips the header completely. Without it a rebind would
     * add a second set of album thumbnails to llOtherAlbum and attach the listeners again.
     */
    boolean headerBound;
    private Context context;
    private boolean firstBind = true;


    /**
     * One player is shared by every tap on the voice clip. playVoice toggles it, stopVoice stops
     * it and resets it to idle, and release frees it for good.
     */
    MediaPlayer voicePlayer = new MediaPlayer();
    /**
     * Index into pet's graffito list of the item the pager has settled on. It is reset to 0 on the
     * first header bind and updated when scrolling goes idle. The avatar row, the menu button, the
     * praise button and getGraffitoPosition all read it, so they always act on the graffito
     * currently shown.
     */
    private int graffitoPosition = 0;
    GraffitoShowAdapter graffitoAdapter;
    RecyclerViewPager graffitoPager;
    /**
     * Set when a drag starts while the last loaded graffito is shown. The idle-state check uses it
     * to show the "no more" toast a single time, then clears it.
     */
    private boolean noMoreGraffito;
    /**
     * loadingMore blocks a second page request while one is in flight. currentPage is incremented
     * before loadMoreGraffito runs, so getParams sends the next page number, and the response then
     * overwrites both counters from page_data.
     */
    boolean loadingMore = false;
    int currentPage = 1, totalPages = 1;
    CommentListener commentListener;
    GraffitoListener graffitoListener;
    private FragmentManager fragmentManager;
    private int pageSize;
    /**
     * Cached so that every header request from RecyclerView gets the same holder, together with
     * the views and listeners that were bound into it the first time.
     */
    HeaderViewHolder headerHolder;
    /**
     * Square size in pixels used for the liker avatar that the like request's 20005 failure path
     * adds to the strip.
     */
    private int itemWidth;
    private MediaPlayer videoPlayer;

    /**
     * pageSize is the page size sent with each graffito page request. The context is used to build
     * intents and to find resources, and it is cast to Activity whenever a login check is needed.
     */
    public PetDetailAdapter(Context context, PetDetail pet, FragmentManager fm, CommentListener commentListener, GraffitoListener graffitoListener, int pageSize) {
        this.pet = pet;
        headerBound = false;
        this.context = context;
        // Screen width minus eleven 5dp gaps, split into ten columns. On a 1080 px screen at
        // density 3, 5dp is 15 px, so (1080 - 15 * 11) / 10 = 91.5, and the int cast after the
        // float division gives 91.
        itemWidth = (int) ((AppController.getInstance().getAppSettings().getScreenWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()) * 11) / 10);
        fragmentManager = fm;
        this.commentListener = commentListener;
        this.graffitoListener = graffitoListener;
        this.pageSize = pageSize;
        // Player used only by pauseVideo, prepareVideo and release. The header's video preview
        // plays through its own TextureVideoView.
        videoPlayer = new MediaPlayer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            if (headerHolder == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pet_detail_header, parent, false);
                headerHolder = new HeaderViewHolder(view);
                // Marking the header as not recyclable keeps RecyclerView from putting it in the
                // recycled pool and handing its views to another position.
                headerHolder.setIsRecyclable(false);
            }
            return headerHolder;
        } else if (viewType == TYPE_ITEM) {
            View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pet_detail, parent, false);
            // Each comment row gets its own listener. A user click opens that user's info screen
            // directly, a reply click is forwarded to the adapter's commentListener, and a
            // comments click does nothing.
            holder = new CommentViewHolder(view2, new CommentListener() {
                @Override
                public void onUserClick(String userId) {
                    DebugLog.log("uid is " + userId);
                    AppUtil.goToUserInfo(PetDetailAdapter.this.context, userId);
                }

                @Override
                public void onReplyClick(String id, String reUid) {
                    commentListener.onReplyClick(id, reUid);
                }

                @Override
                public void onCommentsClick(int position) {

                }
            });
        } else {
            // Reached only for view types other than header and item, which getItemViewType never
            // returns.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            // The header ignores later bind calls, so state changed by clicks, such as the like
            // count or the follow label, is never overwritten from stale model data.
            if (!headerBound) {
                headerBound = true;
                final HeaderViewHolder header = ((HeaderViewHolder) holder);

                // Each first bind starts on the first graffito, and the pager values set below
                // assume index 0.
                graffitoPosition = 0;

                // An owner viewing their own album sees neither the user row nor the follow
                // button. For other viewers the button shows either the "already following" look
                // or the add look, and the add label uses follow_her when the owner's gender is 2
                // and follow_him otherwise.
                if (pet.getIs_owner() == 1) {
                    // 如果用户自己观看自己的相册 用户信息容器隐藏
                    header.msgContainer.setVisibility(View.GONE);
                    header.llFollow.setVisibility(View.GONE);
                } else {
                    header.llFollow.setVisibility(View.VISIBLE);
                    if (pet.getUser().getIs_attention() == 1) {
                        header.ivFollow.setImageResource(R.drawable.hall_icon_right);
                        header.addFriendText.setText(context.getString(R.string.follow_already));
                        header.addFriendText.setTextColor(Color.WHITE);
                        header.llFollow.setBackgroundResource(R.drawable.follow_select);
                    } else {
                        header.ivFollow.setImageResource(R.drawable.hall_icon_add);
                        header.llFollow.setBackgroundResource(R.drawable.follow_border);
                        header.addFriendText.setTextColor(context.getResources().getColor(R.color.main_font_red));
                        if (pet.getUser().getGender() == 2) {
                            header.addFriendText.setText(context.getString(R.string.follow_her));
                        } else {
                            header.addFriendText.setText(context.getString(R.string.follow_him));
                        }
                    }
                }

                // The other-albums row is shown only when the pet carries at least one random
                // album of the same owner. Tapping the row itself opens the owner's info screen.
                if (pet.getRand_user_album_list().size() > 0) {

                    header.relHostOtherAlbum.setVisibility(View.VISIBLE);
                    header.relHostOtherAlbum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.goToUserInfo(context, pet.getUser().getId());
                        }
                    });

                    for (int i = 0; i < pet.getRand_user_album_list().size(); i++) {
                        final SimpleAlbum album = pet.getRand_user_album_list().get(i);
                        ImageView iv = new ImageView(context);
                        final int albumIndex = i;
                        // Each thumbnail is a square of 167 configured units with a right margin
                        // of 10, loaded through Universal Image Loader with the app's default
                        // display options.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getConfigValue(167), AppUtil.getConfigValue(167));
                        params.rightMargin = AppUtil.getConfigValue(10);

                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(album.getPicture(), iv, AppController.getInstance().getDefaultOptions());
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first four thumbnails each log their own analytics event,
                                // and later thumbnails log none. Every tap then opens another
                                // PetDetailActivity.
                                switch (albumIndex) {
                                    case 0:
                                        MobclickAgent.onEvent(context, "xq_gdyqty_wz1");
                                        break;
                                    case 1:
                                        MobclickAgent.onEvent(context, "xq_gdyqty_wz2");
                                        break;
                                    case 2:
                                        MobclickAgent.onEvent(context, "xq_gdyqty_wz3");
                                        break;
                                    case 3:
                                        MobclickAgent.onEvent(context, "xq_gdyqty_wz4");
                                        break;
                                }
                                Intent intent = new Intent(context, PetDetailActivity.class);
                                // The album id is a string in the model and is passed as an int
                                // extra, so an id that is not a decimal integer makes
                                // Integer.parseInt throw NumberFormatException.
                                intent.putExtra("id", Integer.parseInt(album.getId()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                        iv.setLayoutParams(params);
                        header.llOtherAlbum.addView(iv);
                    }
                } else {
                    header.relHostOtherAlbum.setVisibility(View.GONE);
                }
                // 关注按钮
                header.llFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "xq_djgz");
                        final User user = pet.getUser();
                        if (user.getIs_attention() == 1) {
                            // Unfollow request. On success it clears is_attention and restores the
                            // gender-based add label, the add icon, the border background and the
                            // red text colour.
                            AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnuserunattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.show(context, "取消关注成功");
                                    user.setIs_attention(0);
                                    header.addFriendText.setText(context.getString(user.getGender() == 2 ? R.string.follow_her : R.string.follow_him));
                                    header.ivFollow.setImageResource(R.drawable.hall_icon_add);
                                    header.llFollow.setBackgroundResource(R.drawable.follow_border);
                                    header.addFriendText.setTextColor(context.getResources().getColor(R.color.main_font_red));
                                }

                                @Override
                                public void onFailure(int code, String err) {
                                    // Code 20001 is silent, and 20002, 20004 and any other code
                                    // toast the server message. Code 20005 toasts and also applies
                                    // the same local change as success, so the button ends up in
                                    // the unfollowed look.
                                    switch (code) {
                                        case 20001:
                                            break;
                                        case 20002:
                                            ToastUtil.show(context, err);
                                            break;
                                        case 20004:
                                            ToastUtil.show(context, err);
                                            break;
                                        case 20005:
                                            ToastUtil.show(context, err);
                                            user.setIs_attention(0);
                                            header.addFriendText.setText(context.getString(user.getGender() == 2 ? R.string.follow_her : R.string.follow_him));
                                            header.ivFollow.setImageResource(R.drawable.hall_icon_add);
                                            header.llFollow.setBackgroundResource(R.drawable.follow_border);
                                            header.addFriendText.setTextColor(context.getResources().getColor(R.color.main_font_red));
                                            break;
                                        default:
                                            ToastUtil.show(context, err);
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
                        } else {
                            // Follow request. On success it sets is_attention to 1 and switches to
                            // the "already following" text, the check icon, the white text and the
                            // selected background. Its failure codes are handled like the unfollow
                            // ones, with 20005 also applying the followed look.
                            AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnuserattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.show(context, "关注成功");
                                    user.setIs_attention(1);
                                    header.addFriendText.setText(context.getString(R.string.follow_already));
                                    header.ivFollow.setImageResource(R.drawable.hall_icon_right);
                                    header.addFriendText.setTextColor(Color.WHITE);
                                    header.llFollow.setBackgroundResource(R.drawable.follow_select);
                                }

                                @Override
                                public void onFailure(int code, String err) {
                                    switch (code) {
                                        case 20001:
                                            break;
                                        case 20002:
                                            ToastUtil.show(context, err);
                                            break;
                                        case 20004:
                                            ToastUtil.show(context, err);
                                            break;
                                        case 20005:
                                            ToastUtil.show(context, err);
                                            user.setIs_attention(1);
                                            header.addFriendText.setText(context.getString(R.string.follow_already));
                                            header.ivFollow.setImageResource(R.drawable.hall_icon_right);
                                            header.addFriendText.setTextColor(Color.WHITE);
                                            header.llFollow.setBackgroundResource(R.drawable.follow_select);
                                            break;
                                        default:
                                            ToastUtil.show(context, err);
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
                });

                // 点赞的用户列表容器
                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
                // Each liker avatar is 70 configured units square with a right margin of 13, and
                // these params are shared by every avatar in the initial strip.
                likeParams.rightMargin = AppUtil.getConfigValue(13);
                if (pet.getLike_list().size() > 0) {
                    header.llCommentLinear.setVisibility(View.VISIBLE);
                    // The strip never holds more than nine children, and any earlier children are
                    // removed before it is rebuilt.
                    int len = Math.min(pet.getLike_list().size(), 9);
                    header.llCommentLinear.removeAllViews();

                    for (int i = 0; i < len; i++) {

                        // When more than nine users liked the pet, the ninth slot becomes a "more"
                        // icon. For example, with like_num 15 and 12 entries in like_list, len is
                        // 9, indexes 0 to 7 become avatars and index 8 becomes the icon. With
                        // like_num 9 and 9 entries, all nine are avatars.
                        if (i == 8 && pet.getLike_num() > 9) {
                            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(23), AppUtil.getConfigValue(44));
                            moreParams.gravity = Gravity.CENTER_VERTICAL;
                            ImageView more = new ImageView(context);
                            more.setImageResource(R.drawable.hall_icon_more);
                            more.setLayoutParams(moreParams);
                            // The Integer tag -1 marks this child as the "more" icon, while avatar
                            // children carry the user id string. The unlike path compares tags
                            // against the stored user id, so the icon never matches.
                            more.setTag(-1);
                            header.llCommentLinear.addView(more);
                            more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(context, "xq_djxhlbtxgd");
                                    Intent intent = new Intent(context, UserListActivity.class);
                                    intent.putExtra("target_id", String.valueOf(pet.getId()));
                                    // The extras pass the pet's id as a string target_id together
                                    // with list type 4 to UserListActivity.
                                    intent.putExtra("type", 4);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            CircleImageView iv = new CircleImageView(context);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pet.getLike_list().get(i).getAvatar(), iv, AppController.getInstance().getBgOptions());
                            iv.setLayoutParams(likeParams);
                            // The avatar's tag holds the liker's id, and the click handler reads
                            // the tag back instead of capturing the loop index.
                            iv.setTag(pet.getLike_list().get(i).getId());
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(context, "xq_djxhlbtx");
                                    AppUtil.goToUserInfo(context, (String) v.getTag());
                                }
                            });
                            header.llCommentLinear.addView(iv);
                        }
                    }
                } else {
                    header.llCommentLinear.setVisibility(View.GONE);
                }

                // 头像容器 文字拓点击
                header.llGraffitoUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "xqy_txdj");
                        if (pet.getGraffito_list().size() > 0) {
                            AppUtil.goToUserInfo(context, pet.getGraffito_list().get(graffitoPosition).getUser().getId());
                        } else {
                            AppUtil.goToUserInfo(context, pet.getUser().getId());

                        }
                    }
                });
                // The caption and the city line are hidden when their text is null or empty, as
                // checked by TextUtils.isEmpty.
                if (!TextUtils.isEmpty(pet.getWord())) {
                    header.wordText.setVisibility(View.VISIBLE);
                    header.wordText.setText(pet.getWord());
                } else {
                    header.wordText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(pet.getUser().getCity())) {
                    header.addressText.setVisibility(View.VISIBLE);
                    header.addressText.setText(pet.getUser().getCity());
                } else {
                    header.addressText.setVisibility(View.GONE);
                }

                // 点赞按钮图片
                if (pet.getIs_like() == 1) {
                    header.idLike.setImageResource(R.drawable.hall_icon_like_down);
                } else {
                    header.idLike.setImageResource(R.drawable.hall_icon_like_nor);
                }
                // The label is a fixed prefix followed by the like count, and the like callbacks
                // below rebuild it in the same form after changing like_num.
                header.likeText.setText("喜欢 " + pet.getLike_num());
                header.llLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkLoginOrPrompt takes an Activity, so this cast needs the adapter's
                        // context to be an Activity, or the tap throws ClassCastException.
                        if (AppUtil.checkLoginOrPrompt((Activity) context)) {
                            MobclickAgent.onEvent(context, "xq_djxh");
                            // The button stays disabled until the request's onFinish sets it
                            // clickable again, so a second tap can't send another request while
                            // one is pending.
                            header.llLike.setClickable(false);
                            if (pet.getIs_like() == 1) {
                                // Unlike request, keyed by pet_album_id. On success it clears
                                // is_like, lowers like_num by one, resets the icon and label, and
                                // removes the strip child whose tag equals the stored user_id.
                                AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnpetalbumunlike", "pet_album_id", pet.getId() + "", new AppUtil.SimpleCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (pet.getType() == 2) {
                                            ToastUtil.show(context, "取消喜欢视频成功");
                                        } else {
                                            ToastUtil.show(context, "取消喜欢图片成功");
                                        }
                                        pet.setIs_like(0);
                                        pet.setLike_num(pet.getLike_num() - 1);
                                        header.idLike.setImageResource(R.drawable.hall_icon_like_nor);
                                        header.likeText.setText("喜欢 " + pet.getLike_num());
                                        for (int i = 0; i < header.llCommentLinear.getChildCount(); i++) {
                                            if (header.llCommentLinear.getChildAt(i).getTag().equals(PrefsUtil.getString(context, "user_id"))) {
                                                header.llCommentLinear.removeViewAt(i);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String err) {
                                        // Only code 20005 changes local state here, applying the
                                        // same decrement and avatar removal as success. 20001 is
                                        // silent, and every other code toasts the server message.
                                        switch (code) {
                                            case 20001:
                                                break;
                                            case 20002:
                                                ToastUtil.show(context, err);
                                                break;
                                            case 20004:
                                                ToastUtil.show(context, err);
                                                break;
                                            case 20005:
                                                ToastUtil.show(context, err);
                                                pet.setIs_like(0);
                                                pet.setLike_num(pet.getLike_num() - 1);
                                                header.likeText.setText("喜欢 " + pet.getLike_num());
                                                header.idLike.setImageResource(R.drawable.hall_icon_like_nor);
                                                for (int i = 0; i < header.llCommentLinear.getChildCount(); i++) {
                                                    if (header.llCommentLinear.getChildAt(i).getTag().equals(PrefsUtil.getString(context, "user_id"))) {
                                                        header.llCommentLinear.removeViewAt(i);
                                                    }
                                                }
                                                break;
                                            default:
                                                ToastUtil.show(context, err);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onNetworkError() {

                                    }

                                    @Override
                                    public void onFinish() {
                                        header.llLike.setClickable(true);
                                    }
                                });
                            } else {
                                // Like request. On success it sets is_like, raises like_num,
                                // prepends a User built from the stored user_id and user_avatar to
                                // like_list, and adds that avatar at the front of the strip.
                                AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnpetalbumlike", "pet_album_id", pet.getId() + "", new AppUtil.SimpleCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (pet.getType() == 2) {
                                            ToastUtil.show(context, "喜欢视频成功");
                                        } else {
                                            ToastUtil.show(context, "喜欢图片成功");
                                        }
                                        pet.setIs_like(1);
                                        pet.setLike_num(pet.getLike_num() + 1);
                                        User user = new User();
                                        user.setId(PrefsUtil.getString(context, "user_id"));
                                        user.setAvatar(PrefsUtil.getString(context, "user_avatar"));
                                        pet.getLike_list().add(0, user);
                                        header.idLike.setImageResource(R.drawable.hall_icon_like_down);
                                        header.likeText.setText("喜欢 " + pet.getLike_num());
                                        // A like_num of 1 means the strip was hidden for having no
                                        // likers when the header was bound, so it is shown again
                                        // here.
                                        if (pet.getLike_num() == 1) {
                                            header.llCommentLinear.setVisibility(View.VISIBLE);
                                        }
                                        LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(70), AppUtil.getConfigValue(70));
                                        likeParams.rightMargin = AppUtil.getConfigValue(13);
                                        // These two checks keep the strip at nine children or
                                        // fewer before the new avatar is prepended. Starting from
                                        // 8 avatars plus the "more" icon, index 7 is removed (8
                                        // left), a new icon is appended (9) and index 7 is removed
                                        // again (8), so prepending restores 8 avatars plus one
                                        // icon. With fewer than 8 children nothing is removed.
                                        if (header.llCommentLinear.getChildCount() == 9) {
                                            header.llCommentLinear.removeViewAt(7);
                                        }
                                        if (header.llCommentLinear.getChildCount() == 8) {
                                            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(23), AppUtil.getConfigValue(44));
                                            moreParams.gravity = Gravity.CENTER_VERTICAL;
                                            ImageView more = new ImageView(context);
                                            more.setImageResource(R.drawable.hall_icon_more);
                                            more.setLayoutParams(moreParams);
                                            more.setTag(-1);
                                            header.llCommentLinear.addView(more);
                                            header.llCommentLinear.removeViewAt(7);
                                        }
                                        CircleImageView iv = new CircleImageView(context);
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PrefsUtil.getString(context, "user_avatar"), iv, AppController.getInstance().getBgOptions());
                                        iv.setLayoutParams(likeParams);
                                        iv.setTag(PrefsUtil.getString(context, "user_id"));
                                        iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtil.goToUserInfo(context, (String) v.getTag());
                                            }
                                        });
                                        // Index 0 puts the current user first, matching the add(0,
                                        // user) on like_list above.
                                        header.llCommentLinear.addView(iv, 0);

                                    }

                                    @Override
                                    public void onFailure(int code, String err) {
                                        // For 20005 the model is marked liked without changing
                                        // like_num, and an avatar sized itemWidth is prepended.
                                        // This switch has no 20004 case, so that code falls
                                        // through to the default toast.
                                        switch (code) {
                                            case 20001:
                                                break;
                                            case 20002:
                                                ToastUtil.show(context, err);
                                                break;
                                            case 20005:
                                                ToastUtil.show(context, "已经喜欢过");
                                                pet.setIs_like(1);
                                                header.idLike.setImageResource(R.drawable.hall_icon_like_down);
                                                header.likeText.setText("喜欢 " + pet.getLike_num());
                                                if (pet.getLike_num() == 1) {
                                                    header.llCommentLinear.setVisibility(View.VISIBLE);
                                                }
                                                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                                                likeParams.rightMargin = AppUtil.getConfigValue(13);
                                                ImageView iv = new ImageView(context);
                                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PrefsUtil.getString(context, "user_avatar"), iv, AppController.getInstance().getBgOptions());
                                                iv.setLayoutParams(likeParams);
                                                iv.setTag(PrefsUtil.getString(context, "user_id"));
                                                iv.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AppUtil.goToUserInfo(context, (String) v.getTag());
                                                    }
                                                });
                                                header.llCommentLinear.addView(iv, 0);
                                                break;
                                            default:
                                                ToastUtil.show(context, err);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onNetworkError() {

                                    }

                                    @Override
                                    public void onFinish() {
                                        header.llLike.setClickable(true);
                                    }
                                });
                            }
                        }

                    }
                });

                new com.nostra13.universalimageloader.core.assist.ImageSize(AppUtil.getConfigValue(750), AppUtil.getConfigValue(750));

                // Glide loads the main picture into the square frame with a cross-fade. For video
                // posts the same view also acts as the play and pause target.
                com.bumptech.glide.Glide.with(context).load(pet.getPicture()).crossFade().into(header.ivOriginal);


                // The address, the user name and the avatar all open the owner's info screen, each
                // reading the id from the model at click time.
                header.addressText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToUserInfo(context, pet.getUser().getId());
                    }
                });

                header.userName.setText(pet.getUser().getNick());

                header.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToUserInfo(context, pet.getUser().getId());
                    }
                });

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pet.getUser().getAvatar(), header.userAvatar,
                        AppController.getInstance().getBgOptions());

                header.userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToUserInfo(context, pet.getUser().getId());
                    }
                });
                header.dateText.setText(pet.getPast_time());
                // Type 2 posts are videos. Tapping the picture drives the TextureVideoView through
                // its states, and all graffito and voice controls are hidden. Type 1 posts take
                // the picture branch below, and any other type leaves these views as they were
                // inflated.
                if (pet.getType() == 2) {
                    header.playVideoIcon.setVisibility(View.VISIBLE);
                    header.ivOriginal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            header.previewVideo.setVisibility(View.VISIBLE);
                            TextureVideoView view = header.previewVideo;
                            // The tap acts as a toggle on the player state. INIT or RELEASE starts
                            // loading the video URL and shows the spinner, PAUSE resumes, PLAYING
                            // pauses, and PREPARING stops loading. In the last two cases the play
                            // icon comes back.
                            if (view.getState() == TextureVideoView.PlayState.INIT || view.getState() == TextureVideoView.PlayState.RELEASE) {
                                view.play(pet.getVideo());
                                header.waitingBar.setVisibility(View.VISIBLE);
                                header.playVideoIcon.setVisibility(View.GONE);
                            } else if (view.getState() == TextureVideoView.PlayState.PAUSE) {
                                view.resume();
                                header.waitingBar.setVisibility(View.GONE);
                                header.playVideoIcon.setVisibility(View.GONE);
                            } else if (view.getState() == TextureVideoView.PlayState.PLAYING) {
                                view.pause();
                                header.waitingBar.setVisibility(View.GONE);
                                header.playVideoIcon.setVisibility(View.VISIBLE);
                            } else if (view.getState() == TextureVideoView.PlayState.PREPARING) {
                                view.stop();
                                header.waitingBar.setVisibility(View.GONE);
                                header.playVideoIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The state callbacks keep the spinner, the play icon and the progress bar in
                    // step with the player, whether playback was started by a tap or changed by
                    // buffering.
                    header.previewVideo.setOnStateChangeListener(new TextureVideoView.VideoStateListener() {
                        @Override
                        public void onPlaying() {
                            header.waitingBar.setVisibility(View.GONE);
                            header.playVideoIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBuffering() {
                            header.waitingBar.setVisibility(View.VISIBLE);
                            header.playVideoIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgress(int maxDuration, int currentDuration) {
                            header.progressBar.setMax(maxDuration);
                            header.progressBar.setProgress(currentDuration);
                        }

                        @Override
                        public void onStop() {
                            // A max of 1 and progress of 0 empty the bar whenever playback stops
                            // or finishes.
                            header.progressBar.setMax(1);
                            header.progressBar.setProgress(0);
                            header.waitingBar.setVisibility(View.GONE);
                            header.playVideoIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPause() {
                            header.waitingBar.setVisibility(View.GONE);
                            header.playVideoIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPrepare() {
                        }

                        @Override
                        public void onPlayFinish() {
                            header.progressBar.setMax(1);
                            header.progressBar.setProgress(0);
                            header.playVideoIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRelease() {

                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            // When the texture surface goes away, for example after the header
                            // scrolls off screen, the video is hidden and stopped and the controls
                            // return to their idle look, so a later tap starts again from the INIT
                            // or RELEASE branch.
                            header.previewVideo.setVisibility(View.GONE);
                            header.previewVideo.stop();
                            header.waitingBar.setVisibility(View.GONE);
                            header.playVideoIcon.setVisibility(View.VISIBLE);
                            header.progressBar.setMax(1);
                            header.progressBar.setProgress(0);
                        }
                    });

                    header.tvGraffito.setVisibility(View.GONE);
                    header.relRecord.setVisibility(View.GONE);
                    header.llGraffitoUserAvatar.setVisibility(View.GONE);
                    header.llPraise.setVisibility(View.GONE);
                    header.showPager.setVisibility(View.GONE);
                } else if (pet.getType() == 1) {
                    // Picture posts show the graffito controls and the voice row, and hide the
                    // video icon and the preview.
                    header.playVideoIcon.setVisibility(View.GONE);
                    header.previewVideo.setVisibility(View.GONE);
                    header.tvGraffito.setVisibility(View.VISIBLE);
                    header.relRecord.setVisibility(View.VISIBLE);
                    header.llGraffitoUserAvatar.setVisibility(View.VISIBLE);
                    header.llPraise.setVisibility(View.VISIBLE);
                    header.showPager.setVisibility(View.VISIBLE);

                    // The menu passes the currently selected graffito, or null when the pet has
                    // none, to the host through graffitoListener.
                    header.menuMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pet.getGraffito_list().size() > 0) {
                                graffitoListener.onGraffitoClick(pet.getId(), pet.getPicture(), pet.getGraffito_list().get(graffitoPosition));
                            } else {
                                graffitoListener.onGraffitoClick(pet.getId(), pet.getPicture(), null);
                            }
                        }
                    });

                    // 如果禁图了 非本人不显示
                    if (pet.getIs_ban_graffito() == 1 && pet.getIs_owner() != 1) {
                        // A pet with graffito banned hides the graffito button from everyone
                        // except its owner.
                        header.tvGraffito.setVisibility(View.GONE);
                    } else {
                        header.tvGraffito.setVisibility(View.VISIBLE);
                    }

                    // The graffito button requires login and then opens EditPhotoActivity with
                    // this album's id and picture URL.
                    header.tvGraffito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "xq_djty");
                            if (AppUtil.checkLoginOrPrompt((Activity) context)) {
                                Intent intent = new Intent(context, EditPhotoActivity.class);
                                intent.putExtra("pet_album_id", pet.getId());
                                intent.putExtra("picture", pet.getPicture());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    });

                    // A null or empty graffito list takes the else branch, which hides the pager
                    // and its counters and leaves only the menu button.
                    if (pet.getGraffito_list() != null && pet.getGraffito_list().size() != 0) {
                        // graffitoPosition was just reset to 0, so this check holds whenever the
                        // list is not empty.
                        if (pet.getGraffito_list().size() > graffitoPosition) {

                            graffitoAdapter = new GraffitoShowAdapter(context, pet.getGraffito_list(), pet.getId(), true, pet.getPicture());
                            header.showPager.setAdapter(graffitoAdapter);
                            // When scrolling goes idle, the listener works out the settled index
                            // and refreshes the praise icon, the author avatar, the counters and
                            // the praise count. A drag records whether it started on the last
                            // loaded item.
                            header.showPager.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                        // The modulo maps any pager position into the list's
                                        // range. For example, position 12 with 5 loaded graffitos
                                        // gives index 2.
                                        graffitoPosition = header.showPager.getCurrentPosition() % pet.getGraffito_list().size();
                                        graffitoListener.onGraffitoSelected(graffitoPosition);
                                        Graffito graffitoInfo = pet.getGraffito_list().get(graffitoPosition);
                                        if (graffitoInfo.getIs_top() == 0) {
                                            header.praiseIcon.setImageResource(R.drawable.praise_unselected);
                                        } else {
                                            header.praiseIcon.setImageResource(R.drawable.praise_selected);
                                        }

                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(graffitoInfo.getUser().getAvatar(), header.graffitoAvatar,
                                                AppController.getInstance().getBgOptions());

                                        // The shown page number is 1-based, while the total comes
                                        // from the server's data_total and not from the number of
                                        // items loaded so far.
                                        header.curPageText.setText(graffitoPosition + 1 + "");

                                        header.totalText.setText("/" + pet.getGraffito_page_data().getData_total());

                                        header.praiseCountText.setText(graffitoInfo.getTop_num() + "");

                                        // The toast needs both a drag that began on the last
                                        // loaded item and a settled index that is the final one
                                        // overall. With data_total 20 and all 20 loaded, a drag
                                        // from index 19 that settles on 19 gives 19 + 1 == 20, so
                                        // the toast shows once and the flag is cleared.
                                        if (noMoreGraffito && graffitoPosition + 1 == pet.getGraffito_page_data().getData_total()) {
                                            noMoreGraffito = false;
                                            ToastUtil.show(context, context.getString(R.string.no_more_graffito));
                                        }
                                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                        if (graffitoPosition == pet.getGraffito_list().size() - 1) {
                                            noMoreGraffito = true;
                                        } else {
                                            noMoreGraffito = false;
                                        }
                                    }
                                }

                                @Override
                                public void onScrolled(RecyclerView view, int dx, int dy) {
                                    // The next page loads once the last adapter item is visible.
                                    // For example, first visible 9, 1 visible child and 10 items
                                    // gives 9 + 1 >= 10, and with currentPage 1 and totalPages 3
                                    // the adapter sets loadingMore, moves to page 2 and fetches.
                                    int visibleItemCount = ((LinearLayoutManager) view.getLayoutManager()).getChildCount();
                                    int totalItemCount = ((LinearLayoutManager) view.getLayoutManager()).getItemCount();
                                    int pastVisibleItems = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                                    if (!loadingMore) {
                                        // This analytics event fires on every scroll callback made
                                        // while no page is loading.
                                        MobclickAgent.onEvent(context, "xqy_huadong");
                                        if ((pastVisibleItems + visibleItemCount >= totalItemCount)
                                                && totalItemCount != 0 && currentPage < totalPages) {

                                            // loadingMore is set before the request goes out, so
                                            // further onScrolled calls during the fetch can't
                                            // start a duplicate request.
                                            loadingMore = true;
                                            currentPage++;
                                            loadMoreGraffito();
                                            DebugLog.log("Last Item Wow !");
                                        }
                                    }
                                }
                            });

                            // loadMoreGraffito scrolls this pager after appending. The page
                            // counters start from the page_data that came with the pet.
                            graffitoPager = header.showPager;
                            currentPage = pet.getGraffito_page_data().getPage();
                            totalPages = pet.getGraffito_page_data().getPage_total();
                            final Graffito graffitoInfo = pet.getGraffito_list().get(graffitoPosition);
                            if (graffitoInfo.getIs_top() == 0) {
                                header.praiseIcon.setImageResource(R.drawable.praise_unselected);
                            } else {
                                header.praiseIcon.setImageResource(R.drawable.praise_selected);
                            }
                            // The praise toggle updates the graffito's is_top and top_num and the
                            // views before sending the request, and none of the request callbacks
                            // change those values back.
                            final View.OnClickListener praiseListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.checkLoginOrPrompt((Activity) context)) {
                                        MobclickAgent.onEvent(context, "xqy_dainzan");
                                        // The graffito is looked up again at click time because
                                        // graffitoPosition changes as the pager moves, while
                                        // graffitoInfo above was fixed to index 0.
                                        Graffito graffitoInfo1 = pet.getGraffito_list().get(graffitoPosition);
                                        if (graffitoInfo1.getIs_top() == 1) {
                                            ToastUtil.show(context, "取消赞涂鸦成功");
                                            graffitoInfo1.setIs_top(0);
                                            graffitoInfo1.setTop_num(graffitoInfo1.getTop_num() - 1);
                                            header.praiseIcon.setImageResource(R.drawable.praise_unselected);
                                            header.praiseCountText.setText(graffitoInfo1.getTop_num() + "");
                                            AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnpetalbumgraffitountop", "pet_album_graffito_id", graffitoInfo1.getId() + "", new AppUtil.SimpleCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(int code, String err) {
                                                    switch (code) {
                                                        case 20001:
                                                            break;
                                                        case 20002:
                                                            break;
                                                        case 20004:
                                                            break;
                                                        case 20005:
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
                                        } else {
                                            ToastUtil.show(context, "赞涂鸦成功");
                                            graffitoInfo1.setIs_top(1);
                                            graffitoInfo1.setTop_num(graffitoInfo1.getTop_num() + 1);
                                            header.praiseIcon.setImageResource(R.drawable.praise_selected);
                                            header.praiseCountText.setText(graffitoInfo1.getTop_num() + "");
                                            AppUtil.sendSimpleRequest(context, "https://api.sample.example/v1/fnpetalbumgraffitotop", "pet_album_graffito_id", graffitoInfo1.getId() + "", new AppUtil.SimpleCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure(int code, String err) {
                                                    switch (code) {
                                                        case 20001:
                                                            break;
                                                        case 20002:
                                                            ToastUtil.show(context, err);
                                                            break;
                                                        case 20004:
                                                            ToastUtil.show(context, err);
                                                            break;
                                                        case 20005:
                                                            ToastUtil.show(context, err);
                                                            break;
                                                        default:
                                                            ToastUtil.show(context, err);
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
                                }
                            };
                            header.praiseIcon.setOnClickListener(praiseListener);

                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(graffitoInfo.getUser().getAvatar(), header.graffitoAvatar,
                                    AppController.getInstance().getBgOptions());

                            // The initial counters show page 1 of data_total and the first
                            // graffito's praise count.
                            header.curPageText.setText((graffitoPosition + 1) + "");
                            header.totalText.setText("/" + pet.getGraffito_page_data().getData_total());
                            header.praiseCountText.setText(graffitoInfo.getTop_num() + "");
                        }
                    } else {
                        header.graffitoAvatar.setVisibility(View.GONE);
                        header.showPager.setVisibility(View.GONE);
                        header.praiseIcon.setVisibility(View.GONE);
                        header.curPageText.setVisibility(View.GONE);
                        header.totalText.setVisibility(View.GONE);
                        header.praiseCountText.setVisibility(View.GONE);
                        header.menuMore.setVisibility(View.VISIBLE);
                    }


                    // 如果没有语音 隐藏

                    if (TextUtils.isEmpty(pet.getVoice())) {
                        header.relRecord.setVisibility(View.GONE);
                    } else {
                        header.relRecord.setVisibility(View.VISIBLE);
                        // The duration is shown with a double-prime sign. Tapping the row starts
                        // the clip, or stops it if it is already playing.
                        header.recordDuration.setText(pet.getVoice_duration() + "″");
                        header.recordBg.setImageResource(R.drawable.edit_record_bg);
                        header.relRecord.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playVoice(header.recordBg, pet.getVoice(), 0);
                            }
                        });
                    }

                }

                // Tapping the comment area reports position 0 to the host's listener, and the
                // avatar next to it is the signed-in user's stored avatar.
                header.llCommentAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentListener.onCommentsClick(0);
                    }
                });
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(PrefsUtil.getString(context, "user_avatar"), header.commentAvatar, AppController.getInstance().getBgOptions());

            }
        } else if (holder instanceof CommentViewHolder) {

            ((CommentViewHolder) holder).bind(pet.getComment_list().get(position - 1));

        }

    }

    /**
     * Pauses videoPlayer only while it is playing. The header's TextureVideoView is not affected.
     */
    public void pauseVideo() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * Frees both players. Any later call on them, including pauseVideo, stopVoice or playVoice,
     * would throw IllegalStateException from MediaPlayer.
     */
    public void release() {
        voicePlayer.release();
        videoPlayer.release();
    }

    @Override
    public int getItemCount() {
        // One header row plus the comments. For example, 3 comments give 4 rows, and a null
        // comment list gives only the header.
        return pet.getComment_list() != null ? pet.getComment_list().size() + 1 : 1;
    }

    /**
     * Resets first so setDataSource is legal from any prior state, then binds the surface, turns
     * looping on and prepares synchronously before seeking to the start. Any exception is
     * swallowed, leaving the player in whatever state it failed in.
     */
    private void prepareVideo(Surface surface, String url) {
        try {
            videoPlayer.reset();
            videoPlayer.setAudioStreamType(3);
            videoPlayer.setDataSource(url);
            videoPlayer.setSurface(surface);
            videoPlayer.setLooping(true);
            videoPlayer.prepare();
            videoPlayer.seekTo(0);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up every header view and applies sizes from AppUtil.getConfigValue in code. It is an
     * inner class because it needs the adapter's context for the pager's layout manager.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {


        private TextView nameText, timeText, countText;
        private ArrayList<ImageView> avatarList;
        private LinearLayout innerLayout;
        private ImageView sendIcon, closeIcon;
        private EditText inputEdit;
        private CircleImageView userAvatar;
        private TextView userName;
        private TextView addressText;
        private ImageView ivOriginal;
        protected TextView wordText;
        private TextView shareText;
        private TextView commentText;
        private TextView likeText;
        private TextView dateText;
        FrameLayout frameShow;
        RelativeLayout labelFrame;
        LinearLayout llTvData;
        ImageView ivData;
        TextView curPageText;
        TextView totalText;
        TextView praiseCountText;
        ImageView praiseIcon;
        CircleImageView graffitoAvatar;
        private CircleImageView commentAvatar;
        private TextView editComment;
        private TextView btnSendComment;
        ImageView recordBg;
        TextView recordDuration;
        ImageView menuMore;
        private TextView tvGraffito;
        RelativeLayout relRecord;
        LinearLayout llGraffitoUserAvatar;
        LinearLayout llPraise;
        RecyclerViewPager showPager;
        private ImageView playVideoIcon;
        private TextureVideoView previewVideo;
        ProgressBar progressBar;
        ProgressBar waitingBar;
        RelativeLayout msgLayout;
        LinearLayout userNameLayout;
        RelativeLayout relHostOtherAlbum;
        LinearLayout llOtherAlbum;
        LinearLayout llCommentLinear;
        RelativeLayout msgContainer;
        private TextView addFriendText;
        ImageView idLike;
        LinearLayout llLike;
        private LinearLayout llFollow;
        private ImageView ivFollow;
        LinearLayout llCommentAdapter;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            addressText = (TextView) itemView.findViewById(R.id.user_address);
            msgContainer = (RelativeLayout) itemView.findViewById(R.id.msg_container);
            addFriendText = (TextView) itemView.findViewById(R.id.add_friend);
            llFollow = (LinearLayout) itemView.findViewById(R.id.ll_follow);
            ivFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            ivOriginal = (ImageView) itemView.findViewById(R.id.iv_original);
            wordText = (TextView) itemView.findViewById(R.id.word);
            llCommentLinear = (LinearLayout) itemView.findViewById(R.id.ll_comment_linear);
            shareText = (TextView) itemView.findViewById(R.id.tv_share);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            likeText = (TextView) itemView.findViewById(R.id.tv_like);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            frameShow = (FrameLayout) itemView.findViewById(R.id.frame_show);
            // The picture frame is a square whose height equals the screen width.
            LinearLayout.LayoutParams framShowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppController.getInstance().getAppSettings().getScreenWidth());
            frameShow.setLayoutParams(framShowParams);
            llLike = (LinearLayout) itemView.findViewById(R.id.ll_like);
            idLike = (ImageView) itemView.findViewById(R.id.id_like);
            labelFrame = (RelativeLayout) itemView.findViewById(R.id.label_frame);
            llTvData = (LinearLayout) itemView.findViewById(R.id.ll_tv_data);
            ivData = (ImageView) itemView.findViewById(R.id.iv_data);
            curPageText = (TextView) itemView.findViewById(R.id.tv_cur);
            totalText = (TextView) itemView.findViewById(R.id.tv_total);
            praiseCountText = (TextView) itemView.findViewById(R.id.tv_gra_praise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
            graffitoAvatar = (CircleImageView) itemView.findViewById(R.id.avatar_graffito);
            commentAvatar = (CircleImageView) itemView.findViewById(R.id.comment_avatar);
            editComment = (TextView) itemView.findViewById(R.id.edit_comment);
            btnSendComment = (TextView) itemView.findViewById(R.id.btn_send_comment);
            recordBg = (ImageView) itemView.findViewById(R.id.iv_record_bg);
            recordDuration = (TextView) itemView.findViewById(R.id.tv_record_duration);
            menuMore = (ImageView) itemView.findViewById(R.id.iv_menu_more);
            tvGraffito = (TextView) itemView.findViewById(R.id.tv_graffito);
            relRecord = (RelativeLayout) itemView.findViewById(R.id.rel_record);
            llGraffitoUserAvatar = (LinearLayout) itemView.findViewById(R.id.ll_graffito_user_avatar);
            llPraise = (LinearLayout) itemView.findViewById(R.id.ll_praise);
            showPager = (RecyclerViewPager) itemView.findViewById(R.id.rvp_show);
            // The graffito pager scrolls horizontally, and onScrolled casts its layout manager to
            // LinearLayoutManager, so this must stay one.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            showPager.setLayoutManager(layoutManager);
            playVideoIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            previewVideo = (TextureVideoView) itemView.findViewById(R.id.preview_video);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_progressbar);
            waitingBar = (ProgressBar) itemView.findViewById(R.id.pb_waiting);
            // msgLayout and msgContainer come from the same id, so they are the same view.
            msgLayout = (RelativeLayout) itemView.findViewById(R.id.msg_container);
            userNameLayout = (LinearLayout) itemView.findViewById(R.id.ll_user_name);
            relHostOtherAlbum = (RelativeLayout) itemView.findViewById(R.id.rl_host_other_album);
            llOtherAlbum = (LinearLayout) itemView.findViewById(R.id.ll_other_album);
            llCommentAdapter = (LinearLayout) itemView.findViewById(R.id.ll_comment_dapter);

            LinearLayout.LayoutParams followParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            followParams.leftMargin = AppUtil.getConfigValue(20);
            followParams.rightMargin = AppUtil.getConfigValue(10);
            ivFollow.setLayoutParams(followParams);

            //上方用户信息栏相关
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(138));
            msgLayout.setLayoutParams(msgParams);


            // The owner's avatar is 90 units square and vertically centred, and the name block
            // sits to its right with a 20-unit gap.
            RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(90), AppUtil.getConfigValue(90));
            userParams.addRule(RelativeLayout.CENTER_VERTICAL);
            userParams.leftMargin = AppUtil.getConfigValue(30);
            userAvatar.setLayoutParams(userParams);

            RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            userNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            userNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_avatar);
            userNameParams.leftMargin = AppUtil.getConfigValue(20);
            userNameLayout.setLayoutParams(userNameParams);

            LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llCommentLinear.setPadding(AppUtil.getConfigValue(30), AppUtil.getConfigValue(30), 0, 0);
            llCommentLinear.setLayoutParams(commentParams);

            LinearLayout.LayoutParams labeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelFrame.setPadding(AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(30), 0);
            // This call replaces all four paddings set on the line before, so labelFrame ends up
            // with top 30, bottom 38 and no side padding.
            labelFrame.setPadding(0, AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(38));
            labelFrame.setLayoutParams(labeParams);
            RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            likeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llLike.setPadding(AppUtil.getConfigValue(30), 0, 0, 0);
            llLike.setLayoutParams(likeParams);
            // The like and date icons are both 44 units square, with their text 10 units to the
            // right.
            LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            idLike.setLayoutParams(idParams);
            LinearLayout.LayoutParams likeTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            likeTVParams.leftMargin = AppUtil.getConfigValue(10);
            likeText.setLayoutParams(likeTVParams);
            RelativeLayout.LayoutParams tvDateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvDateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llTvData.setLayoutParams(tvDateParams);
            llTvData.setPadding(0, 0, AppUtil.getConfigValue(30), 0);
            LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(44), AppUtil.getConfigValue(44));
            ivData.setLayoutParams(dataParams);
            LinearLayout.LayoutParams tvDataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvDataParams.leftMargin = AppUtil.getConfigValue(10);
            dateText.setLayoutParams(tvDataParams);
        }
    }

    /**
     * One comment row. The holder registers itself as click handler for the avatar and the whole
     * row, and routes on the clicked view's id using the tags set in bind.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private LinearLayout commentLayout;
        private CircleImageView avatar;
        private TextView usernameText;
        private TextView contentText;
        private TextView locationText;
        CommentListener listener;

        public CommentViewHolder(View itemView, CommentListener listener) {
            super(itemView);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_linear);
            avatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            this.listener = listener;
            avatar.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
        }

        /**
         * The location line shows province (else city) and time, or only the time when neither is known.
         */
        public void bind(Comment comment) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(),
                    avatar, AppController.getInstance().getBgOptions());
            if (TextUtils.isEmpty(comment.getUser().getProvince())) {
                if (TextUtils.isEmpty(comment.getUser().getCity())) {
                    locationText.setText(comment.getPast_time());
                } else {
                    locationText.setText(comment.getUser().getCity() + "  |  " + comment.getPast_time());
                }
            } else {
                locationText.setText(comment.getUser().getProvince() + "  |  " + comment.getPast_time());
            }
            usernameText.setText(comment.getUser().getNick());
            // When the comment replies to someone with a nick, the content is prefixed with a
            // reply marker and that nick. Otherwise the plain content is shown.
            if (comment.getReply() != null && !TextUtils.isEmpty(comment.getReply().getNick())) {
                contentText.setText("回复@" + comment.getReply().getNick() + ":" + comment.getContent());
            } else {
                contentText.setText(comment.getContent());
            }
            // The tags carry data for onClick: the avatar holds the author's id, the row holds the
            // author's nick and the content view holds the comment's id.
            avatar.setTag(comment.getUser().getId());
            commentLayout.setTag(comment.getUser().getNick());
            contentText.setTag(comment.getId());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_avatar:
                    listener.onUserClick((String) v.getTag());
                    break;
                case R.id.ll_comment_linear:
                    // Tapping the row on the signed-in user's own comment does nothing. For anyone
                    // else's comment it calls onReplyClick with the author's nick from the row's
                    // tag first and the comment id second.
                    if (!((String) avatar.getTag()).equals(PrefsUtil.getString(context, "user_id"))) {
                        listener.onReplyClick((String) v.getTag(), (String) contentText.getTag());
                    }
                    break;
            }
        }
    }

    /**
     * Holds the avatar, the input field and the send button of a comment input row, found by id in
     * its constructor.
     */
    public class CommentInputViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView editComment;
        private TextView sendComment;

        public CommentInputViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.comment_avatar);
            editComment = (TextView) itemView.findViewById(R.id.edit_comment);
            sendComment = (TextView) itemView.findViewById(R.id.btn_send_comment);
        }
    }

    /**
     * Row callbacks implemented by the host. The adapter itself handles user clicks, forwards
     * reply clicks to the host's instance, and reports header comment taps as onCommentsClick(0).
     */
    public interface CommentListener {
        void onUserClick(String uid);

        void onReplyClick(String id, String reUid);

        void onCommentsClick(int position);

    }

    /**
     * Graffito events for the host. The adapter reports selection changes, the new list size after
     * a page loads, menu clicks with the current graffito or null, and the start and end of each
     * page load.
     */
    public interface GraffitoListener {
        void onGraffitoSelected(int position);

        void onGraffitoCountChanged(int count);

        void onGraffitoEmpty();

        void onGraffitoClick(int petId, String picture, Graffito graffito);

        void onLoadStart();

        void onLoadEnd();

        void onShareClosed();
    }

    /**
     * Sends a POST (Volley method 1) for the graffito page in currentPage, then appends the parsed
     * items to the pet's list and to the pager's adapter.
     */
    private void loadMoreGraffito() {
        graffitoListener.onLoadStart();
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, "https://api.sample.example/v1/hallgraffitolist", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both the response and the error path clear loadingMore and report the end of the
                // load, so a later scroll can request the next page.
                loadingMore = false;
                graffitoListener.onLoadEnd();
                try {
                    DebugLog.log("s is " + response);
                    JSONObject object = new JSONObject(response);
                    // The page counters are read before the code is checked, so a body without
                    // data.page_data throws JSONException and nothing is appended. loadingMore has
                    // already been cleared by then.
                    currentPage = object.getJSONObject("data").getJSONObject("page_data").getInt("page");
                    totalPages = object.getJSONObject("data").getJSONObject("page_data").getInt("page_total");
                    Gson gson = new Gson();
                    // Only code 100 appends. Each array entry is parsed by Gson into a Graffito.
                    if (object.getInt("code") == 100) {
                        List<Graffito> graffitos = new ArrayList<>();

                        int size = pet.getGraffito_list().size();
                        JSONArray array = object.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            graffitos.add(gson.fromJson(array.getString(i), Graffito.class));
                        }
                        pet.getGraffito_list().addAll(graffitos);
                        // size is the count before appending, so the new items start there.
                        graffitoAdapter.notifyItemRangeInserted(size, array.length());
                        // Scrolls to size - 1, the last item held before the append. With 10 old
                        // and 10 new items, the insert covers positions 10 to 19 and the pager
                        // stays at 9.
                        graffitoPager.scrollToPosition(size - 1);
                        graffitoListener.onGraffitoCountChanged(pet.getGraffito_list().size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                loadingMore = false;
                graffitoListener.onLoadEnd();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return AppUtil.buildAuthParams(context, "https://api.sample.example/v1/hallgraffitolist");
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // The form carries the stored user id and token, the page number already
                // incremented by onScrolled, the constructor's pageSize and this pet album's id.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefsUtil.getString(context, "user_id"));
                params.put("token", PrefsUtil.getString(context, "token"));
                params.put("page", currentPage + "");
                params.put("pagesize", pageSize + "");
                params.put("pet_album_id", pet.getId() + "");
                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                com.android.volley.Response<String> parsed;
                try {
                    // The body is always decoded as UTF-8 whatever charset the headers give. The
                    // exception leads to a ParseError, which goes to the error listener.
                    parsed = com.android.volley.Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = com.android.volley.Response.error(new com.android.volley.ParseError(e));
                }
                return parsed;
            }
        };
        AppController.getInstance().addRequest(request, null);

    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getGraffitoPosition() {
        return graffitoPosition;
    }


    /**
     * Stops and resets only while playing, which leaves the player idle so the next playVoice can
     * set a new data source.
     */
    public void stopVoice() {
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            voicePlayer.reset();
        }
    }

    /**
     * Each call toggles the clip. When the player is playing it stops, resets and restores the
     * idle image. Otherwise it loads the URI asynchronously, starts on prepare with the pause
     * image shown, and resets when the clip completes.
     */
    private void playVoice(final ImageView recordBg, String voice, int type) {
        Uri uri = Uri.parse(voice);
        try {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
                voicePlayer.reset();
                recordBg.setImageResource(R.drawable.edit_record_bg);
            } else {
                // setDataSource is valid only on an idle player. That is why stopping and
                // completion both reset it, and any IllegalStateException is caught below and only
                // printed.
                voicePlayer.setDataSource(context, uri);
                voicePlayer.prepareAsync();
                voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        voicePlayer.start();
                        recordBg.setImageResource(R.drawable.edit_record_pause_bg);
                    }
                });
                voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reset on completion returns the player to idle, so the next tap can load
                        // the clip again, and the idle image is restored.
                        if (voicePlayer != null) {
                            voicePlayer.reset();
                            recordBg.setImageResource(R.drawable.edit_record_bg);
                        }
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
