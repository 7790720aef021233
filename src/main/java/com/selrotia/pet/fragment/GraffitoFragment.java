/*
 * Shows chartlets in a four-column grid, passes a tapped chartlet to the registered
 * ChartletListener, and adds the tapped id to a comma-separated click history kept in preferences.
 * The list and the listener come in through setters and are read when views are bound and when a
 * tap arrives. onCreate also reads a stored last-update time from preferences.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.ChartletAdapter3;
import com.selrotia.pet.callback.ChartletListener;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.Chartlet;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class GraffitoFragment extends BaseFragment {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ChartletListener listener;
    ArrayList<Chartlet> chartlets = new ArrayList<>();
    /**
     * Set in onCreate from the preference text. It stays null if that text does not match the
     * pattern.
     */
    Date lastUpdateTime;

    public static GraffitoFragment newInstance() {
        GraffitoFragment fragment = new GraffitoFragment();
        return fragment;
    }

    /**
     * Replaces only the field reference. The adapter keeps whatever list object was held when
     * bindViews ran, while click handling looks positions up in the current field.
     */
    public void setChartlets(ArrayList<Chartlet> chartlets) {
        this.chartlets = chartlets;
    }

    public void setListener(ChartletListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ParseException is caught below and only printed, which leaves lastUpdateTime as it
        // was.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            lastUpdateTime = dateFormat.parse(PrefsUtil.getString(context,
                    "graffito_last_update_time"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_graffito);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        recyclerView = (RecyclerView) findView(R.id.graffito_list);
        recyclerView.setHasFixedSize(true);
        // Four columns per row, so position 5 lands in row two, column two.
        layoutManager = new GridLayoutManager(context,4);
        recyclerView.setLayoutManager(layoutManager);
        ChartletAdapter3 adapter = new ChartletAdapter3(context, chartlets);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is called with no null check, so it must be set before the first
                // tap reaches this point.
                listener.onChartletSelected(chartlets.get(position));
                // Only positions inside the list are saved to history and logged.
                if(chartlets.size() > position) {
                    saveClickHistory(position);
                    DebugLog.log("pic is " + chartlets.get(position).getPicture());
                }
            }
        }));
    }

    // Stores the clicked chartlet id in a comma-separated history, skipping ids already present
    private void saveClickHistory(int position) {
        DebugLog.log("context is " + context);
        String history = PrefsUtil.getString(AppController.getInstance().getApplicationContext(), "chartlets_click_history");
        // On the first recorded click, history becomes just the id, with no leading comma.
        if(TextUtils.isEmpty(history)) {
            history = "" + chartlets.get(position).getId();
        } else {
            // This compares whole comma-separated tokens. With history "3,12", a click on id 1
            // finds no match and gives "3,12,1", while a click on id 12 leaves the history
            // unchanged.
            if(!Arrays.asList(history.split(",")).contains("" + chartlets.get(position).getId())) {
                history += "," + chartlets.get(position).getId();
            }
        }

        // The history is written back even when no id was added.
        PrefsUtil.putString(AppController.getInstance().getApplicationContext(), "chartlets_click_history", history);
    }

}
