/*
 * A single callback that reports a new width and height pair.
 */
package com.selrotia.pet.callback;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
