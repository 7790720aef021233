/*
 * Event holding one Chartlet in a final field.
 */
package com.selrotia.pet.event;

import com.selrotia.pet.greendao.Chartlet;

public class ChartletEvent {
    public final Chartlet chartlet;

    public ChartletEvent(Chartlet chartlet) {
        this.chartlet = chartlet;
    }
}
