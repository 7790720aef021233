/*
 * Backs a topic picture's detail screen as a single list with three row types. Position 0 is a
 * header holding the picture, the poster, a praise toggle and an empty-comments placeholder.
 * Comment rows follow from position 1, and a paging footer sits after the last comment.
 * getItemCount and getItemViewType together decide which positions exist: the footer is included
 * only when the topic is marked as having comments, and only the header is shown while the comment
 * list is null. Header praise clicks change the shared topicDetail model in place and report the
 * new count through DetailActionListener. Comment rows forward their clicks the same way.
 */
package com.selrotia.pet.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.TopicDetailPicture;
import com.selrotia.pet.model.TopicPictureComment;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_PET = 1;
	private static final int TYPE_FOOTER = 2;
	/**
	 * May be null until comments are loaded; getItemCount then reports the header alone.
	 */
	private List<TopicPictureComment> comments;
	/**
	 * Shared with the caller and changed in place by the praise toggle and setHasComment. The
	 * header reads it each time it is bound.
	 */
	private TopicDetailPicture topicDetail;
	private Context context;
	private DetailActionListener listener;
	/**
	 * Picks the footer's text: the end-of-list message when true, the loading spinner when false.
	 */
	private boolean noMoreData = false;
	private boolean enabled = true;
	
	public TopicDetailAdapter2(Context context, TopicDetailPicture topicDetail, ArrayList<TopicPictureComment> comments, DetailActionListener listener) {
		this.context = context;
		this.topicDetail = topicDetail;
		this.comments = comments;
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The three branches cover every value getItemViewType returns; any other type ends in the
		// exception below.
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_HEADER) {
			// Each request for the header type inflates a new holder.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_detail_header, parent, false);
			holder = new HeaderViewHolder(view);
			// A non-recyclable holder is kept out of the recycled pool.
			holder.setIsRecyclable(false);	// disable recyclable.
		}
    	else if (viewType == TYPE_PET) {
    		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pet_detail, parent, false);
    		// Comment clicks are forwarded to the adapter's listener without a null check. Avatar
    		// clicks open the user info page here and never reach that listener.
    		holder = new CommentViewHolder(view, new CommentClickListener() {
				@Override
				public void onCommentClick(String name, String id) {
					listener.onCommentClick(name, id);
				}
				
				@Override
				public void onAvatarClick(String userId) {
					DebugLog.log("uid is " + userId);
					AppUtil.goToUserInfo(context, userId);
				}
				
				@Override
				public void onIndexChanged(int index) {
					// this method won't be called.
				}
			});
    	}
    	else if (viewType == TYPE_FOOTER) {
    		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
    		holder = new FooterViewHolder(view);
    	}
    	else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    	return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof HeaderViewHolder) {
			// With no topic loaded the header holder is left unbound and shows its layout
			// defaults.
			if (topicDetail == null) {
				return;
			}
			final HeaderViewHolder header = (HeaderViewHolder) holder;
			// Width -1 is MATCH_PARENT, and the height scales the screen width by the picture's
			// height/width ratio. A 1080 px wide screen and a ratio of 0.75 give an 810 px tall
			// picture.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (AppController.getInstance().getAppSettings().getScreenWidth() * topicDetail.getPictureHWRatio()));
			header.pictureView.setLayoutParams(layoutParams);
			ImageLoader.getInstance().displayImage(topicDetail.getPicture(), header.pictureView, AppController.getInstance().getBgOptions());
			// Consuming the long click by returning true stops it from also being handled as a
			// normal click.
			header.pictureView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onImageLongClick((ImageView) v);
					return true;
				}
			});
			ImageLoader.getInstance().displayImage(topicDetail.getUser().getAvatar(), header.avatarView, AppController.getInstance().getBgOptions());
			header.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.goToUserInfo(context, topicDetail.getUser().getId());
				}
			});
			header.nickView.setText(topicDetail.getUser().getNick());
			header.dateView.setText(topicDetail.getPast_time());
			// An is_top value of 1 means the current user has already praised the picture, so the
			// filled icon is shown.
			if (topicDetail.getIs_top() == 1) {
				header.praiseIcon.setImageResource(R.drawable.topic_detail_praise);
			}
			else {
				header.praiseIcon.setImageResource(R.drawable.topic_detail_unpraise);
			}
			header.commentIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onEmptyClick();
					}
				}
			});
			header.praiseIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing changes unless the login check passes; the check is given the
					// context cast to an Activity, so this adapter must be built with an Activity
					// context.
					if (AppUtil.checkLoginOrPrompt((Activity) context)) {
						// The model, icon and count are updated locally right after the request is
						// sent, without waiting for a response. For example, is_top 0 with top_num
						// 5 becomes is_top 1 with top_num 6, and 6 is passed to
						// onPraiseCountChanged.
						if (topicDetail.getIs_top() == 1) {
							AppUtil.sendSimpleRequest(context, "http://api.service.example/v2/pickalbumuntop", "pick_album_id", topicDetail.getId(), null);
							topicDetail.setIs_top(0);
							header.praiseIcon.setImageResource(R.drawable.topic_detail_unpraise);
							topicDetail.setTop_num(topicDetail.getTop_num() - 1);
						}
						else {
							AppUtil.sendSimpleRequest(context, "http://api.service.example/v2/pickalbumtop", "pick_album_id", topicDetail.getId(), null);
							topicDetail.setIs_top(1);
							header.praiseIcon.setImageResource(R.drawable.topic_detail_praise);
							topicDetail.setTop_num(topicDetail.getTop_num() + 1);
						}
						listener.onPraiseCountChanged(topicDetail.getTop_num());
					}
				}
			});
			// Whether the empty-comments placeholder shows depends on the model flag, which
			// setHasComment can change later.
			if (topicDetail.isHasComment()) {
				header.noCommentLayout.setVisibility(View.GONE);
			}
			else {
				header.noCommentLayout.setVisibility(View.VISIBLE);
				// In the placeholder branch, sizes come from AppUtil.getConfigValue: a 270-unit
				// tall area holding a 225×225 tip image above a 225×25 text image.
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, AppUtil.getConfigValue(270));
				layoutParams1.gravity = Gravity.CENTER;
				header.noCommentLayout.setLayoutParams(layoutParams1);
				
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(225), AppUtil.getConfigValue(225));
				header.emptyTipIcon.setLayoutParams(layoutParams2);
				
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(225),
						AppUtil.getConfigValue(25));
				layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
				header.emptyTextIcon.setLayoutParams(layoutParams3);
				header.emptyTextIcon.setImageResource(R.drawable.topic_pic_detal_text);
				header.emptyTipIcon.setImageResource(R.drawable.topoc_pic_detail_pic);
				header.noCommentLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (holder instanceof CommentViewHolder) {
			CommentViewHolder negative = (CommentViewHolder) holder;
			// The header occupies position 0, so position n shows comment n-1; position 1, for
			// example, binds comments.get(0).
			negative.bind(comments.get(position - 1));
		}
		else if (holder instanceof FooterViewHolder) {
			FooterViewHolder footer = (FooterViewHolder) holder;
			// The footer text follows the noMoreData flag at the time of binding.
			if (noMoreData) {
				footer.progressBar.setVisibility(View.GONE);
				footer.tipView.setText("已到底部");
			}
			else {
				footer.progressBar.setVisibility(View.VISIBLE);
				footer.tipView.setText("加载中...");
			}
		}
	}

	public void setNoMoreData(boolean noMoreData) {
		// Only stores the flag. An already visible footer shows the change when it is next bound.
		this.noMoreData = noMoreData;
	}
	
	public boolean hasComment() {
		return topicDetail.isHasComment();
	}
	
	public void setHasComment(boolean hasComment) {
		// Rebinding position 0 makes the header show or hide its empty-comments placeholder. The
		// value also changes the result of getItemCount.
		topicDetail.setIsHasComment(hasComment);
		notifyItemChanged(0);
	}
	
	public interface DetailActionListener {
		void onEmptyClick();
		void onPraiseCountChanged(int praiseCount);
		void onImageLongClick(ImageView imageView);
		void onCommentClick(String nick, String commentId);
	}
	
	@Override
	public int getItemCount() {
		// Three comments with hasComment true give 5 rows: header, three comments and footer. With
		// hasComment false they give 4, so footer position 4 is never reached. A null list gives
		// 1.
		if (comments != null) {
			if (topicDetail.isHasComment()) {
				return comments.size() + 2;
			}
			else {
				return comments.size() + 1;	// shows 'No Comment' layout
			}
		}
		else {
			return 1;	// if comments are not loaded, show header only.
		}
	}
	
	@Override
    public int getItemViewType(int position)
    {
        // The header check comes first, so with a null comment list position 0 is resolved without
        // reading comments.
        if(position==0)
        {
        	return TYPE_HEADER;
        }
        else if (position == comments.size() + 1) {
        	return TYPE_FOOTER;
        }
        else {
        	return TYPE_PET;
        }
    }

	/*
	 * view holders
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		/**
		 * These fields are filled once when the holder is constructed. onBindViewHolder writes to
		 * them and attaches new click listeners each time the header is bound.
		 */
		ImageView pictureView;
		ImageView praiseIcon;
		ImageView avatarView;
		TextView nickView;
		TextView dateView;
		ImageView commentIcon;
		LinearLayout noCommentLayout;
		ImageView emptyTipIcon;
		ImageView emptyTextIcon;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
			praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
			avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
			nickView = (TextView) itemView.findViewById(R.id.tv_nick);
			dateView = (TextView) itemView.findViewById(R.id.tv_date);
			commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
			noCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_comment);
			emptyTipIcon = (ImageView) itemView.findViewById(R.id.iv_empty_tip);
			emptyTextIcon = (ImageView) itemView.findViewById(R.id.iv_empty_text);
		}
	}
	
	public interface CommentClickListener {
		void onCommentClick(String comment, String commentId);
		void onAvatarClick(String tag);
		void onIndexChanged(int indexInAdapterByPictureID);
	}
	public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private LinearLayout commentLayout;
		private CircleImageView avatarView;
		private TextView usernameView;
		private TextView contentView;
		private TextView locationView;
		CommentClickListener listener;

		public CommentViewHolder(View itemView, CommentClickListener listener) {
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
		 * The location line shows the province, else the city, then the elapsed time. For example,
		 * an empty province with city "B" gives "B  |  " followed by the time.
		 */
		public void bind(final TopicPictureComment comment) {
			ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), avatarView, AppController.getInstance().getBgOptions());
			// The province, else the city, then the time.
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
			// A reply_id of "0" means a plain comment. For a reply whose user is null, the content
			// text is shown without the reply prefix.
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
			// onClick reads these tags back: the avatar tag holds the user id, the row tag the
			// nick, and the content tag the comment id.
			avatarView.setTag(comment.getUser().getId());
			commentLayout.setTag(comment.getUser().getNick());
			contentView.setTag(comment.getId());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_comment_linear:
				// Clicking your own comment does nothing, because the author id matches the saved
				// "user_id". For any other author the listener receives the nick and the comment
				// id.
				if (!((String)avatarView.getTag()).equals(PrefsUtil.getString(context, "user_id"))) {	// only when the comment is not the current user's
					listener.onCommentClick((String)v.getTag(), (String)contentView.getTag());
				}
				break;
			case R.id.user_avatar:
				listener.onAvatarClick((String)v.getTag());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The view ids are resolved once here, and onBindViewHolder switches the spinner and text
	 * according to noMoreData.
	 */
	public class FooterViewHolder extends RecyclerView.ViewHolder {
		private ProgressBar progressBar;
		private TextView tipView;
		public FooterViewHolder(View itemView) {
			super(itemView);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			tipView = (TextView) itemView.findViewById(R.id.tv_tip);
		}
	}
}
