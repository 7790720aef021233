/*
 * Shows notifications in a RecyclerView, followed by one footer row with either a loading spinner
 * or an end-of-list message. Each notice is laid out by its type code t: 1 is a system message
 * with the launcher icon, 2 and 3 show a user and a fixed phrase, and 4 to 7 also show an album
 * picture. bind stores the notice id, type, user id and album id as view tags, and onClick reads
 * them back to call the NoticeListener built in onCreateViewHolder. That listener posts a read
 * request, may log an analytics event, and opens a user page, the pet detail or a message dialog.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.MessageDialog;
import com.selrotia.pet.model.Notice;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 消息通知适配器
 */
public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_FOOTER = 2;

    private List<Notice> notices;
    private Context context;
    /**
     * Sets the footer's state; false shows the spinner and the loading text.
     */
    private boolean reachedEnd = false;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.notices = notices;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == TYPE_NOTICE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dynamic, parent, false);
            // Each handler in this anonymous listener uses the adapter's context and first reports
            // the notice as read through AppUtil.sendSimpleRequest, sending its id as notice_id.
            holder = new NoticeViewHolder(v, new NoticeListener() {
                @Override
                public void onAvatarClick(String userId, int noticeId) {
                    // An empty or null user id is ignored entirely, so no read request is sent
                    // either.
                    if (!TextUtils.isEmpty(userId)) {
                        AppUtil.sendSimpleRequest(context,
                                "http://api.sample.example/v1/fnnoticeread", "notice_id", String.valueOf(noticeId), null);
                        AppUtil.goToUserInfo(context, userId);
                    }
                }

                @Override
                public void onContentClick(String albumId, int noticeId) {
                    // Logs a Umeng analytics event before the read request; avatar clicks do not
                    // log it.
                    MobclickAgent.onEvent(context, "tongzhi_dianji");
                    AppUtil.sendSimpleRequest(context, "http://api.sample.example/v1/fnnoticeread",
                            "notice_id", String.valueOf(noticeId), null);
                    Intent i = new Intent(context, PetDetailActivity.class);
                    // albumId is the string taken from the container's tag; a non-numeric value
                    // throws NumberFormatException here.
                    i.putExtra("id", Integer.parseInt(albumId));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

                @Override
                public void onActionClick(String content, int noticeId) {
                    MobclickAgent.onEvent(context, "tongzhi_dianji");
                    AppUtil.sendSimpleRequest(context, "http://api.sample.example/v1/fnnoticeread", "notice_id", String.valueOf(noticeId), null);
                    // Shows the notice's full content text in a MessageDialog.
                    new MessageDialog(context, content).show();
                }
            });
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            holder = new NoticeFooterViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the branch; positions below notices.size()
        // always get a NoticeViewHolder because getItemViewType uses the same bound.
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).bind(notices.get(position));
        } else if (holder instanceof NoticeFooterViewHolder) {
            NoticeFooterViewHolder footerViewHolder = (NoticeFooterViewHolder) holder;
            if (reachedEnd) {
                footerViewHolder.progressBar.setVisibility(View.GONE);
                footerViewHolder.tipText.setText("已到底部");
            } else {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                footerViewHolder.tipText.setText("加载中...");
            }
        }
    }

    /**
     * 是否到达列表底部
     */
    public void setReachedEnd(boolean reachedEnd) {
        // Only stores the flag; the footer text changes the next time that row is bound, so the
        // caller must refresh it.
        this.reachedEnd = reachedEnd;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last notice. With 5 notices, position 5 is the footer
        // and getItemCount returns 6. An empty list still has its one footer row.
        if (position == notices.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_NOTICE;
    }

    @Override
    public int getItemCount() {
        return notices.size() + 1;
    }

    /**
     * A non-static inner class, so it reads the adapter's context and notices and calls
     * notifyItemChanged directly.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NoticeListener listener;

        /**
         * 留言头像
         */
        CircleImageView avatar;
        /**
         * 右侧小图标(仅限展示)
         */
        ImageView rightIcon;
        /**
         * 内容文本
         */
        TextView contentText;
        /**
         * 相册图标
         */
        ImageView albumIcon;
        /**
         * 昵称
         */
        TextView nickText;
        /**
         * 时间
         */
        TextView dateText;
        /**
         * 容器
         */
        LinearLayout container;

        public NoticeViewHolder(View itemView, NoticeListener listener) {
            super(itemView);
            this.listener = listener;

            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right_icon);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            albumIcon = (ImageView) itemView.findViewById(R.id.iv_album_icon);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            container = (LinearLayout) itemView.findViewById(R.id.ll_notice_container);

            // The avatar, the nickname and the container share this one handler, which branches on
            // the clicked view's id.
            avatar.setOnClickListener(this);
            container.setOnClickListener(this);
            nickText.setOnClickListener(this);
        }

        public void bind(Notice notice) {
            // isr equal to 1 marks a read notice, shown in grey; any other value shows in black.
            if (notice.getIsr() == 1) {
                nickText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
                contentText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
            } else {
                nickText.setTextColor(context.getResources().getColor(R.color.main_font_black));
                contentText.setTextColor(context.getResources().getColor(R.color.main_font_black));
            }
            dateText.setText(notice.getPast_time());
            // The tags carry what onClick needs: the notice id on contentText, the type on
            // nickText, the user id on avatar and the album id on container.
            contentText.setTag(notice.getId());
            nickText.setTag(notice.getT());

            // A type outside 1 to 7 matches no case and leaves each view as its previous binding
            // set it.
            switch (notice.getT()) {
                case 1:
                    rightIcon.setVisibility(View.VISIBLE);

                    albumIcon.setVisibility(View.GONE);

                    nickText.setVisibility(View.GONE);
                    // System notices have no related user, so the avatar shows the launcher icon
                    // and its tag is not set.
                    avatar.setImageResource(R.mipmap.ic_launcher);
                    contentText.setText(notice.getC());
                    break;
                case 2:
                case 3:
                    rightIcon.setVisibility(View.VISIBLE);

                    albumIcon.setVisibility(View.GONE);

                    nickText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(notice.getRelevance_user().getAvatar(),
                            avatar, AppController.getInstance().getDefaultOptions());
                    nickText.setText(notice.getRelevance_user().getNick());
                    // The text is a fixed phrase picked by type; for example, type 3 gives the
                    // phrase for following you.
                    contentText.setText(getNoticeText(notice.getT()));
                    avatar.setTag(notice.getRelevance_user().getId());
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    rightIcon.setVisibility(View.GONE);

                    albumIcon.setVisibility(View.VISIBLE);

                    nickText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(notice.getRelevance_user().getAvatar(),
                            avatar, AppController.getInstance().getDefaultOptions());

                    ImageLoader.getInstance().displayImage(notice.getPet_album().getPicture(), albumIcon,
                            AppController.getInstance().getDefaultOptions());
                    nickText.setText(notice.getRelevance_user().getNick());
                    contentText.setText(getNoticeText(notice.getT()));
                    avatar.setTag(notice.getRelevance_user().getId());
                    // Only types 4 to 7 set the album id, and only they read it on a container
                    // click.
                    container.setTag(notice.getPet_album().getId());
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                case R.id.tv_nick:
                    // system notices (type 1) have no user to open
                    if ((Integer) nickText.getTag() != 1) {
                        listener.onAvatarClick((String) avatar.getTag(), (Integer) contentText.getTag());
                    }
                    break;
                case R.id.ll_notice_container:
                    // Marks the notice read in the backing list and rebinds this row so its text
                    // turns grey before the listener acts.
                    notices.get(getLayoutPosition()).setIsr(1);
                    notifyItemChanged(getLayoutPosition());

                    // Type 1 shows its content in a dialog, types 2 and 3 open the related user,
                    // and types 4 to 7 open the album.
                    switch ((Integer) nickText.getTag()) {
                        case 1:
                            listener.onActionClick(contentText.getText().toString(), (Integer) contentText.getTag());
                            break;
                        case 2:
                        case 3:
                            listener.onAvatarClick((String) avatar.getTag(), (Integer) contentText.getTag());
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            listener.onContentClick((String) container.getTag(), (Integer) contentText.getTag());
                            break;
                    }
                    break;
            }
        }
    }

    public class NoticeFooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipText;

        public NoticeFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * 获取消息文本
     */
    private String getNoticeText(int type) {
        // Any type without a case, including 1, gives an empty string; type 1 shows its own
        // content instead.
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case 2:
                builder.append("跟你打了个招呼");
                break;
            case 3:
                builder.append("关注了你");
                break;
            case 4:
                builder.append("喜欢了你的照片");
                break;
            case 5:
                builder.append("评论了你的照片");
                break;
            case 6:
                builder.append("回复了你的评论");
                break;
            case 7:
                builder.append("赞了你的涂鸦");
                break;
        }
        return builder.toString();
    }

    /**
     * Callbacks from a notice row to the adapter, each given the notice id for the read request.
     */
    private interface NoticeListener {
        void onAvatarClick(String userId, int noticeId);

        void onContentClick(String albumId, int noticeId);

        void onActionClick(String content, int noticeId);
    }
}
