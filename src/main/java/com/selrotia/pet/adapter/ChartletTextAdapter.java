/*
 * RecyclerView adapter that shows the word of each ChartletData as a text row, with row
 * backgrounds alternating by position. onCreateViewHolder delegates to createHolder, which
 * inflates adapter_bubble_text, and onBindViewHolder delegates to bindHolder, which sets the word
 * and the colour.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.greendao.ChartletData;

import java.util.List;

public class ChartletTextAdapter extends Adapter {

    /**
     * Read at bind time; the position indexes straight into this list.
     */
    private List<ChartletData> chartletData;
    private Context context;

    public ChartletTextAdapter(Context context, List<ChartletData> chartletData) {
        this.chartletData = chartletData;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        ChartletTextViewHolder holder1 = (ChartletTextViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public class ChartletTextViewHolder extends ViewHolder {
        TextView wordView;

        public ChartletTextViewHolder(View view) {
            super(view);
            wordView = (TextView) view.findViewById(R.id.tv_emotion_text);
        }

    }

    public ChartletTextViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_bubble_text, parent, false);
        ChartletTextViewHolder vh = new ChartletTextViewHolder(view);
        return vh;
    }

    public void bindHolder(ChartletTextViewHolder holder, int position) {
        holder.wordView.setText(chartletData.get(position).getWord());
        // Even positions (0, 2, 4) get the graffito_thumb_bg colour and odd ones white. The colour
        // is set on every bind, so a recycled row never keeps its old background.
        if (position%2==0)
        holder.wordView.setBackgroundColor(context.getResources().getColor(R.color.graffito_thumb_bg));
        else
            holder.wordView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        // One row per word; an empty list shows nothing.
        return chartletData.size();
    }
}
