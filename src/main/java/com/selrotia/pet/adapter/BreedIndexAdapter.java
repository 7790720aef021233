/*
 * ListView adapter for breeds with an alphabetical fast-scroll index. bindItem shows a letter
 * header on a row only when its letter_index differs from the row above, so breeds are expected to
 * be sorted by that field. getSections supplies '#' and A to Z from LETTERS, and
 * getPositionForSection finds the first row whose letter matches. getView and bindItem share the
 * holder field, which getView sets first.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.BreedChild;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

public class BreedIndexAdapter extends BaseAdapter implements SectionIndexer {

	Context context;
	ArrayList<BreedChild> breeds;

	public BreedIndexAdapter(Context context, ArrayList<BreedChild> breeds) {
		super();
		this.context = context;
		this.breeds = breeds;
	}

	/**
	 * Source of the section labels: '#' followed by A to Z, 27 entries.
	 */
	private String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	public int getPositionForSection(int section) {
		if (section != '#') {
			for (int i = 0; i < this.getCount(); i++) {
				String sortStr = ((BreedChild) this.getItem(i)).getLetter_index();
				// charAt(0) requires each letter_index to be non-empty.
				char firstChar = sortStr.toUpperCase().toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		return 0;
	}

	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds one single-letter string per character of LETTERS.
		String[] sections = new String[LETTERS.length()];
		for (int i = 0; i < LETTERS.length(); i++) {
			sections[i] = String.valueOf(LETTERS.charAt(i));
		}
		return sections;
	}

	@Override
	public int getCount() {
		
		return breeds.size();
	}

	@Override
	public Object getItem(int position) {
		return breeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holder of the row being built; set by initHolder or from the tag in getView, then read by
	 * bindItem.
	 */
	BreedIndexViewHolder holder =null;;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_breed_index, null);
			initHolder(convertView);
			convertView.setTag(holder);

		}else {
			 holder =(BreedIndexViewHolder) convertView.getTag();
		}
		bindItem(position);
		TextView itemtitle = ((TextView) convertView.findViewById(R.id.name));
		itemtitle.setText(breeds.get(position).getName());
		return convertView;
	}
	private class BreedIndexViewHolder {
		private CircleImageView iconView;
		private TextView nameView,letterView;
	}

	private void initHolder(View convertView) {
		holder = new BreedIndexViewHolder();
		holder.iconView = (CircleImageView) convertView.findViewById(R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.letterView = (TextView) convertView.findViewById(R.id.text_char);

	}
	private void bindItem(int position){
		// Fresh params on every bind mean recycled rows never keep the first row's margin.
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the first row's letter header gets a top margin of AppUtil.getConfigValue(50).
		if (position == 0) {
			params.topMargin = AppUtil.getConfigValue(50);
		} else {
			params.topMargin = 0;
		}
		holder.letterView.setLayoutParams(params);
		holder.nameView.setText(breeds.get(position).getName());
		if (!TextUtils.isEmpty(breeds.get(position).getIcon())) {
			ImageLoader.getInstance().displayImage(
					breeds.get(position).getIcon(), holder.iconView, AppController.getInstance().getBgOptions());
		}

		String currentStr = breeds.get(position).getLetter_index()
				.toUpperCase();
		// Compares upper-cased letter indexes. Example: rows a, A, b show "A" on row 0, hide the
		// header on row 1 and show "B" on row 2.
		if (position > 0) {
			String previewStr = breeds.get(position - 1).getLetter_index()
					.toUpperCase();
			if (currentStr.equals(previewStr)) {
				holder.letterView.setVisibility(View.GONE);
			} else {
				holder.letterView.setText("" + currentStr);
				holder.letterView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.letterView.setText("" + currentStr);
			holder.letterView.setVisibility(View.VISIBLE);
		}
	}
}
