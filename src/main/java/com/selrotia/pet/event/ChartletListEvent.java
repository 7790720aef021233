/*
 * Event holding a list of ChartletData; the constructor stores the given list reference as is.
 */
package com.selrotia.pet.event;

import com.selrotia.pet.greendao.ChartletData;

import java.util.List;

public class ChartletListEvent {
    public final List<ChartletData> chartlets;

    public ChartletListEvent(List<ChartletData> chartlets) {
        this.chartlets = chartlets;
    }
}
