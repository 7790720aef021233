/*
 * Event holding a key string and a value string, both final.
 */
package com.selrotia.pet.event;

public class KeyValueEvent {
    public final String key;
    public final String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
