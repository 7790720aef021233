/*
 * Shows one square cell per pet: the avatar is fetched asynchronously and drawn rounded, and the
 * nick label runs along the bottom. Each bind clears the previous cover and tags the view with the
 * avatar URL. It then sizes container, cover and label from config units, so every cell is 160 by
 * 160 whatever the layout declares. onCreateViewHolder and onBindViewHolder only forward to
 * createHolder and bindHolder.
 */
package com.selrotia.pet.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.customview.RoundedBitmapDrawable;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.util.AppUtil;

import java.util.List;

/**
 * Menu of pet albums, each a rounded avatar cover with the pet nick over its bottom edge.
 */
public class PublishPetAdapter extends RecyclerView.Adapter {

	/**
	 * The caller's list, read at each bind and count and not copied.
	 */
	private List<SimplePet> pets;
	/**
	 * Unused in the adapter as written.
	 */
	private View placeholder;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder makes every holder.
		bindHolder((AlbumMenuViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	public PublishPetAdapter(List<SimplePet> pets) {
		this.pets = pets;
	}

	public AlbumMenuViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.yhy_album_menu_item, parent, false);
		return new AlbumMenuViewHolder(view);
	}

	public void bindHolder(final AlbumMenuViewHolder viewHolder, int position) {
		// Loads by callback, not into the view, so the cover is set only once a bitmap arrives; the
		// cover is cleared here and a result is applied only if it matches the holder's current avatar.
		final String avatar = pets.get(position).getAvatar();
		// Clearing first keeps a recycled cell from showing the previous pet's avatar while the
		// new one loads.
		viewHolder.cover.setImageDrawable(null);
		// The cover view's own id serves as the tag key.
		viewHolder.cover.setTag(R.id.yhy_id_album_iv, avatar);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(avatar,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// A failed load leaves the cover empty, as it was cleared above.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// E.g. a holder bound to pet A and then rebound to pet B carries B's URL
						// as its tag, so A's late bitmap is dropped.
						if (!TextUtils.equals(imageUri,
								(String) viewHolder.cover.getTag(R.id.yhy_id_album_iv))) {
							return;
						}
						// Wraps the bitmap so the cover is drawn with rounded corners.
						viewHolder.cover.setImageDrawable(new RoundedBitmapDrawable(
								loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AppUtil.getConfigValue(160), AppUtil.getConfigValue(160));
		// Set on every bind, overriding the sizes from the inflated layout.
		viewHolder.container.setLayoutParams(layoutParams);
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
				AppUtil.getConfigValue(160), AppUtil.getConfigValue(160));
		viewHolder.cover.setLayoutParams(layoutParams1);
		// Nick strip spans the cover width at 38 units high, pinned to the bottom of the 160-unit
		// square.
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
				AppUtil.getConfigValue(160), AppUtil.getConfigValue(38));
		layoutParams2.gravity = Gravity.BOTTOM;
		viewHolder.nick.setLayoutParams(layoutParams2);
		if (!TextUtils.isEmpty(pets.get(position).getNick())) {
			viewHolder.nick.setText(pets.get(position).getNick());
		} else {
			// Pets with an empty or null nick are labelled as the default album.
			viewHolder.nick.setText("默认相册");
		}

	}

	@Override
	public int getItemCount() {
		// One cell per pet, with no header or extra row.
		return pets.size();
	}

	public class AlbumMenuViewHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		TextView nick;
		FrameLayout container;

		/**
		 * Looks up the three views once; bindHolder then only resizes and fills them.
		 */
		public AlbumMenuViewHolder(View view) {
			super(view);
			container = (FrameLayout) view
					.findViewById(R.id.fm_album_item_fm);
			cover = (ImageView) view.findViewById(R.id.yhy_id_album_iv);
			nick = (TextView) view.findViewById(R.id.yhy_id_album_tv);

		}

	}
}
