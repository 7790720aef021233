/*
 * Shows a list of chartlet pictures, each loaded with Glide over a placeholder. It marks an item
 * with a new badge when its is_new flag is 1 and its id is absent from a click history kept in
 * preferences. The history is read once in the constructor, so every bind uses that snapshot.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.model.Chartlet;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChartletAdapter3 extends RecyclerView.Adapter<ChartletAdapter3.ChartletViewHolder> {

    private List<Chartlet> chartlets;
    private Context context;
    Date lastUpdateTime;
    String clickHistory;

    public ChartletAdapter3(Context context, List<Chartlet> stamps) {
        this.chartlets = stamps;
        this.context = context;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // If the stored time does not parse, the exception is printed and lastUpdateTime stays
        // null.
        try {
            lastUpdateTime = s.parse(PrefsUtil.getString(context, "graffito_last_update_time"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Read only here, so a history saved after construction does not change the badges until a
        // new adapter is made.
        clickHistory = PrefsUtil.getString(context, "chartlets_click_history");
        DebugLog.log("GraffitoAdapter chartlets history is " + clickHistory);
    }

    @Override
    public ChartletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_graffito, parent, false);
        return new ChartletViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChartletViewHolder holder, int position) {
        com.bumptech.glide.Glide.with(context).load(chartlets.get(position).getPicture()).placeholder(R.drawable.graffito_choose_bg)
                .error(android.R.color.white).centerCrop().into(holder.picture);
        if (chartlets.get(position).getIs_new() == 1) {
            DebugLog.log("history is "+clickHistory);
            // The history is a comma-separated list of whole ids.
            if (clickHistory != null && ("," + clickHistory + ",").contains("," + chartlets.get(position).getId() + ",")) {
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.newBadge.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the badge explicitly matters because holders are reused and may still show a
            // badge from an earlier item.
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return chartlets.size();
    }

    public class ChartletViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView newBadge;

        public ChartletViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.graffito);
            newBadge = (TextView) itemView.findViewById(R.id.tv_is_new);
        }
    }
}
