/*
 * Event object holding a single long duration in a final field.
 */
package com.selrotia.pet.event;

public class DurationEvent {
    public final long duration;

    public DurationEvent(long duration) {
        this.duration = duration;
    }
}
