/*
 * Shows one topic's detail in a RecyclerView as three fixed rows followed by one row per regular
 * comment. The fixed rows are a header with icon, title, intro and pictures, then the vote
 * options, then the hot comments. The fixed rows build their child views by hand from the shared
 * TopicDetail, and only while needsRebind (or, for the vote row, voteChanged) is set. Binding any
 * comment row clears that guard, and requestRebind sets it again. Vote choices and reply requests
 * go out through TopicDetailListener. Praise on regular comments goes through the inner
 * CommentActionListener, which changes the model only after the request succeeds. Comment list
 * indices are always adapter positions minus three.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.VoteProgressView;
import com.selrotia.pet.model.Article;
import com.selrotia.pet.model.Topic;
import com.selrotia.pet.model.TopicComment;
import com.selrotia.pet.model.TopicDetail;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TopicDetailListener topicListener;

    public static final int TYPE_VOTE = 1;
    /**
     * TYPE_COMMENT and TYPE_COMMENT_LIST share the value 3. So the default case in getItemViewType
     * matches the TYPE_COMMENT branch in onCreateViewHolder.
     */
    public static final int TYPE_COMMENT = 3;
    private static final int TYPE_TOP = 0;
    private static final int TYPE_HOT_COMMENT = 2;
    private static final int TYPE_COMMENT_LIST = 3;

    private Context context;
    DisplayImageOptions imageLoader;

    private TopicDetail topicDetail;

    // The header, vote and hot comment rows are only filled while this is set; binding a comment row clears it
    private boolean needsRebind = true;
    /**
     * Set by a vote option click so that the vote row is rebuilt at its next bind even after
     * needsRebind has been cleared. The vote row resets it as soon as it rebuilds.
     */
    private boolean voteChanged = false;

    /**
     * The TopicDetail is held by reference. Join counts and praise states changed here are written
     * into the caller's object.
     */
    public TopicDetailAdapter(Context context, TopicDetail topicDetail, TopicDetailListener topicDetailListener) {
        this.topicListener = topicDetailListener;
        this.topicDetail = topicDetail;
        imageLoader = AppController.getInstance().getBgOptions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared context field is set from the parent on each view creation. All binding code,
        // inflation of hot comments and click handlers read it, so it must be set before any bind.
        context = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_TOP) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_detail_top, parent, false);
            holder = new TopicHeaderHolder(v);
        } else if (viewType == TYPE_VOTE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_detail_vote, parent, false);
            holder = new VoteHolder(v);
        } else if (viewType == TYPE_HOT_COMMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_detail_hot_comment, parent, false);
            holder = new HotCommentHolder(v);

        } else if (viewType == TYPE_COMMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_detail_comment, parent, false);
            holder = new CommentHolder(v, actionListener);
        } else {
            // Any view type other than the four constants ends up here and throws.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Rows are dispatched on the holder's class rather than on the position. Each fixed row
        // therefore relies on getItemViewType having given it the matching holder.
        if (holder instanceof TopicHeaderHolder) {
            // The header, vote and hot comment rows clear and refill their containers only while
            // the guard is set.
            if (needsRebind) {
                ((TopicHeaderHolder) holder).picContainer.removeAllViews();
                ((TopicHeaderHolder) holder).title.setText(
                        topicDetail.getTitle()
                );
                ((TopicHeaderHolder) holder).intro.setText(topicDetail.getIntro());
                ImageLoader.getInstance().displayImage(topicDetail.getIcon(), ((TopicHeaderHolder) holder).icon, AppController.getInstance().getBgOptions());

                // With no banner the header shows three square thumbnails. With a banner it shows
                // one wide image.
                if (TextUtils.isEmpty(topicDetail.getBanner())) {
                    ImageView v1 = new ImageView(context);
                    // Each thumbnail is a third of the screen width left after 40dp. For example,
                    // a 1080px screen at density 3 gives (1080 - 120) / 3 = 320px squares.
                    int width = ((int) AppController.getInstance().getAppSettings().getScreenWidth() - AppUtil.dipToPx(context.getResources(), 40)) / 3;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                    // v1 and v2 share these params, so both get the 10dp right margin. v3 gets
                    // fresh params with no margin, keeping the last thumbnail flush.
                    layoutParams.rightMargin = AppUtil.dipToPx(context.getResources(), 10);
                    v1.setLayoutParams(layoutParams);
                    ImageView v2 = new ImageView(context);
                    v2.setLayoutParams(layoutParams);
                    ImageView v3 = new ImageView(context);
                    v3.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                    ((TopicHeaderHolder) holder).picContainer.addView(v1);
                    ((TopicHeaderHolder) holder).picContainer.addView(v2);
                    ((TopicHeaderHolder) holder).picContainer.addView(v3);
                    ImageLoader.getInstance().displayImage(topicDetail.getPicture(), v1, AppController.getInstance().getBgOptions());
                    ImageLoader.getInstance().displayImage(topicDetail.getPicture1(), v2, AppController.getInstance().getBgOptions());
                    ImageLoader.getInstance().displayImage(topicDetail.getPicture2(), v3, AppController.getInstance().getBgOptions());
                } else {
                    ImageView v = new ImageView(context);
                    // The banner spans the screen width minus 20dp, and its height is 32% of that
                    // width. For example, 1080 - 60 = 1020px wide gives (int) 326.4 = 326px high.
                    int width = (int) AppController.getInstance().getAppSettings().getScreenWidth() - AppUtil.dipToPx(context.getResources(), 20);
                    v.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.32)));
                    ((TopicHeaderHolder) holder).picContainer.addView(v);
                    ImageLoader.getInstance().displayImage(topicDetail.getBanner(), v, AppController.getInstance().getBgOptions());

                }
            }

        } else if (holder instanceof VoteHolder) {
            // Clearing the container first keeps options from piling up when the row is rebuilt.
            if (needsRebind || voteChanged) {
                voteChanged = false;
                ((VoteHolder) holder).voteContainer.removeAllViews();
                ((VoteHolder) holder).joinText.setText(topicDetail.getJoin_num() + "人参与了投票");
                // One view is added per option, in list order. The index k is captured as a final
                // so each click handler reports its own option.
                for (int i = 0; i < topicDetail.getOption_list().size(); i++) {
                    final int k = i;

                    // When getIs_vote() is 1, each option is drawn as a progress bar showing its
                    // scale. Otherwise it is drawn as a clickable text button.
                    if (topicDetail.getIs_vote() == 1) {
                        VoteProgressView voteProgressView=new VoteProgressView(context);
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(AppUtil.getConfigValue(600),AppUtil.getConfigValue(60));
                        lp.gravity=Gravity.CENTER_HORIZONTAL;
                        lp.bottomMargin=AppUtil.getConfigValue(20);
                        voteProgressView.setLayoutParams(lp);
                        voteProgressView.setCurPersent(topicDetail.getOption_list().get(k).getScale());
                        voteProgressView.setmDescrip(topicDetail.getOption_list().get(k).getName());
                        // The label is the topic string followed by the zero-based index, so the
                        // first option ends in 0.
                        voteProgressView.setTopicNum(context.getResources().getString(R.string.topic)+k);
                        ((VoteHolder) holder).voteContainer.addView(voteProgressView);

                    } else {
                        // This analytics event is logged once for each option drawn as a button,
                        // each time the row is rebuilt.
                        MobclickAgent.onEvent(context, "huati_toupiao");
                        TextView t = new TextView(context);
                        t.setText(topicDetail.getOption_list().get(i).getName());
                        t.setTextColor(context.getResources().getColor(R.color.main_font_black));
                        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The join count is raised locally and the label updated at once,
                                // before the listener is told. Setting voteChanged makes the next
                                // bind of this row rebuild it.
                                voteChanged = true;
                                MobclickAgent.onEvent(context, "fx_ht_xq_xzgd");
                                topicDetail.setJoin_num(topicDetail.getJoin_num() + 1);
                                ((VoteHolder) holder).joinText.setText(topicDetail.getJoin_num() + "人参与了投票");
                                // Hands the chosen option's id and name to the host listener.
                                topicListener.onVoteOptionClick(topicDetail.getOption_list().get(k).getId(), topicDetail.getOption_list().get(k).getName());
                            }
                        });

                        t.setGravity(Gravity.CENTER);
                        t.setBackgroundResource(R.drawable.btn_vote_bg);


                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(600), AppUtil.getConfigValue(60));
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        layoutParams.bottomMargin = AppUtil.getConfigValue(20);
                        t.setLayoutParams(layoutParams);

                        ((VoteHolder) holder).voteContainer.addView(t);
                    }

                }

            }

        } else if (holder instanceof HotCommentHolder) {
            if (needsRebind) {
                final HotCommentHolder ho = (HotCommentHolder) holder;
                ho.container.removeAllViews();

                // With hot comments present, the container wraps its content below a 10dp top
                // margin. With none, its height is set to 0 so the row takes no space.
                if (topicDetail.getComment_hot_list().size() > 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = AppUtil.dipToPx(context.getResources(), 10);
                    ho.container.setLayoutParams(layoutParams);
                    for (int i = 0; i < topicDetail.getComment_hot_list().size(); i++) {
                        // Each hot comment reuses the regular comment layout, inflated with no
                        // parent. Its root's layout_ attributes are therefore not applied.
                        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.adapter_topic_detail_comment, null);
                        final TopicComment comment = topicDetail.getComment_hot_list().get(i);
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MobclickAgent.onEvent(context, "fx_ht_xq_hfmr");
                                // Tapping a hot comment asks the host to reply to it, passing the
                                // comment id and the author's nick.
                                topicListener.onCommentReply(comment.getId(), comment.getUser().getNick());
                            }
                        });
                        CircleImageView userAvatar = (CircleImageView) rootView.findViewById(R.id.user_avatar);
                        userAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtil.goToUserInfo(context, comment.getUser().getId());
                            }
                        });
                        ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), userAvatar, AppController.getInstance().getBgOptions());

                        TextView un = (TextView) rootView.findViewById(R.id.tv_username);
                        un.setText(comment.getUser().getNick());
                        TextView tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
                        // The location line is the user's city and the elapsed time, separated by
                        // " | ".
                        tvLocation.setText(comment.getUser().getCity() + " | " + comment.getPast_time());


                        // Option and reply prefixes are highlighted in red
                        StringBuilder sb = new StringBuilder(comment.getContent());
                        int index = 0;
                        if (!TextUtils.isEmpty(comment.getReply_nick())) {
                            sb.insert(0, "@" + comment.getReply_nick() + " ");
                            // Each prefix adds its name length plus 2 for the marker and the
                            // space. For example, reply nick "Ann" gives "@Ann " and index 5.
                            // Option "Cat" is then inserted before it, giving "#Cat @Ann " and
                            // index 10, so the red span covers both.
                            index = index + comment.getReply_nick().length() + 2;
                        }
                        if (!TextUtils.isEmpty(comment.getOption_name())) {
                            sb.insert(0, "#" + comment.getOption_name() + " ");
                            index = index + comment.getOption_name().length() + 2;
                        }
                        SpannableString ss = new SpannableString(sb);
                        // With no reply nick and no option name, index stays 0 and the content is
                        // shown uncoloured.
                        if (index > 0) {
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_font_red));
                            ss.setSpan(foregroundColorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        TextView un1 = (TextView) rootView.findViewById(R.id.tv_content);
                        un1.setText(ss);

                        final TextView praise = (TextView) rootView.findViewById(R.id.tv_praise);
                        praise.setText("" + comment.getTop_num());
                        Drawable drawable;
                        if (comment.getIs_top() == 1) {
                            drawable = context.getResources().getDrawable(R.drawable.topic_praise_selected);
                        } else {
                            drawable = context.getResources().getDrawable(R.drawable.topic_praise_unselected);
                        }

                        // setCompoundDrawables draws using the bounds as set. Without these bounds
                        // the icon would not appear at its natural size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        praise.setCompoundDrawables(drawable, null, null, null);
                        ((HotCommentHolder) holder).container.addView(rootView);
                        praise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MobclickAgent.onEvent(context, "fx_ht_xq_pldz");
                                // The toggle follows the model's current flag. The icon, count and
                                // flag all change at once, before the request is sent.
                                if (comment.getIs_top() == 0) {
                                    Drawable drawable = context.getResources().getDrawable(R.drawable.topic_praise_selected);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    praise.setCompoundDrawables(drawable, null, null, null);
                                    comment.setTop_num(comment.getTop_num() + 1);
                                    comment.setIs_top(1);
                                    praise.setText("" + comment.getTop_num());
                                    // No callback is passed, so the outcome of the request is not
                                    // observed and the local change stands either way.
                                    AppUtil.sendSimpleRequest(context, "http://api.app-host.example/v2/topiccommenttop", "comment_id", comment.getId(), null);
                                } else {
                                    Drawable drawable = context.getResources().getDrawable(R.drawable.topic_praise_unselected);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    praise.setCompoundDrawables(drawable, null, null, null);
                                    comment.setTop_num(comment.getTop_num() - 1);
                                    comment.setIs_top(0);
                                    praise.setText("" + comment.getTop_num());
                                    AppUtil.sendSimpleRequest(context, "http://api.app-host.example/v2/topiccommentuntop", "comment_id", comment.getId(), null);
                                }

                            }
                        });

                    }
                } else {
                    // A zero-height container collapses the hot comment row when the list is
                    // empty.
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
                    ho.container.setLayoutParams(layoutParams1);
                }

            }

        } else if (holder instanceof CommentHolder) {
            // Reaching any comment row ends the first fill of the fixed rows. Scrolling back to
            // them later keeps their existing child views instead of rebuilding them.
            needsRebind = false;
            ((CommentHolder) holder).bind(topicDetail.getComment_list().get(position - 3));
        }
    }


    @Override
    public int getItemCount() {
        // Three fixed rows come before the comments, so an empty comment list still yields 3
        // items.
        return topicDetail.getComment_list().size() + 3;
    }


    @Override
    public int getItemViewType(int position) {

        int type;
        // Positions 0, 1 and 2 are the header, vote and hot comment rows. Every later position is
        // a regular comment.
        switch (position) {
            case 0:
                type = TYPE_TOP;
                break;
            case 1:
                type = TYPE_VOTE;
                break;
            case 2:
                type = TYPE_HOT_COMMENT;
                break;
            default:
                type = TYPE_COMMENT_LIST;
        }
        return type;
    }

    /**
     * Caches the header's icon, title, intro and picture container. onBindViewHolder fills them
     * directly.
     */
    public class TopicHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView title;
        LinearLayout picContainer;
        TextView intro;

        public TopicHeaderHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_tag);
            title = (TextView) v.findViewById(R.id.tv_title);
            picContainer = (LinearLayout) v.findViewById(R.id.ll_pic_container);
            intro = (TextView) v.findViewById(R.id.intro);

        }

        @Override
        public void onClick(View v) {
        }


        public void bind(Topic article) {


        }
    }

    /**
     * Caches the join-count label and the container that onBindViewHolder fills with one view per
     * option.
     */
    public class VoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout voteContainer;
        private TextView joinText;

        public VoteHolder(View v) {
            super(v);
            joinText = (TextView) v.findViewById(R.id.tv_join);
            voteContainer = (LinearLayout) v.findViewById(R.id.ll_vote_container);


        }


        @Override
        public void onClick(View v) {

        }

        public void bind(Article article) {

        }
    }

    /**
     * Holds the container that receives one inflated comment view per hot comment.
     */
    public class HotCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout container;

        public HotCommentHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ll_hot_comment_container);
        }


        @Override
        public void onClick(View v) {

        }

        public void bind(TopicComment comment) {

        }
    }

    /**
     * Caches one regular comment's views and registers itself as the click listener for the whole
     * row, the praise count and the avatar. Clicks are forwarded to the given
     * CommentActionListener, using the tags that bind stores on these views.
     */
    public class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatar;
        TextView username;
        TextView location;
        TextView praise;
        TextView content;
        LinearLayout commentContainer;
        CommentActionListener listener;

        public CommentHolder(View v, CommentActionListener listener) {
            super(v);
            avatar = (CircleImageView) v.findViewById(R.id.user_avatar);
            username = (TextView) v.findViewById(R.id.tv_username);
            location = (TextView) v.findViewById(R.id.tv_location);
            praise = (TextView) v.findViewById(R.id.tv_praise);
            content = (TextView) v.findViewById(R.id.tv_content);
            commentContainer = (LinearLayout) v.findViewById(R.id.ll_comment_container);
            commentContainer.setOnClickListener(this);
            praise.setOnClickListener(this);
            avatar.setOnClickListener(this);
            this.listener = listener;


        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition() is read at click time, so the comment index follows the row's
            // current position rather than the one at bind.
            switch (v.getId()) {
                case R.id.ll_comment_container:
                    // Users cannot reply to their own comments
                    if (!topicDetail.getComment_list().get(getAdapterPosition() - 3).getUser_id().equals(PrefsUtil.getString(context, "user_id")))
                        listener.onCommentReplyClick(getAdapterPosition(), (String) location.getTag(), (String) username.getTag());
                    break;
                case R.id.tv_praise:
                    // The praise tag holds the comment id.
                    listener.onPraiseClick(getAdapterPosition(), (String) praise.getTag());
                    break;
                case R.id.user_avatar:
                    // The avatar tag holds the author's user id.
                    listener.onAvatarClick((String) avatar.getTag());
                    break;
            }
        }

        /**
         * Fills the row from one comment. Only the row at adapter position 3, the first comment,
         * also carries the comment list header.
         */
        public void bind(final TopicComment comment) {
            // The first comment row carries the comment list header
            if (getAdapterPosition() - 3 == 0) {
                // The tag lookup keeps the header from being added twice when the same holder is
                // bound again at position 3.
                if (commentContainer.findViewWithTag("comment_top") == null) {
                    final RelativeLayout topView = new RelativeLayout(context);
                    topView.setTag("comment_top");

                    // The header bar is full width and 80 config units high, with a 10dp top
                    // margin on a white background.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(80));
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.topMargin = AppUtil.dipToPx(context.getResources(), 10);
                    topView.setBackgroundColor(Color.WHITE);
                    topView.setLayoutParams(lp);

                    TextView tvLeft = new TextView(context);
                    tvLeft.setText(context.getResources().getString(R.string.comment_list));
                    tvLeft.setTextColor(context.getResources().getColor(R.color.main_font_black));
                    tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvLeft.setGravity(Gravity.CENTER_VERTICAL);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.topic_comment);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvLeft.setCompoundDrawables(drawable, null, null, null);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.leftMargin = AppUtil.dipToPx(context.getResources(), 10);
                    lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                    tvLeft.setLayoutParams(lp2);
                    topView.addView(tvLeft);

                    TextView tvright = new TextView(context);
                    // The right-hand label shows the topic's total comment count.
                    tvright.setText(topicDetail.getComment_num() + "人参与评论");
                    tvright.setTextColor(context.getResources().getColor(R.color.main_font_grey));
                    tvright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp1.rightMargin = AppUtil.dipToPx(context.getResources(), 10);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                    tvright.setLayoutParams(lp1);
                    topView.addView(tvright);

                    View comment_divider=new View(context);
                    // A one-unit divider is pinned to the bottom edge of the header bar.
                    RelativeLayout.LayoutParams lp_divider=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtil.getConfigValue(1));
                    lp_divider.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    comment_divider.setBackgroundColor(context.getResources().getColor(R.color.divider_comment));
                    comment_divider.setLayoutParams(lp_divider);
                    topView.addView(comment_divider);

                    // Inserted at index 0 so the header sits above the comment's own views.
                    commentContainer.addView(topView, 0);

                }
            } else {
                // A recycled holder that once sat at position 3 may still carry the header, so it
                // is removed for every other position.
                if (commentContainer.findViewWithTag("comment_top") != null) {
                    commentContainer.removeView(commentContainer.findViewWithTag("comment_top"));
                }
            }
            ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), avatar, AppController.getInstance().getBgOptions());
            // These tags carry the values onClick needs. The avatar holds the user id, the
            // username holds the nick, and both location and praise hold the comment id.
            avatar.setTag(comment.getUser().getId());
            username.setText(comment.getUser().getNick());
            username.setTag(comment.getUser().getNick());
            location.setText(comment.getUser().getCity() + " | " + comment.getPast_time());
            location.setTag(comment.getId());
            praise.setText("" + comment.getTop_num());
            praise.setTag(comment.getId());
            Drawable drawable;
            // The praise icon shows the selected state when getIs_top() is 1 and the unselected
            // state otherwise.
            if (comment.getIs_top() == 1) {
                drawable = context.getResources().getDrawable(R.drawable.topic_praise_selected);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.topic_praise_unselected);
            }

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praise.setCompoundDrawables(drawable, null, null, null);

            // Builds the red prefix exactly as the hot comment rows do. The option prefix ends up
            // first and the reply prefix second.
            StringBuilder sb = new StringBuilder(comment.getContent());
            int index = 0;
            if (!TextUtils.isEmpty(comment.getReply_nick())) {
                sb.insert(0, "@" + comment.getReply_nick() + " ");
                index = index + comment.getReply_nick().length() + 2;
            }
            if (!TextUtils.isEmpty(comment.getOption_name())) {
                sb.insert(0, "#" + comment.getOption_name() + " ");
                index = index + comment.getOption_name().length() + 2;
            }
            SpannableString ss = new SpannableString(sb);
            if (index > 0) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_font_red));
                ss.setSpan(foregroundColorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            content.setText(ss);
        }
    }


    /**
     * Actions a regular comment row reports. Positions are adapter positions, so implementers
     * subtract three to index the comment list.
     */
    public interface CommentActionListener {
        public void onPraiseClick(int position, String commentId);

        public void onCommentReplyClick(int position, String commentId, String replyNick);

        public void onAvatarClick(String userId);
    }

    /**
     * Created with the adapter instance and passed to every CommentHolder in onCreateViewHolder.
     */
    CommentActionListener actionListener = new CommentActionListener() {
        @Override
        public void onCommentReplyClick(int position, String commentId, String replyNick) {
            // Forwards the comment id and the nick to reply to straight to the host listener.
            topicListener.onCommentReply(commentId, replyNick);
        }

        @Override
        public void onPraiseClick(final int position, String commentId) {
            // Maps the adapter position back to the comment list. The toggle direction is chosen
            // from the comment's current is_top flag.
            final TopicComment comment = topicDetail.getComment_list().get(position - 3);
            if (comment.getIs_top() == 0) {

                AppUtil.sendSimpleRequest(context, "http://api.app-host.example/v2/topiccommenttop", "comment_id", commentId, new AppUtil.SimpleCallback() {
                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onSuccess() {
                        // The model changes only after the request succeeds. notifyItemChanged
                        // then rebinds this row, which redraws the count and icon. Network errors
                        // and failures leave both unchanged.
                        comment.setIs_top(1);
                        comment.setTop_num(comment.getTop_num() + 1);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else {

                AppUtil.sendSimpleRequest(context, "http://api.app-host.example/v2/topiccommentuntop", "comment_id", commentId, new AppUtil.SimpleCallback() {
                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onSuccess() {
                        // Mirrors the praise path: on success the flag is cleared, the count is
                        // lowered by one and the row is rebound.
                        comment.setIs_top(0);
                        comment.setTop_num(comment.getTop_num() - 1);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }

        @Override
        public void onAvatarClick(String userId) {
            // Opens the profile of the user id taken from the avatar tag.
            AppUtil.goToUserInfo(context, userId);
        }
    };


    /**
     * Implemented by the host screen. It receives the chosen vote option's id and name, and the
     * comment id and nick for a reply.
     */
    public static interface TopicDetailListener {
        public void onVoteOptionClick(String voteId, String voteTitle);

        public void onCommentReply(String commentId, String nick);
    }

    /**
     * Only sets the flag. The header, vote and hot comment rows refill themselves at their next
     * bind.
     */
    public void requestRebind() {
        this.needsRebind = true;
    }


}
