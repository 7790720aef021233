/*
 * Feeds a RecyclerView that shows one article. Position 0 is a header with the title, author line,
 * view count, HTML body in a WebView, recommended-article rows, an optional ad image and the
 * current user's avatar; every later position shows one entry of the article's comment list.
 * onBindViewHolder fills the header only while headerBindPending is true. Binding any comment row
 * clears that flag, and enableHeaderBind sets it again. Comment replies, taps on the comment bar
 * and the end of body loading go out through CommentActionListener, while user taps open the
 * profile directly.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.ArticleDetailActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.TopicActivity;
import com.selrotia.pet.activity.WebActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.Ad;
import com.selrotia.pet.model.ArticleComment;
import com.selrotia.pet.model.ArticleDetail;
import com.selrotia.pet.model.ArticleRecommend;
import com.selrotia.pet.model.Topic;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;

public class ArticleDetailAdapter extends Adapter<ViewHolder> {

	/**
	 * Source of the header text, the HTML body and the comment list; getItemCount derives the row
	 * count from that list.
	 */
	private ArticleDetail articleDetail;
	/**
	 * Dereferenced without a null check when the header is bound. Its id decides whether the ad
	 * shows, and its jump type decides where a tap leads.
	 */
	private Ad ad;

	/**
	 * Same value as TYPE_COMMENT_ITEM.
	 */
	public static final int TYPE_COMMENT = 1;
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_COMMENT_ITEM = 1;
	/**
	 * Starts true so the first header bind fills the views. It is cleared when a comment row is
	 * bound and set again by enableHeaderBind.
	 */
	private boolean headerBindPending = true;
	private boolean commentsVisible = false;
	ArticleHeaderHolder headerHolder;
	private Context context;

	/**
	 * The caller's listener. It receives onCommentClick forwarded from comment rows,
	 * onCommentsClick from the header's comment bar, and onPageLoaded after the body finishes
	 * loading.
	 */
	CommentActionListener listener;

	DisplayImageOptions displayOptions;
	/**
	 * One clickable title row plus a divider is built per entry. Must be non-null, because its
	 * size is read on every header bind.
	 */
	private ArrayList<ArticleRecommend> recommendList;

	public ArticleDetailAdapter(Context context, ArticleDetail articleDetail,
								Ad ad, ArrayList<ArticleRecommend> recommendList, CommentActionListener listener) {
		this.articleDetail = articleDetail;
		this.ad = ad;
		this.recommendList = recommendList;
		this.listener = listener;
		this.context = context;
		displayOptions = AppController.getInstance().getBgOptions();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		DebugLog.log("onCreateViewHolder " + viewType);
		ViewHolder vh;
		if (viewType == TYPE_HEADER) {
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.adapter_article_detail_top, parent, false);
			vh = new ArticleHeaderHolder(view);

		} else if (viewType == TYPE_COMMENT_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_pet_detail, parent, false);
			vh = new CommentViewHolder(view, new CommentActionListener() {

				@Override
				public void onUserClick(String uid) {
					DebugLog.log("uid is " + uid);
					AppUtil.goToUserInfo(context, uid);
				}

				@Override
				public void onCommentsClick(String puid) {

				}

				@Override
				public void onCommentClick(String nick, String coid) {
					ArticleDetailAdapter.this.listener.onCommentClick(nick,
							coid);

				}

				@Override
				public void onPageLoaded() {

				}
			});
		} else {
			// getItemViewType returns only TYPE_HEADER or TYPE_COMMENT_ITEM, so this branch is
			// reached only if a caller passes another type.
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		return vh;
	}

	/**
	 * Looks up the header views and configures the WebView once per holder, so later binds only
	 * load content.
	 */
	public class ArticleHeaderHolder extends ViewHolder implements
			OnClickListener {
		WebView contentWeb;
		TextView browseNumView;
		TextView titleView;
		TextView authorView;
		TextView contentView;
		CircleImageView avatarView;
		LinearLayout recommendLayout;
		LinearLayout commentLayout;
		ImageView adImage;

		public ArticleHeaderHolder(View itemView) {
			super(itemView);
			adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
			// The ad image spans the full width, with a height of AppUtil.getConfigValue(200) and
			// a 5dp top margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(200));
			params.topMargin = AppUtil.dipToPx(context.getResources(),5);
			adImage.setLayoutParams(params);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			authorView = (TextView) itemView.findViewById(R.id.tv_author_date);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
			contentWeb = (WebView) itemView.findViewById(R.id.wv_content);
			browseNumView = (TextView) itemView.findViewById(R.id.tv_browse_num);
			// Network images stay blocked until onPageFinished lifts the block, so the body text
			// is laid out before remote pictures are fetched.
			contentWeb.getSettings().setBlockNetworkImage(true);
			contentWeb.getSettings().setJavaScriptEnabled(true);
			contentWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			contentWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			contentWeb.getSettings().setLoadWithOverviewMode(true);
			contentWeb.getSettings().setDefaultTextEncodingName("utf-8");
			commentLayout = ((LinearLayout) itemView
					.findViewById(R.id.ll_comment));
			recommendLayout = ((LinearLayout) itemView
					.findViewById(R.id.ll_recommend));
			avatarView = ((CircleImageView) itemView
					.findViewById(R.id.comment_avatar));
		}

		public void bindTopic(Topic topic) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		if (viewHolder instanceof ArticleHeaderHolder) {
			// Without this guard every rebind of the header would fill it again, including the
			// recommendation rows.
			if (headerBindPending) {
				ArticleHeaderHolder holder = (ArticleHeaderHolder) viewHolder;
				holder.titleView.setText(articleDetail.getTitle());
				holder.authorView.setText(articleDetail.getAdmin_nick() + " " + articleDetail.getCreate_time());
				holder.browseNumView.setText(articleDetail.getClick_num() + context.getString(R.string.browse_num_suffix));
				// The body is rendered from the HTML string held in articleDetail, with no base
				// URL and UTF-8 encoding.
				holder.contentWeb.loadDataWithBaseURL(null, articleDetail.getContent(), "text/html", "utf-8", null);
				holder.contentWeb.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {

						super.onProgressChanged(view, progress);
					}

				});
				holder.contentWeb.setWebViewClient(new WebViewClient() {
					// Every link tapped inside the body opens in WebActivity. Returning true keeps
					// the header's WebView on the article instead of navigating it.
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						Intent intent = new Intent();
						intent.setClass(context, WebActivity.class);
						intent.putExtra("url", url);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						context.startActivity(intent);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url,
											  Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						DebugLog.log("onPageStarted");

					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						DebugLog.log("onPageFinished");
						// Tells the caller that the body has loaded, then lets the blocked network
						// images load.
						listener.onPageLoaded();
						view.getSettings().setBlockNetworkImage(false);
					}
				});

				// Removes the recommendation rows and dividers added by an earlier bind, found by
				// their R.id.ll_recommend tag; untagged children from the layout stay. The loop
				// runs backwards so each removal leaves the indices still to be visited unchanged.
				// Example: children [label, row, divider] are checked at indices 2, 1 and 0, and
				// only the label remains.
				for (int i = holder.recommendLayout.getChildCount() - 1; i >= 0; i--) {
					if (holder.recommendLayout.getChildAt(i).getTag(R.id.ll_recommend) != null) {
						holder.recommendLayout.removeViewAt(i);
					}
				}
				// Each entry adds two views, a padded single-line title and a divider of
				// AppUtil.getConfigValue(1) height, so three entries add six children. An empty
				// list hides the whole section.
				if (recommendList.size() > 0) {
					for (int i = 0; i < recommendList.size(); i++) {
						TextView textView = new TextView(context);
						textView.setText(recommendList.get(i).getTitle());
						textView.setTextColor(context.getResources().getColor(R.color.main_font_black));
						textView.setBackgroundColor(Color.WHITE);
						textView.setPadding(AppUtil.dipToPx(context.getResources(), 10), AppUtil.dipToPx(context.getResources(), 10),
								AppUtil.dipToPx(context.getResources(), 10), AppUtil.dipToPx(context.getResources(), 10));
						textView.setSingleLine(true);
						// Copied into a final local so each click handler opens its own entry,
						// passing the id as the string extra "article_id".
						final int index = i;
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ArticleDetailActivity.class);
								intent.putExtra("article_id", recommendList.get(index).getId() + "");
								context.startActivity(intent);
							}
						});
						View view = new View(context);
						view.setBackgroundColor(context.getResources().getColor(R.color.divider_comment));
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								AppUtil.getConfigValue(1)));
						// Tags both views so the removal loop at the top of the next header bind
						// finds them.
						textView.setTag(R.id.ll_recommend, Boolean.TRUE);
						view.setTag(R.id.ll_recommend, Boolean.TRUE);
						holder.recommendLayout.addView(textView);
						holder.recommendLayout.addView(view);
					}
					holder.recommendLayout.setVisibility(View.VISIBLE);
				} else {
					holder.recommendLayout.setVisibility(View.GONE);
				}
				holder.commentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onCommentsClick(null);
					}
				});
				// The ad shows only when its id is positive. Jump type 1 opens the pet detail with
				// pet_album_id, 2 opens the topic with pick_id and 3 opens WebActivity with the ad
				// url; any other value makes the tap do nothing.
				if (ad.getId() > 0) {
					holder.adImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ad.getPicture(), holder.adImage, AppController.getInstance().getBgOptions());
					holder.adImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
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
				} else {
					holder.adImage.setVisibility(View.GONE);
				}
				// Shows the signed-in user's avatar, read from the "user_avatar" preference,
				// beside the comment bar.
				ImageLoader.getInstance().displayImage(PrefsUtil.getString(context, "user_avatar"), holder.avatarView, AppController.getInstance().getBgOptions());
			}
		} else if (viewHolder instanceof CommentViewHolder) {
			headerBindPending = false;
			CommentViewHolder holder = (CommentViewHolder) viewHolder;
			// Subtracts one because the header occupies position 0, so position 1 shows comment 0.
			holder.bindComment(articleDetail.getComment_list().get(
					position - 1));
		}

	}

	/**
	 * Stores the author id, the nick and the comment id in view tags at bind time so onClick can
	 * read them back.
	 */
	public class CommentViewHolder extends ViewHolder implements OnClickListener {
		private TextView userName;
		private TextView locationView;
		private TextView contentView;
		CommentActionListener listener;
		private LinearLayout commentLayout;
		private CircleImageView userAvatar;

		public CommentViewHolder(View itemView, CommentActionListener listener) {
			super(itemView);
			commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_linear);
			userAvatar = ((CircleImageView) itemView.findViewById(R.id.user_avatar));
			userName = ((TextView) itemView.findViewById(R.id.tv_username));
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
			locationView = (TextView) itemView.findViewById(R.id.tv_location);
			this.listener = listener;
			userAvatar.setOnClickListener(this);
			commentLayout.setOnClickListener(this);
		}

		/**
		 * Location text uses the province if set, otherwise the city, otherwise only the elapsed
		 * time. Example: empty province and city "X" give "X  |  " followed by the past time.
		 */
		public void bindComment(ArticleComment comment) {
			ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), userAvatar, AppController.getInstance().getBgOptions());
			if (TextUtils.isEmpty(comment.getUser().getProvince())) {
				if (TextUtils.isEmpty(comment.getUser().getCity())) {
					locationView.setText(comment.getPast_time());
				} else {
					locationView.setText(comment.getUser().getCity() + "  |  " + comment.getPast_time());
				}
			} else {
				locationView.setText(comment.getUser().getProvince() + "  |  " + comment.getPast_time());
			}
			userName.setText(comment.getUser().getNick());
			// A reply is shown with a fixed prefix, then "@" and the replied-to nick, before the
			// content.
			if (!TextUtils.isEmpty(comment.getReply_nick())) {
				contentView.setText("回复@" + comment.getReply_nick() + ":"
						+ comment.getContent());
			} else {
				contentView.setText(comment.getContent());
			}
			userAvatar.setTag(comment.getUser().getId());
			commentLayout.setTag(comment.getUser().getNick());
			contentView.setTag(comment.getId());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_comment_linear:
					if (!(((String)userAvatar.getTag())).equals(PrefsUtil.getString(context,"user_id"))) {
						listener.onCommentClick((String) v.getTag(), (String) contentView.getTag());
					}
					break;
				case R.id.user_avatar:
					listener.onUserClick((String)v.getTag());
					break;
				default:break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// One header plus one row per comment, so an empty comment list still yields one item.
		return articleDetail.getComment_list().size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_HEADER;
		switch (position) {
			case 0:
				type = TYPE_HEADER;
				break;
			default:
				type = TYPE_COMMENT_ITEM;
				break;

		}
		return type;
	}

	public interface CommentActionListener {
		public void onUserClick(String uid);

		public void onCommentClick(String nick, String coid);

		public void onCommentsClick(String puid);

		public void onPageLoaded();

	}

	/**
	 * Sets the flag so that the next bind of the header refills it, rebuilding the recommendation
	 * rows.
	 */
	public void enableHeaderBind() {
		headerBindPending = true;
	}

}
