/*
 * Shows one topic slide as a banner image over a row of round avatars for the slide's top list.
 * The slide comes in through newInstance's arguments and is saved with the pick id in
 * onSaveInstanceState, so a recreated fragment restores both from saved state rather than from the
 * arguments. Tapping the banner logs an analytics event for slide positions 0 to 2 and opens the
 * topic screen with the pick id. Tapping an avatar opens that user's profile. Images load through
 * the shared image loader and replace the view content only when loading completes.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.TopicNewActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.model.TopicSlide;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

public class TabTopicHeaderFragment extends Fragment {
	private static final String KEY_TOPIC_SLIDE = "topic_slide";

	private TopicSlide slide;
	private int picId;


	public static TabTopicHeaderFragment newInstance(TopicSlide Slide) {
		TabTopicHeaderFragment fragment = new TabTopicHeaderFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_TOPIC_SLIDE, Slide);
		fragment.setArguments(args);
		return fragment;
	}

	public TabTopicHeaderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments, and both paths expect a slide to be
		// present.
		if (getArguments() != null) {
			DebugLog.log("TabTopicHeaderFragment oncreate "+savedInstanceState);
			if( savedInstanceState!=null){
				slide = savedInstanceState.getParcelable(KEY_TOPIC_SLIDE);
				picId = savedInstanceState.getInt("id");
			} else {
				slide = getArguments().getParcelable(KEY_TOPIC_SLIDE);
				picId = slide.getPick_id();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_TOPIC_SLIDE,slide);
		outState.putInt("id",picId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_topic_header_view, null);
		final ImageView topicPic = (ImageView) rootView.findViewById(R.id.topic_pic);
		topicPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Positions other than 0 to 2 log nothing but still open the topic screen.
                switch (slide.getPosition()) {
                    case 0:
                        MobclickAgent.onEvent(getActivity(), "fx_tgt1");
                        break;
                    case 1:
                        MobclickAgent.onEvent(getActivity(), "fx_tgt2");
                        break;
                    case 2:
                        MobclickAgent.onEvent(getActivity(), "fx_tgt3");
                        break;
                }
                Intent intent3 = new Intent(getActivity(), TopicNewActivity.class);
                intent3.putExtra("id", picId);
                startActivity(intent3);
            }
		});
		// The banner is decoded at the config-scaled 720 by 208 size. A failed or cancelled load
		// leaves the ImageView unchanged.
		ImageSize imageSize = new ImageSize(AppUtil.getConfigValue(720), AppUtil.getConfigValue(208));

		ImageLoader.getInstance().loadImage(slide.getPicture(), imageSize, AppController.getInstance().getBgOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				topicPic.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_topic_avatar);
		// Each top-list entry gets a 64-unit avatar with 10-unit side margins and a white 1 dp
		// border, showing a placeholder until its picture arrives. The user id is copied into a
		// final local on each pass so each click listener keeps its own id.
		for (int i = 0; i < slide.getTop_list().size(); i++) {

			CircleImageView avatar = new CircleImageView(getActivity());
			LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(64), AppUtil.getConfigValue(64));
			avatarParams.leftMargin = AppUtil.getConfigValue(10);
			avatarParams.rightMargin = AppUtil.getConfigValue(10);
			avatar.setBorderColor(Color.WHITE);
			avatar.setBorderWidth(AppUtil.dipToPx(getResources(), 1));
			avatar.setLayoutParams(avatarParams);
			avatar.setImageResource(R.drawable.default_recommend_like_avatar);
			final String id = slide.getTop_list().get(i).getId();
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.goToUserInfo(getActivity(), id);
				}
			});
			loadAvatar(avatar, slide.getTop_list().get(i).getAvatar());

			layout.addView(avatar);
		}
		return rootView;
	}

	/**
	 * Loads one avatar at 64 by 64 with the default options and swaps out the placeholder only on
	 * success.
	 */
	private void loadAvatar(final CircleImageView avatar, String s) {

		ImageSize imageSize = new ImageSize(AppUtil.getConfigValue(64), AppUtil.getConfigValue(64));
		ImageLoader.getInstance().loadImage(s, imageSize, AppController.getInstance().getDefaultOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				avatar.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

}
