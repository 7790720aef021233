/*
 * Event object holding a single boolean enabled flag, final.
 */
package com.selrotia.pet.event;

public class SwitchEvent {
    public final boolean enabled;

    public SwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
