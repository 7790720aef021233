/*
 * A single callback that reports a changed integer value.
 */
package com.selrotia.pet.callback;

public interface ValueListener {
    void onValueChanged(int value);
}
