/*
 * Adds no behaviour; the two constructors cover creation in code and inflation from XML
 * attributes, both handled by the library view.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar with a border: the CircleImageView library's view (setBorderColor, setBorderWidth)
 * under the name the screens use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
