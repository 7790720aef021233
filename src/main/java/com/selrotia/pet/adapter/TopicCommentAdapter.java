/*
 * Shows a topic picture's comments as a flat list, one inflated comment row per list entry, with
 * adapter positions mapping directly to list indexes. Each holder gets its own wrapper listener.
 * The wrapper passes comment clicks on to the adapter's optional listener and handles avatar
 * clicks itself by opening the user's info page. When a row is bound, the author id, nick and
 * comment id are written into view tags. The click handler later reads those tags back, so a row
 * must be bound before its clicks carry the right data.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.TopicPictureComment;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The list is kept as passed, not copied. Both the row count and each bind read it directly,
	 * so rows reflect changes to it only after a RecyclerView notify call.
	 */
	private List<TopicPictureComment> comments;
	private Context context;
	private CommentItemListener listener;
	
	public TopicCommentAdapter(Context context, ArrayList<TopicPictureComment> comments, CommentItemListener listener) {
		this.context = context;
		this.comments = comments;
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pet_detail, parent, false);
    	// Every holder gets a fresh anonymous listener. Comment clicks are dropped when the
    	// adapter was built with a null listener. Avatar clicks never reach the adapter's
    	// listener; they go straight to the user info page.
    	return new CommentItemViewHolder(view, new CommentItemListener() {
			@Override
			public void onCommentClick(String name, String id) {
				if (listener != null) {
					listener.onCommentClick(name, id);
				}
			}
			
			@Override
			public void onAvatarClick(String userId) {
				DebugLog.log("uid is " + userId);
				AppUtil.goToUserInfo(context, userId);
			}
			
			@Override
			public void onIndexChanged(int index) {
				// not used, needed by interface
			}
		});
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// onCreateViewHolder always returns a CommentItemViewHolder, so this check passes for
		// every holder built here.
		if (holder instanceof CommentItemViewHolder) {
			CommentItemViewHolder negative = (CommentItemViewHolder) holder;
			negative.bind(comments.get(position));
		}
	}
	
	@Override
	public int getItemCount() {
		return comments.size();
	}
	
	public interface PictureActionListener {
		void onBlankClick();
		void onPraiseChanged(int praiseCount);
		void onImageLongClick(ImageView imageView);
	}
	public interface CommentItemListener {
		void onCommentClick(String name, String id);
		void onAvatarClick(String userId);
		void onIndexChanged(int position);
	}
	public class CommentItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	    private LinearLayout commentLayout;
	    private CircleImageView avatarView;
	    private TextView usernameView;
	    private TextView contentView;
	    private TextView locationView;
	    CommentItemListener listener;

	    public CommentItemViewHolder(View itemView, CommentItemListener listener) {
	        super(itemView);
	        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_linear);
	        avatarView = (CircleImageView) itemView.findViewById(R.id.user_avatar);
	        usernameView = (TextView) itemView.findViewById(R.id.tv_username);
	        contentView = (TextView) itemView.findViewById(R.id.tv_content);
	        locationView = (TextView) itemView.findViewById(R.id.tv_location);
	        
	        this.listener = listener;
	        avatarView.setOnClickListener(this);
			commentLayout.setOnClickListener(this);
	    }

	    /**
	     * Bound once per display. The avatar, location line, nick and content are all derived from
	     * the comment and its user, and the tags used by onClick are refreshed at the end.
	     */
	    public void bind(final TopicPictureComment comment) {
	    	ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), avatarView, AppController.getInstance().getBgOptions());
	    	// Same location rule as the detail adapter: the province, else the city, then the time.
	    	if (TextUtils.isEmpty(comment.getUser().getProvince())) {
	    		if (TextUtils.isEmpty(comment.getUser().getCity())) {	// no province, no city
					locationView.setText(comment.getPast_time());
				}
				else {	// has city, no province
					locationView.setText(comment.getUser().getCity() + "  |  " + comment.getPast_time());
				}
			}
			else {	// has province and maybe city
				locationView.setText(comment.getUser().getProvince() + "  |  " + comment.getPast_time());
			}
	    	usernameView.setText(comment.getUser().getNick());
	    	// For a reply with no user, the content text is shown without the reply prefix.
	    	if (!comment.getReply_id().equals("0")) {
	    		if (comment.getReply().getUser() != null) {
	    			contentView.setText("回复@" + comment.getReply().getUser().getNick()+":" + comment.getContent());
	    		}
	    		else {
	    			contentView.setText(comment.getContent());
	    		}
	    	}
	    	else {
	    		contentView.setText(comment.getContent());
	    	}
	    	// These tags replace the previous comment's values when a recycled row is rebound.
	    	// onClick relies on them: the avatar tag carries the user id, the row tag the nick,
	    	// and the content tag the comment id.
	    	avatarView.setTag(comment.getUser().getId());
	    	commentLayout.setTag(comment.getUser().getNick());
			contentView.setTag(comment.getId());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_comment_linear:
				// A click on the current user's own comment does nothing; the author id is
				// compared with the "user_id" value saved in preferences. Otherwise the listener
				// receives the row's nick and the comment id, for example ("Tom", "42").
				if (!((String)avatarView.getTag()).equals(PrefsUtil.getString(context, "user_id"))) {	// only when the comment is not the current user's
					listener.onCommentClick((String)v.getTag(), (String)contentView.getTag());
				}
				break;
			case R.id.user_avatar:
				// The tag on the avatar is the author's user id set in bind, which the wrapper
				// uses to open that user's page.
				listener.onAvatarClick((String)v.getTag());
				break;
			default:
				break;
			}
		}
	}
	}
