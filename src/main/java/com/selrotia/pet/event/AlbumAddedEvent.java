/*
 * Event holding a newly created PetAlbum, posted after an album is added.
 */
package com.selrotia.pet.event;

import com.selrotia.pet.model.PetAlbum;

public class AlbumAddedEvent {
    public final PetAlbum album;

    public AlbumAddedEvent(PetAlbum album) {
        this.album = album;
    }
}
