/*
 * RecyclerView adapter that shows one thumbnail per Chartlet. onBindViewHolder delegates to
 * bindHolder, which picks the selected or unselected drawable from the item's isSelect value;
 * onCreateViewHolder delegates to createHolder, which inflates adapter_bubble.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.model.Chartlet;

import java.util.List;

public class ChartletAdapter2 extends Adapter {

    /**
     * Read at bind time, so changing an item's isSelect shows only after the adapter is notified.
     */
    private List<Chartlet> chartlets;
    private Context context;

    public ChartletAdapter2(Context context, List<Chartlet> chartlets) {
        this.chartlets = chartlets;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        ChartletViewHolder holder1 = (ChartletViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public class ChartletViewHolder extends ViewHolder {
        ImageView graffitoView;

        public ChartletViewHolder(View view) {
            super(view);
            graffitoView = (ImageView) view.findViewById(R.id.graffito);
        }

    }

    public ChartletViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_bubble, parent, false);
        ChartletViewHolder vh = new ChartletViewHolder(view);
        return vh;
    }

    public void bindHolder(ChartletViewHolder holder, int position) {
        // Only isSelect equal to 1 uses the selected thumbnail; 0 or any other value uses the
        // unselected one.
        if (chartlets.get(position).getIsSelect() == 1) {
            holder.graffitoView.setImageResource(chartlets.get(position).getThumbnailResId());
        } else {
            holder.graffitoView.setImageResource(chartlets.get(position).getThumbnailUnSelectResId());
        }
    }

    @Override
    public int getItemCount() {
        // One thumbnail per Chartlet; an empty list shows nothing.
        return chartlets.size();
    }
}
