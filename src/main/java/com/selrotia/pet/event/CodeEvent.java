/*
 * Event object holding a single int code in a final field.
 */
package com.selrotia.pet.event;

public class CodeEvent {
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
