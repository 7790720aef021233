/*
 * Event object holding a single int index in a final field.
 */
package com.selrotia.pet.event;

public class IndexEvent {
    public final int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
