/*
 * Event object holding a single boolean selected flag, final.
 */
package com.selrotia.pet.event;

public class SelectedEvent {
    public final boolean selected;

    public SelectedEvent(boolean selected) {
        this.selected = selected;
    }
}
