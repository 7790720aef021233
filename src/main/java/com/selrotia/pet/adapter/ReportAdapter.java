/*
 * Shows a list of report strings in a RecyclerView, one text row per entry. onCreateViewHolder and
 * onBindViewHolder hand off to the public createItemHolder and bindItem, so every row uses the
 * same layout whatever the view type.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.pet.R;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    private List<String> reports;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createItemHolder.
        ReportViewHolder viewHolder = (ReportViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ReportAdapter(List<String> reports) {
        this.reports = reports;
    }

    public ReportViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_report, parent, false);
        return new ReportViewHolder(view);
    }

    public void bindItem(ReportViewHolder holder, int position) {
        reports.get(position);
        holder.bindText(reports.get(position));
    }


    @Override
    public int getItemCount() {
        // The count follows the passed list directly; later changes to that list show only after
        // the caller notifies the adapter.
        return reports.size();
    }

    /**
     * A single TextView row whose text bindText replaces on each bind.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ReportViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_report);
        }

        public void bindText(String title) {
            titleView.setText(title);
        }
    }
}
