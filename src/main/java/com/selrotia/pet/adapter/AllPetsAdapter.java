/*
 * Shows each ListItemAll as a fixed-size picture in an AdapterView, loading its image URL with
 * Universal Image Loader and passing taps to a SizeListener with the item's id and position.
 * getView inflates or recycles a row and stores its view holder in the shared holder field.
 * bindItem then reads that field, so the two must run in that order for the same row.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.SizeListener;
import com.selrotia.pet.model.ListItemAll;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

/**
 * 所有宠物列表适配器
 */
public class AllPetsAdapter extends GenericListAdapter<ListItemAll>{

    /**
     * 编辑模式字段
     */
	boolean editMode = false;
    /**
     * 图片显示尺寸
     */
	ImageSize displayOptions;
	/**
	 * Holder of the row being bound right now. Every getView call overwrites it, so it is only
	 * valid between getView setting it and bindItem using it.
	 */
	AllPetHolder holder = null;
    /**
     * 穿透事件回调
     */
    SizeListener listener;

    public AllPetsAdapter(Context context, ArrayList<ListItemAll> mItems, SizeListener listener) {
        super(context, mItems);
        this.listener = listener;

        // A third of the screen width, used as a square size; a 1080-pixel-wide screen gives 360
        // by 360.
        int w = (int) AppController.getInstance().getAppSettings().getScreenWidth() / 3;

        displayOptions = new ImageSize(w, w);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // initHolder sets the picture's size in code instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_all, null);

            initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AllPetHolder) convertView.getTag();
        }

        bindItem(position);

        return convertView;
    }

    protected void initHolder(View v) {
        holder = new AllPetHolder();
        holder.image = (ImageView) v.findViewById(R.id.pet_icon);

        // Gives the picture a centred square size from AppUtil.getConfigValue(236), replacing
        // whatever the layout declared; bindItem later edits these same params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getConfigValue(236), AppUtil.getConfigValue(236));
        params.gravity = Gravity.CENTER;

        holder.image.setLayoutParams(params);
    }

    protected void bindItem(final int position) {
        // Positions 0 to 2 get a top margin from configuration value 10 and all later ones value
        // 0. Both branches are needed because a recycled row keeps the margin of its previous
        // position.
        if (position <= 2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.topMargin = AppUtil.getConfigValue(10);
            holder.image.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.topMargin = AppUtil.getConfigValue(0);
            holder.image.setLayoutParams(params);
        }

        ImageLoader.getInstance().displayImage(items.get(position).getPicture(), holder.image,
                AppController.getInstance().getDefaultOptions());

        // A new listener is made on each bind and captures this position, so a recycled view
        // reports its current item; with no listener set, taps do nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSizeChanged(items.get(position).getId(), position);
                }
            }
        });
    }
	
	private class AllPetHolder {
		private ImageView image;

    }
	
	public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
