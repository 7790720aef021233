/*
 * Event object holding a single long time value, final.
 */
package com.selrotia.pet.event;

public class TimeEvent {
    public final long time;

    public TimeEvent(long time) {
        this.time = time;
    }
}
