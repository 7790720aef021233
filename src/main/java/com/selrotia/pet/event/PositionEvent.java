/*
 * Event object holding a single int position in a final field.
 */
package com.selrotia.pet.event;

public class PositionEvent {
    public final int position;

    public PositionEvent(int position) {
        this.position = position;
    }
}
