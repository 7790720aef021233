/*
 * Builds the first guide page. It inflates the layout, places four decorative images, a text image
 * and a skip button with params whose values pass through AppUtil.getConfigValue, and plays an
 * intro slide when the application controller reports its active flag. onCreateView runs lookup,
 * layout and interaction setup in that order, because setupInteractions may animate the images
 * that initViews found. The skip button opens MainActivity with a fade-in and a scale transition.
 * animateView builds four slide animations with the default overshoot and runs one of them, chosen
 * at random.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.util.AppUtil;

import java.util.Random;

public class GuideTabOneFragment extends Fragment {
    private View rootView;
    private FrameLayout mainLayout, picLayout;
    private ImageView leftTopImage, leftBottomImage, rightTopImage, rightMidImage;
    private ImageView textImage;
    private ImageView jumpButton;

    /**
     * These fields are reassigned by startIntroAnimation and animateView, so they keep only the
     * latest instances.
     */
    private TranslateAnimation slideInFromLeftAnim;
    private TranslateAnimation slideInFromRightAnim;
    private TranslateAnimation slideInFromTopAnim;
    private TranslateAnimation slideInFromBottomAnim;

    private boolean hasPlayedIntro = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the returned view to container.
        rootView = inflater.inflate(R.layout.fragment_guide_tab_one, container, false);
        initViews();
        initState();
        applyLayoutParams();
        setupInteractions();
        return rootView;
    }

    public static GuideTabOneFragment newInstance() {
        GuideTabOneFragment fragment = new GuideTabOneFragment();
        return fragment;
    }

    private void initViews() {
        leftTopImage = (ImageView) rootView.findViewById(R.id.guide_page_one_anim_left_top);
        leftBottomImage = (ImageView) rootView.findViewById(R.id.guide_page_one_anim_left_botm);
        rightTopImage = (ImageView) rootView.findViewById(R.id.guide_page_one_anim_right_top);
        rightMidImage = (ImageView) rootView.findViewById(R.id.guide_page_one_anim_right_mid);
        textImage = (ImageView) rootView.findViewById(R.id.guide_page_one_text);
        jumpButton = (ImageView) rootView.findViewById(R.id.guide_page_one_jump);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_one_main);
        picLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_one_pic);
    }

    private void initState() {
    }

    /**
     * Design numbers become pixel sizes and margins through AppUtil.getConfigValue. The left
     * images set no gravity, so FrameLayout places them from the top-left corner, offset by their
     * margins.
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams frameParams;

        /**
         * main
         */
        frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(540),
                AppUtil.getConfigValue(800));
        // Centers the 540 by 800 design-unit panel in its parent.
        frameParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(frameParams);

        /**
         * picture
         */
        frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(480),
                AppUtil.getConfigValue(480));
        // The 480-unit square picture is centered horizontally, 90 units below the top.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = AppUtil.getConfigValue(90);
        picLayout.setLayoutParams(frameParams);

        /**
         * left top image
         */
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left-top image is 50 units in and 200 units down. The left-bottom image below sits
        // 30 units in and 400 units down.
        frameParams.leftMargin = AppUtil.getConfigValue(50);
        frameParams.topMargin = AppUtil.getConfigValue(200);
        leftTopImage.setLayoutParams(frameParams);

        /**
         * left bottom image
         */
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.leftMargin = AppUtil.getConfigValue(30);
        frameParams.topMargin = AppUtil.getConfigValue(400);
        leftBottomImage.setLayoutParams(frameParams);

        /**
         * right top image
         */
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right-top image hangs from the right edge, inset 50 units and 120 units down.
        frameParams.gravity = Gravity.RIGHT;
        frameParams.topMargin = AppUtil.getConfigValue(120);
        frameParams.rightMargin = AppUtil.getConfigValue(50);
        rightTopImage.setLayoutParams(frameParams);

        /**
         * right middle image
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The vertical-center flag positions this image, so it needs no top margin; only the
        // 50-unit right inset applies.
        frameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        frameParams.rightMargin = AppUtil.getConfigValue(50);
        rightMidImage.setLayoutParams(frameParams);

        /**
         * text
         */
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The combined flags pin the text image to bottom center, 120 units up from the edge.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameParams.bottomMargin = AppUtil.getConfigValue(120);
        textImage.setLayoutParams(frameParams);

        /**
         * skip
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical flag the button stays at the top, 30 units in from the top-right
        // corner.
        frameParams.gravity = Gravity.RIGHT;
        frameParams.rightMargin = AppUtil.getConfigValue(30);
        frameParams.topMargin = AppUtil.getConfigValue(30);
        jumpButton.setLayoutParams(frameParams);
    }

    private void setupInteractions() {
        // The intro plays only when the controller's active flag is set, and the flag is cleared
        // straight afterward. A later view creation therefore skips the intro unless something
        // sets the flag again.
        if(AppController.getInstance().isActive()){
            startIntroAnimation();
            AppController.getInstance().clearActive();
        }

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Called right after startActivity, so MainActivity fades in while this screen
                // plays activity_scale_anim.
                getActivity().overridePendingTransition(android.R.anim.fade_in,
                        R.anim.activity_scale_anim);
            }
        });
    }

    public void startIntroAnimation(){
        // One animation object is shared by all four images, so they move in step. Each waits 200
        // ms, then slides in from one parent width to the left over 600 ms, with a small overshoot
        // at tension 0.5.
        slideInFromLeftAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideInFromLeftAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideInFromLeftAnim.setStartOffset(200);
        slideInFromLeftAnim.setDuration(600);
        leftTopImage.startAnimation(slideInFromLeftAnim);
        leftBottomImage.startAnimation(slideInFromLeftAnim);
        rightTopImage.startAnimation(slideInFromLeftAnim);
        rightMidImage.startAnimation(slideInFromLeftAnim);

    }

    /**
     * Starts a slide-in on the given view from one of four sides. These animations use
     * OvershootInterpolator's default tension of 2.0, which bounces further past the end point
     * than the 0.5 used in startIntroAnimation.
     */
    protected void animateView(View view, int direction) {
        slideInFromRightAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        slideInFromLeftAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        slideInFromBottomAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        slideInFromTopAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        slideInFromRightAnim.setInterpolator(new OvershootInterpolator());
        slideInFromLeftAnim.setInterpolator(new OvershootInterpolator());
        slideInFromBottomAnim.setInterpolator(new OvershootInterpolator());
        slideInFromTopAnim.setInterpolator(new OvershootInterpolator());

        slideInFromRightAnim.setDuration(600);
        slideInFromLeftAnim.setDuration(600);
        slideInFromBottomAnim.setDuration(600);
        slideInFromTopAnim.setDuration(600);

        // Pick a random slide-in direction
        Random random = new Random();
        // nextInt(4) returns 0 to 3, one value per case. For example, 2 starts the view one parent
        // height below its place and moves it up.
        int int_random = random.nextInt(4);
        switch (int_random) {
            case 0:
                view.startAnimation(slideInFromRightAnim);
                break;
            case 1:
                view.startAnimation(slideInFromLeftAnim);
                break;
            case 2:
                view.startAnimation(slideInFromBottomAnim);
                break;
            case 3:
                view.startAnimation(slideInFromTopAnim);
                break;
            default:
                break;
        }
    }
}
