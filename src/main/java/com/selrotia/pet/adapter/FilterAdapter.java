/*
 * RecyclerView adapter for the filter picker: each row shows the icon of the Filter at its index
 * and the name at the same index in filterNames. The row count comes from filterNames, so filters
 * must hold at least that many entries, in the same order.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.model.Filter;

import java.util.List;

/**
 * 滤镜列表适配器
 */
public class FilterAdapter extends RecyclerView.Adapter {
    
    /**
     * Display names in row order, with index 0 the unfiltered original. The array is static, so
     * every adapter instance shares it.
     */
    public static String[] filterNames = new String[]{"原图", "灰色空间", "怀旧",
            "锐化", "光照", "Lomo", "HDR", "柔和", "惊悚"};
    
    private List<Filter> filters;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored, so every row uses the same layout.
        return createFilterHolder(viewGroup, i);
    }

    public FilterViewHolder createFilterHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindViewHolder(FilterViewHolder holder, int i) {
        // Indexes filters by the row position, the same index used for the name below.
        holder.iconView.setImageResource(filters.get(i).getPicRes());
        holder.nameText.setText(filterNames[i]);
    }

    @Override
    public int getItemCount() {
        // Always nine, the length of filterNames, whatever the size of the filters list.
        return filterNames.length;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_filter_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_filter_icon);
        }
    }
}
