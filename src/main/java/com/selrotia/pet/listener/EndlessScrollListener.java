/*
 * Requests the next page of items when a RecyclerView scrolls near its end. On each scroll it
 * compares the total item count with the first visible position plus a threshold, and it calls
 * onLoadMore with an incremented page number. It then sets isLoading, so no other page is
 * requested until the adapter's item count grows past the total seen before. The first call to
 * onLoadMore passes 2, because the counter starts at 1.
 */
package com.selrotia.pet.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滑动到底部加载更多
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener{
    public static String TAG = EndlessScrollListener.class.getSimpleName();
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Starts true with previousTotal at 0, so the first scroll that sees any items clears it
     * without loading.
     */
    private boolean isLoading = true;
    /**
     * How many items may still lie past the visible ones before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount=recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if(isLoading) {
            if (totalItemCount > previousTotal) {
                isLoading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 6 visible and the first visible at 9, 20 - 6 = 14 <= 9 + 5 = 14,
        // so page 2 is requested.
        if(!isLoading&&(totalItemCount-visibleItemCount)<=(firstVisibleItem+visibleThreshold)) {
            // End has been reached
            currentPage++;
            onLoadMore(currentPage);
            // Stays true until a later scroll sees more items than previousTotal; if a load adds
            // nothing, no further page is requested.
            isLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
