/*
 * Event object holding a single name string in a final field.
 */
package com.selrotia.pet.event;

public class NameEvent {
    public final String name;

    public NameEvent(String name) {
        this.name = name;
    }
}
