/*
 * Shows users in a RecyclerView with one footer row after them; each user row has an avatar,
 * nickname, city and a follow button whose label depends on the follow flags. onCreateViewHolder
 * gives each user holder a listener that opens the user's profile or sends a follow or unfollow
 * request through AppUtil.sendSimpleRequest. On success the user's is_attention flag is flipped
 * and the row is rebound, which redraws the button and makes it clickable again. Positions 0 to
 * users.size()-1 map to users and position users.size() to the footer, whose look depends on the
 * noMore flag set through setNoMore.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;

import java.util.List;

public class PraisedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    private List<User> users;
    /**
     * Read only when the footer is bound; false keeps the progress bar visible.
     */
    private boolean noMore = false;
    /**
     * Used to open profiles, send requests, show toasts and read the saved user id.
     */
    private Context context;

    /**
     * Callbacks from a UserViewHolder to the adapter; the holder passes the user stored in the
     * follow view's tag and, for follows, the row's layout position at tap time.
     */
    private interface PraisedListener {
        void onItemClick(String userId);

        void onFollowClick(User user, int position);
    }

    public PraisedUserAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than TYPE_ITEM falls through to the footer layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_praised, parent, false);
            // Each user holder gets its own listener, and the listener works with the adapter's
            // context, not the parent's.
            holder = new UserViewHolder(view, new PraisedListener() {
                @Override
                public void onItemClick(String userId) {
                    AppUtil.goToUserInfo(context, userId);
                }

                @Override
                public void onFollowClick(final User user, final int position) {
                    // An is_attention of 1 means the user is already followed, so the tap
                    // unfollows; any other value sends a follow request.
                    if (user.getIs_attention() == 1) {
                        AppUtil.sendSimpleRequest(context, "http://api.furfriends.example/v1/fnuserunattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                user.setIs_attention(0);
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onFailure(int failFlag, String msg) {
                                // Flag 20001 shows nothing, 20005 shows the message and still
                                // clears the flag as on success, and every other flag only shows
                                // the message.
                                switch (failFlag) {
                                    case 20001:
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, msg);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, msg);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, msg);
                                        user.setIs_attention(0);
                                        notifyItemChanged(position);
                                        break;
                                    default:
                                        ToastUtil.show(context, msg);
                                        break;
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Rebinding here turns the follow view back on even after a
                                // failure, so it can be tapped again.
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onNetworkError() {
                            }
                        });
                    } else {
                        // Mirror of the unfollow branch: on success or flag 20005 the flag becomes
                        // 1 and the row is rebound.
                        AppUtil.sendSimpleRequest(context, "http://api.furfriends.example/v1/fnuserattention", "friend_id", user.getId(), new AppUtil.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                user.setIs_attention(1);
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onFailure(int failFlag, String msg) {
                                // Same flag handling as the unfollow branch, but 20005 sets the
                                // flag to 1.
                                switch (failFlag) {
                                    case 20001:
                                        break;
                                    case 20002:
                                        ToastUtil.show(context, msg);
                                        break;
                                    case 20004:
                                        ToastUtil.show(context, msg);
                                        break;
                                    case 20005:
                                        ToastUtil.show(context, msg);
                                        user.setIs_attention(1);
                                        notifyItemChanged(position);
                                        break;
                                    default:
                                        ToastUtil.show(context, msg);
                                        break;
                                }
                            }

                            @Override
                            public void onFinish() {
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onNetworkError() {
                            }
                        });
                    }
                }
            });
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // User rows read the list at the same position, so this branch needs a position below
            // users.size().
            User user = users.get(position);
            ((UserViewHolder) holder).bind(user);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder hv = (LoadingViewHolder) holder;
            if (noMore) {
                hv.progressBar.setVisibility(View.GONE);
                hv.tipView.setText("已到底部");
            } else {
                hv.progressBar.setVisibility(View.VISIBLE);
                hv.tipView.setText("加载中...");
            }
        }
    }

    /**
     * The footer reflects the new value only when it is next bound, so the caller must notify the
     * footer position for the change to show.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 users, positions 0 to 2 are items and position 3 is the footer.
        return position == users.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still shows just the footer.
        return users.size() + 1;
    }

    /**
     * Holds the footer's progress bar and tip text, which onBindViewHolder toggles.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipView;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tipView = (TextView) view.findViewById(R.id.tv_tip);
        }
    }

    /**
     * One user row; taps on the follow button and on the row container both go through onClick to
     * the PraisedListener.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;
        TextView nickView, locationView, followView;
        LinearLayout containerLayout;
        PraisedListener listener;

        public UserViewHolder(View view, PraisedListener _listener) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            nickView = (TextView) view.findViewById(R.id.tv_nick);
            locationView = (TextView) view.findViewById(R.id.tv_location);
            followView = (TextView) view.findViewById(R.id.tv_follow_status);
            containerLayout = (LinearLayout) view.findViewById(R.id.linear_container);
            listener = _listener;

            // The holder itself handles both clicks and tells them apart by view id.
            followView.setOnClickListener(this);
            containerLayout.setOnClickListener(this);
        }

        public void bind(User user) {
            // The avatar loads through ImageLoader with the app-wide background options; an empty
            // or null city shows a fixed fallback text.
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, AppController.getInstance().getBgOptions());
            nickView.setText(user.getNick());
            String location = user.getCity();
            if (TextUtils.isEmpty(location)) {
                locationView.setText("未知");
            } else {
                locationView.setText(location);
            }

            // Branch order matters: a mutual follow wins over plain following, and the own-id
            // check is reached only when is_attention is not 1.
            if (user.getIs_attention() == 1 && user.getIs_fans() == 1) {
                followView.setVisibility(View.VISIBLE);
                followView.setText("互相关注");
                followView.setBackgroundResource(R.drawable.follow_each_bg);
            } else if (user.getIs_attention() == 1) {
                followView.setVisibility(View.VISIBLE);
                followView.setText("已关注");
                followView.setBackgroundResource(R.drawable.follow_already_bg);
            } else if (user.getId().equals(PrefsUtil.getString(context, "user_id"))) {
                // no follow button for the current user
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
                followView.setText("加关注");
                followView.setBackgroundResource(R.drawable.follow_add_bg);
            }
            // The tag carries the bound user to onClick for both clicks, and clickable is reset
            // because a follow tap turns it off.
            followView.setTag(user);
            followView.setClickable(true);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_follow_status:
                    // Disabling blocks repeat taps while a request is pending; only bind turns it
                    // back on, and the row is notified when the request finishes.
                    followView.setClickable(false);
                    // The position read at tap time is the row that the request's callbacks later
                    // rebind.
                    listener.onFollowClick((User) followView.getTag(), getLayoutPosition());
                    break;
                case R.id.linear_container:
                    // Row taps also take the user from the follow view's tag, so the profile
                    // opened is whichever user was last bound to this holder.
                    listener.onItemClick(((User) followView.getTag()).getId());
                    break;
            }
        }
    }
}
