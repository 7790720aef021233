/*
 * Event object holding a single int size in a final field.
 */
package com.selrotia.pet.event;

public class SizeEvent {
    public final int size;

    public SizeEvent(int size) {
        this.size = size;
    }
}
