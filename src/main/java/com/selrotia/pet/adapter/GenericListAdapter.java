/*
 * Provides a BaseAdapter over an ArrayList for other adapters to extend: count, item and id come
 * straight from the list and position, while getView, initViews and releaseViews are left for
 * subclasses to fill.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A GenericListAdapter is a base for ListView adapters backed by an ArrayList of items.
 */
public class GenericListAdapter<T> extends BaseAdapter {
    /**
     * A ViewHolder pattern
     */
    protected class ItemHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView statusView;
        private TextView timeView;

        private ImageView coverView;
    }

    protected Context context;
    protected ArrayList<T> items;

    /**
     * Shared ItemHolder slot for subclasses; nothing here sets it, so it stays null until a
     * subclass assigns one.
     */
    GenericListAdapter<T>.ItemHolder cachedHolder = null;

    public GenericListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when earlier items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return view;
    }

    protected void initViews() {

    }

    protected void releaseViews() {

    }
}
