/*
 * Callbacks for a refresh, and for selecting a Chartlet or updating one with a file path.
 */
package com.selrotia.pet.callback;

import com.selrotia.pet.model.Chartlet;

public interface ChartletListener {
    void onRefresh();

    void onChartletSelected(Chartlet chartlet);

    void onChartletUpdated(Chartlet chartlet, String path);
}
