/*
 * Event object holding a single boolean visible flag, final.
 */
package com.selrotia.pet.event;

public class VisibilityEvent {
    public final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
