/*
 * Pages a fixed list of guide views in a ViewPager, returning each view itself as the page key so
 * isViewFromObject can compare by identity. Only the last page gets a touch listener, and a
 * leftward drag or a finger lift there opens LoginActivity with a slide transition and finishes
 * the host activity. No page state is saved or restored.
 */
package com.selrotia.pet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.LoginActivity;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> pages;
	private static final String PREF_NAME = "first_pref";
	private float touchStartX = 0;
	private Activity activity;

	public GuidePagerAdapter(List<View> pages, Activity activity) {
		this.pages = pages;
		this.activity = activity;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pages.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return null != pages ? pages.size() : 0;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(pages.get(arg1), 0);

		if (arg1 == pages.size() - 1) {
			pages.get(arg1).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						float x = event.getX();
						touchStartX = x;
						break;
					case MotionEvent.ACTION_MOVE:
						float touchEndX = event.getX();

						// A press at x=300 that moves to 290 gives 10 and opens login; a move to
						// 298 gives 2 and returns false, leaving the event unconsumed.
						if ((touchStartX - touchEndX) > 5) {
							openLoginAndFinish();
						} else {
							return false;
						}

						break;
					case MotionEvent.ACTION_UP:
						// A lift opens login even after a plain tap with no drag.
						openLoginAndFinish();
						break;
					default:
						break;
					}
					return true;
				}

			});
		}
		return pages.get(arg1);
	}

	private void openLoginAndFinish() {
		// Later MOVE and UP events keep calling here after the first trigger; once finish() has
		// run, isFinishing is true, so login starts only once.
		if (activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		activity.finish();

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

}
