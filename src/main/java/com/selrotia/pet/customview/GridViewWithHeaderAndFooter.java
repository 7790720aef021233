/*
 * Adds no behaviour and has only the attribute constructor, so it is meant to be inflated from a
 * layout, not built in code.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView with header and footer rows: the library view of that name (addHeaderView,
 * addFooterView, removeFooterView, getHeaderViewCount) under the name the screens use.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {
    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
