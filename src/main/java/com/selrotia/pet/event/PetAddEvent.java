/*
 * Carries the new pet's id, avatar and nick in final public fields, set once by the constructor.
 */
package com.selrotia.pet.event;

/**
 * Event that carries a newly added pet.
 */
public class PetAddEvent {
    public final String id;
    public final String avatar;
    public final String nick;

    public PetAddEvent(String id, String avatar, String nick) {
        this.id = id;
        this.avatar = avatar;
        this.nick = nick;
    }
}
