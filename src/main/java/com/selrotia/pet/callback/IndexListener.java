/*
 * Callbacks for a reset and for a page chosen by its index.
 */
package com.selrotia.pet.callback;

public interface IndexListener {
    void onReset();

    void onPageSelected(int index);
}
