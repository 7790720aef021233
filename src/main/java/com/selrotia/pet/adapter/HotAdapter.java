/*
 * Shows the entries of a ListItemAll list, from the fourth one on, as rows with a picture and an
 * optional like count. A tap is handled by the item's jump type. Type 0 reports the item to the
 * SizeListener. Types 1 to 3 open the pet detail, topic or web activity, passing the album id, the
 * pick id or the URL. Any other type does nothing.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.TopicActivity;
import com.selrotia.pet.activity.WebActivity;
import com.selrotia.pet.callback.SizeListener;
import com.selrotia.pet.model.ListItemAll;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

/**
 * 宠物界面数据适配器
 */
public class HotAdapter extends GenericListAdapter<ListItemAll> {

    /**
     * 编辑模式
     */
	boolean editMode = false;
    SizeListener listener;

	public HotAdapter(Context context, ArrayList<ListItemAll> mItems, SizeListener listener) {
		super(context, mItems);
        this.listener = listener;
	}

	@Override
	public int getCount() {
        // The first three items are left out, so the list must hold at least three; six items give
        // three rows.
        return items.size() - 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Converts the row position to an index into items; row 0 reads items.get(3).
		int newPos = position + 3;
		// A new holder is made on every call; for a recycled view it is replaced by the one stored
		// in the view's tag.
		HotViewHolder holder = new HotViewHolder();

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot, null);

			initHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (HotViewHolder) convertView.getTag();
		}
		bindItem(newPos, holder);
		
		return convertView;
	}

	protected void initHolder(View v, HotViewHolder holder) {
        holder.picture = (ImageView) v.findViewById(R.id.pet_icon);
        holder.likeCount = (TextView) v.findViewById(R.id.tv_like);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AppUtil.getConfigValue(236), AppUtil.getConfigValue(236));
        params.gravity = Gravity.CENTER;

        holder.picture.setLayoutParams(params);
	}

	protected void bindItem(final int position, HotViewHolder holder) {
        final ListItemAll item = items.get(position);
        // The picture's tag holds the last URL given to this view, compared with the item's
        // picture by reference, so rebinding the same object skips a new load.
        if (holder.picture.getTag() == null || holder.picture.getTag() != item.getPicture()) {
            ImageLoader.getInstance().displayImage(item.getPicture(), holder.picture, AppController.getInstance().getDefaultOptions());
        }

        holder.picture.setTag(item.getPicture());
        // The count is turned into text by string concatenation; passing the int itself would be
        // read as a resource id.
        holder.likeCount.setText(item.getLike_num() + "");

        // The like count shows only for type 0 items; other types hide it and free its space.
        if (item.getJump_type() == 0) {
            holder.likeCount.setVisibility(View.VISIBLE);
        } else {
            holder.likeCount.setVisibility(View.GONE);
        }

		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getJump_type() == 0){
					if(listener != null){
						// position here is already the shifted index into items, not the row
						// number.
						listener.onSizeChanged(items.get(position).getId(), position);
					}
				}else if (item.getJump_type() == 1) {
					Intent i  = new Intent();
					i.setClass(context, PetDetailActivity.class);
					i.putExtra("id", item.getPet_album_id());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (item.getJump_type() == 2) {
					Intent i  = new Intent(context, TopicActivity.class);
					i.putExtra("id", item.getPick_id());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (item.getJump_type() == 3) {
					Intent i  = new Intent();
					i.setClass(context, WebActivity.class);
					i.putExtra("url", item.getUrl());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
                }
			}
		});

	}
	
	private class HotViewHolder {

		private ImageView picture;
		private TextView likeCount;

	}
	
	public void setEditMode(boolean editMode) {
        this.editMode = editMode;
	}

}
