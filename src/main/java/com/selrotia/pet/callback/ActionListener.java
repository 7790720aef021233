/*
 * Callbacks for four argument-free user actions: reset, accept, reject and skip.
 */
package com.selrotia.pet.callback;

public interface ActionListener {
    void onReset();

    void onAccept();

    void onReject();

    void onSkip();
}
