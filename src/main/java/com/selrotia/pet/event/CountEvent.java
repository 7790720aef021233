/*
 * Event object holding a single int count in a final field.
 */
package com.selrotia.pet.event;

public class CountEvent {
    public final int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
