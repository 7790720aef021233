/*
 * Argument-free callbacks for editor events, including init, reset, text changes, undo, redo,
 * clear and save.
 */
package com.selrotia.pet.callback;

public interface EditorListener {
    void onInit();

    void onStart2();

    void onCancel2();

    void onReset();

    void onTextChanged();

    void onRedo();

    void onUndo();

    void onClear();

    void onSave();
}
