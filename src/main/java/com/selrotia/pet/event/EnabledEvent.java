/*
 * Event object holding one boolean flag named active in a final field.
 */
package com.selrotia.pet.event;

public class EnabledEvent {
    public final boolean active;

    public EnabledEvent(boolean active) {
        this.active = active;
    }
}
