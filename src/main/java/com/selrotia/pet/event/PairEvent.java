/*
 * Event holding two strings, first and second, both final.
 */
package com.selrotia.pet.event;

public class PairEvent {
    public final String first;
    public final String second;

    public PairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
