/*
 * Presents an adapter's pages in a loop. LoopAdapter shows count+2 positions: position 0 is a copy
 * of the last page and count+1 a copy of the first, and toReal maps every position back to a real
 * index. The constructor's listener watches for scrolling to settle on either copy and then jumps,
 * without animation, to the matching real position. setAdapter opens on position 1, setCurrentItem
 * shifts caller positions up by one, and wrapped listeners receive real indices. An inner adapter
 * with fewer than two pages is not looped, and every mapping is then the identity.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that loops: the adapter is shown with a copy of its last page before the first and
 * of its first after the last, and landing on a copy jumps to the real page. Positions given to
 * setCurrentItem and reported to page listeners are the adapter's own; getCurrentItem stays
 * ViewPager's own position, which ViewPager itself reads.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Null until setAdapter gets a non-null adapter. In that state setCurrentItem passes positions
     * through unchanged.
     */
    private LoopAdapter loopAdapter;
    /**
     * LoopAdapter reads this on every instantiateItem and destroyItem call, not once when the
     * adapter is set.
     */
    private boolean boundaryCaching;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so that this listener gets raw pager positions rather than the
        // real ones the overridden addOnPageChangeListener would hand it.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for SCROLL_STATE_IDLE, so it happens only after the swipe has
                // settled on the copy.
                if (state == SCROLL_STATE_IDLE && loopAdapter != null && loopAdapter.loops()) {
                    int current = LoopViewPager.super.getCurrentItem();
                    if (current == 0 || current == loopAdapter.getCount() - 1) {
                        // With 3 real pages the count is 5. Settling on 0 gives toReal 2, then
                        // toInner 3, which is the real last page. Settling on 4 gives toReal 0,
                        // then position 1.
                        LoopViewPager.super.setCurrentItem(loopAdapter.toInner(loopAdapter.toReal(current)), false);
                    }
                }
            }
        });
    }

    /**
     * With boundary caching the page object at each end is shared with its copy, so the jump
     * between them keeps the page instead of making it again (needed by fragment adapters).
     */
    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null && loopAdapter.loops()) {
            // Position 1 is real page 0. Without this jump the pager would open on the copy of the
            // last page.
            super.setCurrentItem(1, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Callers pass real indices: real 0 becomes position 1 while looping.
        super.setCurrentItem(loopAdapter == null ? item : loopAdapter.toInner(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(loopAdapter == null ? item : loopAdapter.toInner(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            // Starts at -1 so that the first selection is always reported. Each wrapped listener
            // keeps its own value.
            private int lastReal = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Over a copy the real index of the copied page is reported. With 3 pages,
                // dragging from position 1 toward 0 reports real 2.
                listener.onPageScrolled(loopAdapter.toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Landing on a copy and jumping to its page selects one page twice: report it once.
                if (loopAdapter.toReal(position) != lastReal) {
                    lastReal = loopAdapter.toReal(position);
                    listener.onPageSelected(lastReal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter inner;
        /**
         * Holds the one object shared by a real page and its copy while boundary caching is on.
         */
        private final SparseArray<Object> shared = new SparseArray<>();
        /**
         * Counts how many positions currently hold each real index's object. SparseIntArray
         * returns 0 for an absent key, so 0 means "not created".
         */
        private final SparseIntArray uses = new SparseIntArray();

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            // The pager hears of the inner adapter's changes through this one.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Passes the inner adapter's changes on to the pager, so that getCount and
                    // loops() are read again.
                    notifyDataSetChanged();
                }
            });
        }

        boolean loops() {
            return inner.getCount() > 1;
        }

        int toReal(int position) {
            int count = inner.getCount();
            // Adding count keeps the result non-negative for position 0. With count 3: 0→2, 1→0,
            // 3→2, 4→0.
            return loops() ? (position - 1 + count) % count : position;
        }

        int toInner(int real) {
            // Inverse of toReal for real indices 0..count-1.
            return loops() ? real + 1 : real;
        }

        @Override
        public int getCount() {
            return loops() ? inner.getCount() + 2 : inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int real = toReal(position);
            if (!boundaryCaching) {
                return inner.instantiateItem(container, real);
            }
            // With 3 pages, positions 1 and 4 both map to real 0. Whichever is made first creates
            // the object and the second reuses it.
            if (uses.get(real) == 0) {
                shared.put(real, inner.instantiateItem(container, real));
            }
            uses.put(real, uses.get(real) + 1);
            return shared.get(real);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int real = toReal(position);
            if (boundaryCaching) {
                // The inner page is destroyed only when its last holder goes. A copy being
                // released leaves the shared object in place.
                uses.put(real, uses.get(real) - 1);
                if (uses.get(real) > 0) {
                    return;
                }
                shared.remove(real);
            }
            inner.destroyItem(container, real, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The inner adapter only ever sees real indices, here and in
            // instantiateItem/destroyItem.
            inner.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public Parcelable saveState() {
            // Only the inner adapter's state is saved; the current loop position is not part of
            // it.
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
