/*
 * Callbacks that report when a SingleTouchView is touched and when it is released.
 */
package com.selrotia.pet.callback;

import com.selrotia.pet.customview.SingleTouchView;

public interface TouchViewListener {
    void onTouched(SingleTouchView selectedView);
    void onReleased(SingleTouchView selectedView);
}
