/*
 * Lays out a topic's albums as cards in a staggered grid. Each card has a scaled picture, a praise
 * badge with a count, and one row per preview comment built in code. Clicks on a card go through a
 * per-holder wrapper listener. The praise wrapper checks login, notifies the outer listener, sends
 * the top/untop request, flips the album's praise state and count locally, and rebinds that card.
 * The picture wrapper opens the picture detail screen, passing the album id and ratio plus the
 * topic taken from the Pick set through setPick. Positions map directly to indexes in the albums
 * list.
 */
package com.selrotia.pet.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.TopicPictureDetailActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.Pick;
import com.selrotia.pet.model.TopicListALbumComment;
import com.selrotia.pet.model.TopicListAlbum;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TopicListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Starts as an empty Pick, so the topic extras are attached until setPick(null) is called.
	 */
	private Pick pick = new Pick();
	private static final int MAX_ITEMS = 10;
	int itemWidth;
	private List<TopicListAlbum> albums;
	private Context context;
	AlbumClickListener listener;
	
	public TopicListAdapter2(Context context, List<TopicListAlbum> albums, AlbumClickListener listener) {
		this.albums = albums;
		this.context = context;
		// Half the screen width after a margin of getConfigValue(30). With a 1080 px screen and a
		// margin of 30, that gives (1080 - 30) / 2 = 525 px per column.
		itemWidth = (int) ((AppController.getInstance().getAppSettings().getScreenWidth() - AppUtil.getConfigValue(30)) / 2f);
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_stagger, parent, false);
    	return new AlbumViewHolder(view, new AlbumClickListener() {	
			@Override
			public void onPraiseToggled(int position, String pickAlbumPetId, int isTop) {
				// The outer listener is notified before the local state changes, so it sees the
				// isTop value from before the toggle.
				if (AppUtil.checkLoginOrPrompt((Activity) context)) {
					listener.onPraiseToggled(position, pickAlbumPetId, isTop);
					// An isTop of 1 means the album is already praised, so the untop request is
					// sent and the count goes down. For example, 12 with isTop 1 becomes 11 with
					// isTop 0. notifyItemChanged then rebinds the card with the new icon and
					// count.
					if(isTop==1){
						AppUtil.sendSimpleRequest(context, "http://api.service.example/v2/pickalbumuntop", "pick_album_id", pickAlbumPetId, null);
						albums.get(position).setIs_top(0);
						albums.get(position).setTop_num(albums.get(position).getTop_num()-1);
						notifyItemChanged(position);
					}else{
						AppUtil.sendSimpleRequest(context, "http://api.service.example/v2/pickalbumtop", "pick_album_id", pickAlbumPetId, null);
						albums.get(position).setIs_top(1);
						albums.get(position).setTop_num(albums.get(position).getTop_num()+1);
						notifyItemChanged(position);
					}
					
				}	
			}
			@Override
			public void onPictureClick(String id, int position) {
				// Records an analytics event with MobclickAgent before the detail screen opens.
				MobclickAgent.onEvent(context, "fx_zt_mgztxq_djs");	
				Intent intent = new Intent(context, TopicPictureDetailActivity.class);
				intent.putExtra("pick_album_id", id);
				intent.putExtra("hw_ratio",albums.get(position).getPicture_height() / albums.get(position).getPicture_width());
				// Topic id, title and intro are added only for a non-null Pick.
				if (pick != null) {
					intent.putExtra("topic_id", pick.getId());
					intent.putExtra("topic_title", pick.getName());
					intent.putExtra("topic_intro", pick.getIntro());
				}
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}
	
	public void setPick(Pick pick) {
		this.pick  = pick;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only ever creates AlbumViewHolder instances.
		AlbumViewHolder item = (AlbumViewHolder) holder;
		item.bind(albums.get(position));
	}
	
	@Override
	public int getItemCount() {
		return albums.size();
	}
	
	public interface AlbumClickListener {
		void onPraiseToggled(int position, String pickAlbumPetId, int isTop);
		void onPictureClick(String id, int position);
	}

	public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout bodyLayout;
        ImageView pictureView;
        ImageView praiseIcon;
        TextView praiseNumView;
        FrameLayout praiseFrame;
        CardView cardView;
        AlbumClickListener listener;
        
        /**
         * The wrapper listener passed in here receives both click kinds; onClick finds the album
         * id and praise state in view tags set during bind.
         */
        public AlbumViewHolder(View itemView, AlbumClickListener listener) {
            super(itemView);
            this.listener = listener;
            bodyLayout = (LinearLayout) itemView.findViewById(R.id.ll_main_body);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
            praiseNumView = (TextView) itemView.findViewById(R.id.tv_praise_num);
            praiseFrame = (FrameLayout) itemView.findViewById(R.id.frame_praise);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            
            praiseFrame.setOnClickListener(this);
            pictureView.setOnClickListener(this);
        }
        
        public void bind(TopicListAlbum album) {
        	// Margins are recomputed on every bind: 5 units on each side and 10 below. -1 and -2
        	// are MATCH_PARENT and WRAP_CONTENT.
        	StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        	params.leftMargin = AppUtil.getConfigValue(5);
        	params.rightMargin = AppUtil.getConfigValue(5);
        	params.bottomMargin = AppUtil.getConfigValue(10);
        	cardView.setLayoutParams(params);
        	
        	FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(68), AppUtil.getConfigValue(68));
        	frameLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        	frameLayoutParams.rightMargin = AppUtil.getConfigValue(10);
        	frameLayoutParams.topMargin = AppUtil.getConfigValue(10);
        	praiseFrame.setLayoutParams(frameLayoutParams);
        	
        	// The geometry comes from the album argument, so it always matches the bound item.
        	float imgratio =(float) (album.getPicture_height() / album.getPicture_width());
        	// The picture height is the column width times the album's height/width ratio. With
        	// itemWidth 525 and a ratio of 1.2, the picture is 630 px tall.
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, (int)(imgratio * itemWidth));
        	pictureView.setLayoutParams(layoutParams);
        	
        	ImageLoader.getInstance().displayImage(album.getPicture(), pictureView, AppController.getInstance().getBgOptions());
        	
        	praiseNumView.setText(AppUtil.formatCount(album.getTop_num()));
        	Drawable drawable= null;
        	if (album.getIs_top() == 1) {
        		drawable = context.getResources().getDrawable(R.drawable.topic_hot_item_praise);
			}
        	else {
				drawable = context.getResources().getDrawable(R.drawable.topic_hot_item_unpraise);
			}
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置bounds
        	praiseNumView.setCompoundDrawables(null,drawable,null,null);
        	// onClick reads these tags back: the frame carries the album id, and the count view
        	// carries is_top, which is cast to Integer when the praise is toggled.
        	praiseFrame.setTag(album.getId());
        	praiseNumView.setTag(album.getIs_top());
        	// A recycled card still holds comment rows from its previous album. Removing every
        	// child after the first keeps rows from piling up, and when only the first child is
        	// present nothing is removed.
        	bodyLayout.removeViews(1, bodyLayout.getChildCount() - 1);
        	if(album.getComment_list().size() > 0)
        	{
        		for (int i = 0; i < album.getComment_list().size(); i++) {
        			final TopicListALbumComment comment = album.getComment_list().get(i);
	        		LinearLayout linearLayout = new LinearLayout(context);
	        		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
	        		linearLayout.setBackgroundColor(Color.WHITE);
	        		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	        		int padding = AppUtil.getConfigValue(15);
	        		linearLayout.setPadding(padding, padding, padding, padding);
	        		
	        		CircleImageView avatarView = new CircleImageView(context);
	        		ImageLoader.getInstance().displayImage(comment.getUser().getAvatar(), avatarView);
	        		avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtil.goToUserInfo(context, comment.getUser().getId());
						}
					});
	        		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(40), AppUtil.getConfigValue(40));
	        		layoutParams1.rightMargin = AppUtil.getConfigValue(15);
	        		avatarView.setLayoutParams(layoutParams1);
	        		
	        		TextView contentText = new TextView(context);
	        		contentText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
	        		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	        		contentText.setText(": " + comment.getContent());
	        		contentText.setSingleLine();
	        		
	        		linearLayout.addView(avatarView);
	        		linearLayout.addView(contentText);
	        		
	        		bodyLayout.addView(linearLayout);
	        		// Dividers are added only between rows; three comments give three rows and two
	        		// dividers.
	        		if (i != album.getComment_list().size() - 1) {
		        		View divider = new View(context);
		        		divider.setLayoutParams(new LinearLayout.LayoutParams(-1, AppUtil.getConfigValue(1)));
		        		divider.setBackgroundColor(context.getResources().getColor(R.color.topic_comment_divider));
		        		bodyLayout.addView(divider);
	        		}
        		}
        	}
        }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_picture:
				// getLayoutPosition gives the adapter the index it uses to look up the album's
				// height and width for the ratio extra.
				listener.onPictureClick((String) praiseFrame.getTag(), getLayoutPosition());
				break;
			case R.id.frame_praise:
				// The position passed here is the one the adapter later uses to update albums and
				// call notifyItemChanged.
				listener.onPraiseToggled(getLayoutPosition(), (String) praiseFrame.getTag(), (Integer) praiseNumView.getTag());
				break;
			default:
				break;
			}
		}
	}    
}
