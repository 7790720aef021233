/*
 * Event holding a reference to one SingleTouchView in a final field.
 */
package com.selrotia.pet.event;

import com.selrotia.pet.customview.SingleTouchView;

public class StickerViewEvent {
    public final SingleTouchView view;

    public StickerViewEvent(SingleTouchView view) {
        this.view = view;
    }
}
