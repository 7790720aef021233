/*
 * Feeds an adapter-backed view one cell per image path, each showing that image through Universal
 * Image Loader with a white placeholder while loading, for an empty path and on failure, cached in
 * memory and on disk and decoded as RGB_565. getView fills the shared holder field from a fresh
 * inflate or from the recycled view's tag, and loadImage then draws into whatever that field
 * points at, so the two must run in that order for the same cell.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

/**
 * 添加宠物头像
 */
public class AddPetAdapter extends BaseAdapter {
	private ArrayList<String> imagePaths;
	private Context context;
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	/**
	 * Reassigned on every getView call, so it refers to the cell currently being bound, not to one
	 * fixed cell.
	 */
	AddPetViewHolder holder;
	AddPetCallback listener;

	private int position = 0;

	public AddPetAdapter(Context context, ArrayList<String> imagePaths, AddPetCallback listener) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.listener = listener;

		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.white)
				.showImageForEmptyUri(android.R.color.white).showImageOnFail(android.R.color.white)
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisk(true)// 启用硬盘缓存
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	/**
	 * Returns the index itself, boxed, rather than the path stored at that index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_pet, null);
			initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddPetViewHolder) convertView.getTag();
		}
		loadImage(position);
		return convertView;
	}

	/**
	 * Builds a new holder into the shared field and hides the title, so cells show only the image.
	 */
	protected void initHolder(View convertView) {
		holder = new AddPetViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.img_pet);
		holder.title = (TextView) convertView.findViewById(R.id.album_name);
		holder.title.setVisibility(View.GONE);
	}

	protected void loadImage(int position) {
		// Each call resizes the image to a square whose side comes from
		// AppUtil.getConfigValue(230), inside a LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(230), AppUtil.getConfigValue(230));

		holder.image.setLayoutParams(layoutParams);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imagePaths.get(position), holder.image, displayOptions);
	}

	private class AddPetViewHolder {
		private ImageView cover;
		private TextView title;
		private ImageView image;
	}

	public void setFooterState(int pos) {
		position = pos;
	}
	
	public interface AddPetCallback{
		void onAddClick();
	}
}
