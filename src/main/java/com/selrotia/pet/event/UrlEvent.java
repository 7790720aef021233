/*
 * Event object holding a single url string in a final field.
 */
package com.selrotia.pet.event;

public class UrlEvent {
    public final String url;

    public UrlEvent(String url) {
        this.url = url;
    }
}
