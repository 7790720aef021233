/*
 * Callback for RecyclerView scroll progress and the index that becomes selected.
 */
package com.selrotia.pet.customview;

import android.support.v7.widget.RecyclerView;

public interface RecyclerScrollListener {
    public void onRecyclerScrolled(RecyclerView recyclerView, int dx, int dy, int index);
    public void onItemSelected(int currentSelectIndex);
}
