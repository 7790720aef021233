/*
 * Inflates a fixed recommendation layout for each item in the list and binds no data to it, so
 * every row looks the same.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrotia.pet.R;
import com.selrotia.pet.model.FindListItem;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {

    private List<FindListItem> items;

    public RecommendAdapter(List<FindListItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRecommendHolder always returns a RecommendViewHolder.
        bindRecommendHolder((RecommendViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        // Only the list size matters; its FindListItem contents are never read.
        return items.size();
    }

    public RecommendViewHolder createRecommendHolder(ViewGroup parent, int viewType) {
        //加载item样式
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recommend, parent, false);

        return new RecommendViewHolder(view);
    }

    /**
     * Public hook called for each bind; it leaves the row as inflated.
     */
    public void bindRecommendHolder(RecommendViewHolder holder, int position) {
        //不绑定任何数据
    }

    /*ViewHolder*/
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        public RecommendViewHolder(View itemView) {
            super(itemView);
        }
    }
}
