/*
 * Abstract fragment base that holds an optional RecyclerScrollListener given from outside and
 * itself implements that listener with an empty onRecyclerScrolled, so subclasses override only
 * what they need.
 */
package com.selrotia.pet.fragment;

import android.support.v7.widget.RecyclerView;

import com.selrotia.pet.customview.RecyclerScrollListener;

public abstract class RecyclerScrollFragment extends BaseFragment implements RecyclerScrollListener {

    protected RecyclerScrollListener scrollListener;

    public RecyclerScrollFragment() {
    }

    public void setScrollListener(RecyclerScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onRecyclerScrolled(RecyclerView mRecyclerView, int dx, int dy, int page) {

    }
}
