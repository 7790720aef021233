/*
 * Opens a menu dialog whose camera, picture and video buttons fan out from a middle button as soon
 * as the view is created. Tapping camera, picture or video posts SwitchEvent, VisibilityEvent or
 * EnabledEvent with true on the default EventBus. Tapping the background or the middle button runs
 * hideMenu. That disables every click target, animates the buttons away and dismisses the dialog
 * after a delay through a Handler.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.event.EnabledEvent;
import com.selrotia.pet.event.SwitchEvent;
import com.selrotia.pet.event.VisibilityEvent;
import com.selrotia.pet.util.AppUtil;

public class MenuDialogFragment extends DialogFragment implements View.OnClickListener
{
	private View rootView;
	private FrameLayout mainLayout;
	private ImageView middleSelectButton;
	private ImageView cameraButton;
	private ImageView picButton;
	private ImageView videoButton;

	/**
	 * These offsets are config units passed to AppUtil.getConfigValue. On open, the picture button
	 * moves 170 straight up. The camera button goes 130 left and 90 up, and the video button 130
	 * right and 90 up.
	 */
	private final int picOffsetY = 170;
	private final int sideOffsetY = 90;
	private final int sideOffsetX = 130;

	public static MenuDialogFragment newInstance()
	{
		MenuDialogFragment fragment = new MenuDialogFragment();
		return fragment;
	}

	@Override
	public
	@Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the dialog fragment attaches the returned view itself.
		rootView = inflater.inflate(R.layout.dialog_fragment_menu, container, false);
		initViews();
		initData();
		prepareData();
		setListeners();

		// The fan-out starts during view creation, with no tap needed.
		showMenu();
		return rootView;
	}

	private void initViews()
	{
		mainLayout = (FrameLayout) rootView.findViewById(R.id.menu_fm_main);
		middleSelectButton = (ImageView) rootView.findViewById(R.id.menu_iv_middle_select);
		cameraButton = (ImageView) rootView.findViewById(R.id.menu_iv_camera);
		picButton = (ImageView) rootView.findViewById(R.id.menu_iv_pic);
		videoButton = (ImageView) rootView.findViewById(R.id.menu_iv_video);
	}

	private void initData()
	{
	}

	private void prepareData()
	{

	}

	private void setListeners()
	{
		mainLayout.setOnClickListener(this);
		middleSelectButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		picButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.menu_fm_main:
			{
				hideMenu();
				break;
			}
			case R.id.menu_iv_middle_select:
			{
				hideMenu();
				break;
			}
			case R.id.menu_iv_camera:
			{
				// Each event goes through the same EventBus.getDefault() call; camera and picture leave
				// the menu open, and only video dismisses it.
				de.greenrobot.event.EventBus.getDefault().post(new SwitchEvent(true));
				break;
			}
			case R.id.menu_iv_pic:
			{
				de.greenrobot.event.EventBus.getDefault().post(new VisibilityEvent(true));
				break;
			}
			case R.id.menu_iv_video:
			{
				de.greenrobot.event.EventBus.getDefault().post(new EnabledEvent(true));
				dismiss();
				break;
			}
		}
	}

	private void showMenu()
	{
		com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
		// Each ObjectAnimator gets a single value, so it animates from the property's current
		// translation to that value. The offsets are relative to each button's laid-out position.
		animatorSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(picButton, "translationY", new float[]{-AppUtil.getConfigValue(picOffsetY)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(cameraButton, "translationX", new float[]{-AppUtil.getConfigValue(sideOffsetX)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(cameraButton, "translationY", new float[]{-AppUtil.getConfigValue(sideOffsetY)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(videoButton, "translationX", new float[]{AppUtil.getConfigValue(sideOffsetX)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(videoButton, "translationY", new float[]{-AppUtil.getConfigValue(sideOffsetY)}));
		// The default OvershootInterpolator lets the buttons pass their targets and spring back
		// over 400 ms.
		animatorSet.setInterpolator(new OvershootInterpolator());
		animatorSet.setDuration(400);
		animatorSet.start();
	}

	private void hideMenu()
	{
		// Clicks are disabled first so a second tap during the exit animation cannot run hideMenu
		// again or post an event.
		mainLayout.setClickable(false);
		middleSelectButton.setClickable(false);
		cameraButton.setClickable(false);
		picButton.setClickable(false);
		videoButton.setClickable(false);

		com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
		// The targets are the open offsets mirrored, not zero. The picture button ends 170 below
		// its layout spot. The camera button's X goes from -130 to +65 (130 / 2 in integer
		// division), and the video button's X from +130 to -65, so the side buttons cross over.
		animatorSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(picButton, "translationY", new float[]{AppUtil.getConfigValue(picOffsetY)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(cameraButton, "translationX", new float[]{AppUtil.getConfigValue(sideOffsetX / 2)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(cameraButton, "translationY", new float[]{AppUtil.getConfigValue(sideOffsetY)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(videoButton, "translationX", new float[]{-AppUtil.getConfigValue(sideOffsetX / 2)}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(videoButton, "translationY", new float[]{AppUtil.getConfigValue(sideOffsetY)}));
		animatorSet.setDuration(600);
		animatorSet.start();

		// The delayed dismiss fires at 400 ms, while the exit animation is set to 600 ms, so the
		// dialog closes before the animation's end. The Handler is created in onClick on the main
		// thread and posts back to it.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				dismiss();
			}
		}, 400);
	}
}
