/*
 * Callbacks for a list of Graffito items addressed by index: add, update, text edit, move,
 * reorder, select and remove, plus reset, done and opening a share for a pet id.
 */
package com.selrotia.pet.callback;

import com.selrotia.pet.model.Graffito;

public interface GraffitoListener {
    void onReset();

    void onDone();

    void onSelected(int index);

    void onRemoved(int index);

    void onGraffitoAdded(int index, String path, int type);

    void onGraffitoUpdated(int index, String path, Graffito graffito);

    void onTextEdited(int index, String text);

    void onMoved(int index);

    void onPositionChanged(int fromPosition, int toPosition);

    void onShareOpened(int petId, Graffito graffito);
}
