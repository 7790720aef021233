/*
 * Event object holding a single title string in a final field.
 */
package com.selrotia.pet.event;

public class TitleEvent {
    public final String title;

    public TitleEvent(String title) {
        this.title = title;
    }
}
