package com.selrotia.pet.util;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseIntArray;

public class TextFitter {

	private static final int MIN_TEXT_SIZE = 16;
	private static final int MAX_TEXT_SIZE = 86;
	private RectF bounds;
	private TextPaint paint;
	private int minSize = MIN_TEXT_SIZE;
	private int maxSize = MAX_TEXT_SIZE;
	SizeTester tester;
	private String text;

	private boolean useCache = false;

	public TextFitter(final String text, final RectF bounds, final TextPaint paint) {
		this.paint = paint;
		this.text = text;
		this.bounds = bounds;

		// Returns -1 when the laid-out text fits inside bounds and 1 otherwise. It never returns
		// 0.
		tester = new SizeTester() {
			final RectF rect = new RectF();

			@Override
			public int testSize(int size, RectF bounds) {
				paint.setTextSize(size);
				final StaticLayout layout = new StaticLayout(TextFitter.this.text, paint, (int) bounds.width(),
						Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
				// The measured box is the layout height by its widest line, moved to the bounds'
				// top-left corner before the containment test.
				rect.set(0, 0, 0, layout.getHeight());

				int maxWidth = -1;
				for (int i = 0; i < layout.getLineCount(); i++) {
					if (maxWidth < layout.getLineWidth(i)) {
						maxWidth = (int) layout.getLineWidth(i);
					}
				}
				rect.right = maxWidth;

				rect.offsetTo(bounds.left, bounds.top);
				if (bounds.contains(rect)) {
					return -1;
				} else {
					return 1;
				}

			}
		};
	}

	public int findFontSize() {
		return searchCached(minSize, maxSize, tester, bounds);
	}

	private final SparseIntArray sizeCache = new SparseIntArray();

	private int searchCached(int minSize, int maxSize, SizeTester sizeTester, RectF availableSpace) {
		int size = 0;

		if (!useCache) {
			// Not using cache, so do search and don't bother caching it
			size = binarySearch(minSize, maxSize, sizeTester, availableSpace);
		} else {
			// The cache key is only the text length, so different texts of equal length share an
			// entry. useCache is false here, so this branch does not run.
			int hash = text == null ? 0 : text.length();
			int key = hash;

			// Check cache
			size = sizeCache.get(key);
			// SparseIntArray returns 0 for a missing key, so 0 is read as not cached.
			if (size != 0) {
				return size;
			}

			size = binarySearch(minSize, maxSize, sizeTester, availableSpace);

			// Cache computed value
			sizeCache.put(key, size);
		}

		return size;
	}

	private int binarySearch(int minSize, int maxSize, SizeTester sizeTester, RectF availableSpace) {
		int lowerBound = minSize;
		int upperBound = maxSize;
		int fontSizePx = lowerBound;

		// high starts at maxSize - 1, so maxSize itself is never tested.
		int high = upperBound - 1;
		int low = lowerBound;

		while (low <= high) {
			// Unsigned shift halves the sum without going negative on overflow.
			int mid = (low + high) >>> 1;
			int midValCmp = sizeTester.testSize(mid, availableSpace);
			if (midValCmp < 0) {
				// Records the low end of the range at the moment the current size was found to
				// fit.
				fontSizePx = low;
				low = mid + 1;
			} else if (midValCmp > 0) {
				high = mid - 1;
				fontSizePx = high;
			} else {
				return mid;
			}
		}
		// If we fall through the loop, the last recorded candidate size is used
		return fontSizePx;
	}


	/**
	 * Determines whether text fits into given space.
	 */
	private interface SizeTester {
		/**
		 * Tests text size.
		 *
		 * @param suggestedSize
		 *            Size of text to be tested
		 * @param availableSpace
		 *            available space in which text must fit
		 * @return -1 if there is more space than necessary, 0 if the text fits
		 *         perfectly, 1 if text does not fit
		 */
		int testSize(int suggestedSize, RectF availableSpace);
	}
}
