/*
 * ListView adapter that shows each breed's name and, when present, its icon. getView reuses row
 * views by keeping a BreedViewHolder in the view's tag. It sets the shared holder field before
 * calling bindItem, which reads that field, so the two steps must run in that order.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.Breed;

import java.util.ArrayList;

public class BreedAdapter extends GenericListAdapter<Breed> {

	public BreedAdapter(Context context, ArrayList<Breed> items) {
		super(context, items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Holder of the row currently being built; each getView overwrites it.
	 */
	BreedViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_breed, null);
			initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BreedViewHolder) convertView.getTag();
		}

		bindItem(position);

		return convertView;
	}

	/**
	 * Creates a new holder for a freshly inflated row and stores it in the shared field.
	 */
	protected void initHolder(View convertView) {
		holder = new BreedViewHolder();
		holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.breedLayout = (RelativeLayout) convertView
				.findViewById(R.id.rel_breed);
	}

	/**
	 * Reads the shared holder, so it is valid only right after getView has set it for this
	 * position.
	 */
	protected void bindItem(int position) {
		holder.nameView.setText(items.get(position).getName());

		// The icon is loaded only for a non-empty URL; otherwise the ImageView is left as it is.
		if (!TextUtils.isEmpty(items.get(position).getIcon())) {
			ImageLoader.getInstance().displayImage(
					items.get(position).getIcon(), holder.iconView,AppController.getInstance().getDefaultOptions());

		}

	}

	private class BreedViewHolder {
		private ImageView iconView;
		private TextView nameView;

		private RelativeLayout breedLayout;
	}

}
