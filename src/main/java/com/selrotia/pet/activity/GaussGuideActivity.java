/*
 * Shows a four-page swipeable introduction inside a fixed-size frame centred on screen, with one
 * indicator dot per page and an enter button that appears only on the last page. Each page change
 * recolours the dots and switches between the dots row and the enter button. It also starts the
 * intro animation of pages two to four, at most once each per activity instance, which the pending
 * flags track. Tapping enter stores the "is_has_open" preference as true, opens MainActivity with
 * a fade and scale transition, and finishes the guide.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.fragment.GuideTabFourFragment;
import com.selrotia.pet.fragment.GuideTabOneFragment;
import com.selrotia.pet.fragment.GuideTabThreeFragment;
import com.selrotia.pet.fragment.GuidePageTwoFragment;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GaussGuideActivity extends FragmentActivity {

	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	private TextView titleText, subtitleText, descriptionText;
	private LinearLayout indicatorLayout;
	private ImageView arrowImage;
	private int currentIndex;
	private boolean pageOnePending = true, pageTwoPending = true, pageThreePending = true, pageFourPending = true;

	private TranslateAnimation mHiddenAction, mShowAction, mHiddenDownAction, mShowUpAction;
	private int selectedPage;

	private ImageView enterImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; requesting one after content
		// has been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gauss_guide);

		// Runs before initViews, which sizes its views through AppUtil.getConfigValue.
		AppUtil.initScreenInfo(this);

		initViews();
	}

	private void onGuideShown() {
	}

	private ViewGroup viewGroup;
	private ImageView[] tips;
	private List<Fragment> fragmentList;
	GuideTabOneFragment firstFragment;
	GuidePageTwoFragment secondFragment;
	GuideTabThreeFragment thirdFragment;
	GuideTabFourFragment fourthFragment;

	private FrameLayout fmVpMain;

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.id_viewpager);

		fmVpMain = (FrameLayout) findViewById(R.id.fm_vp_main);
		// The pager frame gets a fixed box of getConfigValue(540) by getConfigValue(800), centred
		// in its parent, rather than filling the screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppUtil.getConfigValue(540), AppUtil.getConfigValue(800));
		lp.gravity = Gravity.CENTER;

		fmVpMain.setLayoutParams(lp);

		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		enterImage = (ImageView) findViewById(R.id.iv_guide_enter);

		// The enter button is pinned to the bottom centre of the frame, lifted by
		// getConfigValue(20) from the bottom edge.
		FrameLayout.LayoutParams enterVP = new FrameLayout.LayoutParams(AppUtil.getConfigValue(220), AppUtil.getConfigValue(67));
		enterVP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		enterVP.bottomMargin = AppUtil.getConfigValue(20);
		enterImage.setLayoutParams(enterVP);

		// List order is page order. onPageSelected casts entries 1, 2 and 3 to
		// GuidePageTwoFragment, GuideTabThreeFragment and GuideTabFourFragment, so reordering this
		// list breaks those casts.
		fragmentList = new ArrayList<Fragment>();
		firstFragment = GuideTabOneFragment.newInstance();
		secondFragment = GuidePageTwoFragment.newInstance();
		thirdFragment = GuideTabThreeFragment.newInstance();
		fourthFragment = GuideTabFourFragment.newInstance();
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		fragmentList.add(fourthFragment);

		// This must follow the viewGroup lookup, because the dots are added to it. It also fills
		// tips before any page change can reach updatePoints.
		addPointViews();
		loadFragments();

		// getItem returns the instances built above; instantiateItem records the instance the pager
		// actually shows, so the start-animation calls below act on the same fragments the pager shows.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// When the fragment manager already holds a fragment for this position, for
				// example after a configuration change, super returns that stored one instead of
				// calling getItem.
				fragmentList.set(position, fragment);
				return fragment;
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// ViewPager does not call this for the initial page 0. That is why addPointViews
				// preselects the first dot, and why the enter button's starting visibility comes
				// from the layout.
				onPageReset();
				updatePoints(arg0);

				// each page's animation only runs on its first visit
				switch (arg0) {
				// Page one has no start animation here; returning to it only brings the dots row
				// back.
				case 0:
					enterImage.setVisibility(View.GONE);
					viewGroup.setVisibility(View.VISIBLE);
					break;
				case 1:
					enterImage.setVisibility(View.GONE);
					viewGroup.setVisibility(View.VISIBLE);
					if (pageTwoPending) {
						((GuidePageTwoFragment) fragmentList.get(1)).startAnimations();
						pageTwoPending = false;
					}

					break;
				case 2:
					enterImage.setVisibility(View.GONE);
					viewGroup.setVisibility(View.VISIBLE);
					if (pageThreePending) {
						((GuideTabThreeFragment) fragmentList.get(2)).startIntroAnimation();
						pageThreePending = false;
					}
					break;
				case 3:
					// On the last page the dots row is hidden and the enter button takes its
					// place.
					viewGroup.setVisibility(View.GONE);
					enterImage.setVisibility(View.VISIBLE);
					if (pageFourPending) {
						((GuideTabFourFragment) fragmentList.get(3)).startEntranceAnimations();
						pageFourPending = false;
					}

					// The enter button gets no listener until page four is first selected. Each
					// later visit to page four replaces the listener with an identical new one.
					enterImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefsUtil.putBoolean(GaussGuideActivity.this, "is_has_open", true);
							Intent intent = new Intent(GaussGuideActivity.this, MainActivity.class);
							startActivity(intent);
							// This must come right after startActivity for the fade-in and scale
							// animations to apply to this transition.
							GaussGuideActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_scale_anim);
							finish();
						}
					});
					break;
				}
				selectedPage = arg0;
			}
		});
	}

	/**
	 * Builds exactly four dots to match the four fragments. updatePoints also loops to a fixed 4,
	 * so the page count, both dot counts and the switch cases must change together. The dot size
	 * is scaled through getConfigValue, but the 10 right margin is raw pixels.
	 */
	private void addPointViews() {
		tips = new ImageView[4];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(GaussGuideActivity.this);
			LinearLayout.LayoutParams point = new LinearLayout.LayoutParams(AppUtil.getConfigValue(15), AppUtil.getConfigValue(15));
			point.rightMargin = 10;
			imageView.setLayoutParams(point);
			tips[i] = imageView;
			// Page 0 is shown first, so its dot starts selected.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.guide_page_point_select);
			} else {
				tips[i].setBackgroundResource(R.drawable.guide_page_point_unselect);
			}
			viewGroup.addView(imageView);
		}
	}

	protected void onPageReset() {

	}

	/**
	 * Example: position 2 marks tips[2] selected and tips 0, 1 and 3 unselected. A position
	 * outside 0 to 3 leaves every dot unselected.
	 */
	private void updatePoints(int position) {
		for (int a = 0; a < 4; a++) {
			if (a == position) {
				tips[a].setBackgroundResource(R.drawable.guide_page_point_select);
			} else {
				tips[a].setBackgroundResource(R.drawable.guide_page_point_unselect);
			}
		}
	}

	private void loadFragments() {

	}

	/**
	 * Each offset is a fraction of the parent's size. mHiddenAction slides a view in from one
	 * parent width to the right, and mShowAction slides it in from one width to the left.
	 * mHiddenDownAction slides it up from one parent height below, and mShowUpAction slides it
	 * down from one height above. Each animation lasts 600 ms.
	 */
	protected void prepareAnimations(View view, int duration) {

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		mHiddenDownAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0f);
		mShowUpAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0f);

		mHiddenAction.setDuration(600);
		mShowAction.setDuration(600);
		mHiddenDownAction.setDuration(600);
		mShowUpAction.setDuration(600);

		Random random = new Random();
		int type = random.nextInt(4);

	}
}
