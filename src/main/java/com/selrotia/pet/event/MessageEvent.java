/*
 * Event object holding a single text string in a final field.
 */
package com.selrotia.pet.event;

public class MessageEvent {
    public final String text;

    public MessageEvent(String text) {
        this.text = text;
    }
}
