/*
 * Uses a main-looper Handler that reposts one runnable every three seconds; setPager and
 * setPageCount must come before startAutoPlay for anything to move.
 */
package com.selrotia.pet.util;

import android.os.Handler;
import android.os.Looper;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * Turns a pager of graffiti pages to the next page every few seconds, back to the first after the
 * last. Pages are counted from 1.
 */
public class GraffitoPagerHelper {

    private static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerViewPager pager;
    private int pageCount;
    private int currentPage = 1;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Without a pager, or with only one page, the runnable stops reposting until
            // startAutoPlay runs again.
            if (pager != null && pageCount > 1) {
                // Wraps 1-based: with 3 pages, page 3 gives 3 % 3 + 1 = 1, which scrolls to
                // position 0.
                currentPage = currentPage % pageCount + 1;
                pager.smoothScrollToPosition(currentPage - 1);
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public void setPager(RecyclerViewPager pager) {
        this.pager = pager;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void startAutoPlay() {
        // Removing first keeps a single pending advance, so repeated starts don't speed it up.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, INTERVAL_MS);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(advance);
    }
}
