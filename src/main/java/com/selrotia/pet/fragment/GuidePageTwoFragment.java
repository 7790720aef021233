/*
 * Draws the second page of a guide. It inflates the layout, looks up its views and then replaces
 * their layout params with sizes and margins from AppUtil.getConfigValue. Tapping the jump image
 * opens MainActivity. The three side images only appear when a caller invokes startAnimations.
 * That call must come after onCreateView, because it uses the views initViews looked up. Each call
 * to animateView builds four translate animations into fields and starts one of them on the given
 * view.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.util.AppUtil;

/**
 * Fragment for page 2 of the guide pager.
 * To start animation, call {@link #startAnimations()}
 */
public class GuidePageTwoFragment extends Fragment
{
	private FrameLayout mainLayout;
	private FrameLayout picLayout;
	private ImageView leftTopImage;
	private ImageView leftBottomImage;
	private ImageView rightMidImage;
	private ImageView textImage;
	private ImageView jumpImage;

	private View rootView;

	private TranslateAnimation slideFromRight;
	private TranslateAnimation slideFromLeft;
	private TranslateAnimation slideFromBottom;
	private TranslateAnimation slideFromTop;

	private boolean animationStarted;

	/**
	 * The fragment takes no arguments, so re-creation needs no saved state.
	 */
	public static GuidePageTwoFragment newInstance()
	{
		return new GuidePageTwoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_guide_tab_two, container, false);
		initViews();
		initData();
		bindListeners();
		// layoutViews runs last because it overwrites the params of views found by initViews. The
		// values are FrameLayout params, so each target view must sit inside a FrameLayout for
		// gravity and margins to apply.
		layoutViews();
		return rootView;
	}

	private void initViews()
	{
		leftTopImage = (ImageView) rootView.findViewById(R.id.guide_page_two_anim_left_top);
		leftBottomImage = (ImageView) rootView.findViewById(R.id.guide_page_two_anim_left_botm);
		rightMidImage = (ImageView) rootView.findViewById(R.id.guide_page_two_anim_right_mid);
		textImage = (ImageView) rootView.findViewById(R.id.guide_page_two_text);
		jumpImage = (ImageView) rootView.findViewById(R.id.guide_page_two_jump);

		mainLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_two_main);
		picLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_two_pic);
	}

	private void initData()
	{
	}

	private void layoutViews()
	{
		// The page body is a centred box sized from 540 by 800 config units. The picture area is a
		// 480-unit square, horizontally centred, 90 units from the top.
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(540), AppUtil.getConfigValue(800));
		mainLayoutParams.gravity = Gravity.CENTER;
		mainLayout.setLayoutParams(mainLayoutParams);

		FrameLayout.LayoutParams picLayoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(480), AppUtil.getConfigValue(480));
		picLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		picLayoutParams.topMargin = AppUtil.getConfigValue(90);
		picLayout.setLayoutParams(picLayoutParams);

		FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The text image is pinned to the bottom centre, 120 units up, and the jump image is
		// pinned to the top right with 30-unit margins.
		textLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		textLayoutParams.bottomMargin = AppUtil.getConfigValue(120);
		textImage.setLayoutParams(textLayoutParams);

		FrameLayout.LayoutParams jumpLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		jumpLayoutParams.gravity = Gravity.RIGHT;
		jumpLayoutParams.rightMargin = AppUtil.getConfigValue(30);
		jumpLayoutParams.topMargin = AppUtil.getConfigValue(30);
		jumpImage.setLayoutParams(jumpLayoutParams);

		// Both left images share the 74-unit left margin and differ only in top margin: 160 for
		// the upper, 455 for the lower. The right image sits at 330, between them vertically.
		FrameLayout.LayoutParams leftAnimLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		leftAnimLayoutParams.gravity = Gravity.LEFT;
		leftAnimLayoutParams.topMargin = AppUtil.getConfigValue(160);
		leftAnimLayoutParams.leftMargin = AppUtil.getConfigValue(74);
		leftTopImage.setLayoutParams(leftAnimLayoutParams);

		FrameLayout.LayoutParams leftAnimLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		leftAnimLayoutParams2.gravity = Gravity.LEFT;
		leftAnimLayoutParams2.topMargin = AppUtil.getConfigValue(455);
		leftAnimLayoutParams2.leftMargin = AppUtil.getConfigValue(74);
		leftBottomImage.setLayoutParams(leftAnimLayoutParams2);

		FrameLayout.LayoutParams rightAnimLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		rightAnimLayoutParams.gravity = Gravity.RIGHT;
		rightAnimLayoutParams.rightMargin = AppUtil.getConfigValue(70);
		rightAnimLayoutParams.topMargin = AppUtil.getConfigValue(330);
		rightMidImage.setLayoutParams(rightAnimLayoutParams);
	}

	private void bindListeners()
	{
		jumpImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// overridePendingTransition has to follow startActivity at once to replace the
				// default transition. Here the new screen fades in while this one plays the scale
				// animation. This activity is not finished.
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.activity_scale_anim);
			}
		});
	}

	/**
	 * Shows the side images and starts their slide-in animations
	 */
	public void startAnimations()
	{
		// The images are made visible before animating so the slide-in is drawn from its first
		// frame.
		leftTopImage.setVisibility(View.VISIBLE);
		leftBottomImage.setVisibility(View.VISIBLE);
		rightMidImage.setVisibility(View.VISIBLE);

		animateView(leftTopImage, 1);
		animateView(leftBottomImage, 1);
		animateView(rightMidImage, 0);
	}

	/**
	 * Helper method to animate a view; every view slides in from the left
	 */
	protected void animateView(final View v, final int type)
	{
		// RELATIVE_TO_PARENT values are fractions of the parent's size. A start of 1.0 on X begins
		// one full parent width to the right, and the end of 0.0 lands at the laid-out spot. For a
		// parent 540 px wide, that starts 540 px right.
		slideFromRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideFromBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideFromTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

		// All four animations last 600 ms.
		slideFromRight.setDuration(600);
		slideFromLeft.setDuration(600);
		slideFromBottom.setDuration(600);
		slideFromTop.setDuration(600);

		// higher tension will make the view overshoot further
		slideFromRight.setInterpolator(new OvershootInterpolator(0.5f));
		slideFromLeft.setInterpolator(new OvershootInterpolator(0.5f));
		slideFromBottom.setInterpolator(new OvershootInterpolator(0.5f));
		slideFromTop.setInterpolator(new OvershootInterpolator(0.5f));

		// Each call overwrites the four fields with new objects, so every view runs its own
		// animation instance. After startAnimations the fields hold the set built for
		// rightMidImage. With the -1.0 start, the view begins one parent width left of its place,
		// passes it slightly, then settles.
		v.startAnimation(slideFromLeft);
	}

	/**
	 * Only delegates, so visibility changes in a pager do not start or stop the animations here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}
}
