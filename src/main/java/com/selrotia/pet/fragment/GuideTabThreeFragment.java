/*
 * Builds the third guide page. It inflates the layout, positions a panel, a picture frame, five
 * decorative images, a text image and a skip button with params whose values pass through
 * AppUtil.getConfigValue, and makes the skip button open MainActivity. onCreateView keeps view
 * lookup ahead of layout and click binding, because both of those read the fields that initViews
 * sets. startIntroAnimation is public and nothing in this class calls it, so the owner must invoke
 * it once the view exists. It sends each decorative image through animateView, which starts a
 * slide in from the left.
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

import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.util.AppUtil;

public class GuideTabThreeFragment extends Fragment {
    private View rootView;
    private FrameLayout mainLayout;
    private FrameLayout picLayout;
    /**
     * These five decorative images are the ones startIntroAnimation animates, one animateView call
     * each.
     */
    private ImageView leftTopImage, rightTopImage, rightMidImage, midGlassImage, midNeckImage;
    private ImageView textImage;
    private ImageView jumpButton;

    /**
     * These fields are reassigned on every animateView call, so after an intro they hold the
     * animations built for the last image.
     */
    private TranslateAnimation slideInFromLeftAnim;
    private TranslateAnimation slideInFromRightAnim;
    private TranslateAnimation slideInFromTopAnim;
    private TranslateAnimation slideInFromBottomAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        rootView = inflater.inflate(R.layout.fragment_guide_tab_three, container, false);
        initViews();
        initState();
        applyLayoutParams();
        bindJumpButton();
        return rootView;
    }

    public static GuideTabThreeFragment newInstance() {
        GuideTabThreeFragment fragment = new GuideTabThreeFragment();
        return fragment;
    }

    private void initViews() {
        leftTopImage = (ImageView) rootView.findViewById(R.id.guide_page_three_left_top);
        rightMidImage = (ImageView) rootView.findViewById(R.id.guide_page_three_right_mid);
        rightTopImage = (ImageView) rootView.findViewById(R.id.guide_page_three_right_top);
        midGlassImage = (ImageView) rootView.findViewById(R.id.guide_page_three_mid_glass);
        midNeckImage = (ImageView) rootView.findViewById(R.id.guide_page_three_mid_neck);
        textImage = (ImageView) rootView.findViewById(R.id.guide_page_three_text);
        jumpButton = (ImageView) rootView.findViewById(R.id.guide_page_three_jump);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_three_main);
        picLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_three_pic);
    }

    private void initState() {
    }

    /**
     * Every design number passes through AppUtil.getConfigValue before becoming a pixel size or
     * margin. WRAP_CONTENT images keep their drawable size.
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
        // The 480-unit square picture is centered horizontally, 90 units from the top.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = AppUtil.getConfigValue(90);
        picLayout.setLayoutParams(frameParams);

        /**
         * text
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The combined flags place the text image at bottom center, lifted 120 units.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameParams.bottomMargin = AppUtil.getConfigValue(120);
        textImage.setLayoutParams(frameParams);

        /**
         * skip
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical flag the button stays at the top, 30 units from the top-right corner.
        frameParams.gravity = Gravity.RIGHT;
        frameParams.rightMargin = AppUtil.getConfigValue(30);
        frameParams.topMargin = AppUtil.getConfigValue(30);
        jumpButton.setLayoutParams(frameParams);


        /**
         * left top image
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left-top and right-top images mirror each other with 90-unit side insets. They sit
        // 123 and 107 units down respectively.
        frameParams.gravity = Gravity.LEFT;
        frameParams.topMargin = AppUtil.getConfigValue(123);
        frameParams.leftMargin = AppUtil.getConfigValue(90);
        leftTopImage.setLayoutParams(frameParams);
        /**
         * right top image
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.RIGHT;
        frameParams.topMargin = AppUtil.getConfigValue(107);
        frameParams.rightMargin = AppUtil.getConfigValue(90);
        rightTopImage.setLayoutParams(frameParams);
        /**
         * mid neck
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The neck image is centered horizontally 380 units down, below the glass image, which
        // starts at 228 units.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = AppUtil.getConfigValue(380);
        midNeckImage.setLayoutParams(frameParams);
        /**
         * right middle image
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right-middle image is 60 units from the right edge and 300 units down.
        frameParams.gravity = Gravity.RIGHT;
        frameParams.rightMargin = AppUtil.getConfigValue(60);
        frameParams.topMargin = AppUtil.getConfigValue(300);
        rightMidImage.setLayoutParams(frameParams);
        /**
         * mid glass
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = AppUtil.getConfigValue(228);
        midGlassImage.setLayoutParams(frameParams);
    }

    private void bindJumpButton() {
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
        // Each image gets its own animateView call, so every view runs a separately built
        // animation object and none is shared.
        int va = 1, vb = 1, vc = 0, vd = 1, ve = 1;

        animateView(leftTopImage, va);
        animateView(rightMidImage, vb);
        animateView(rightTopImage, vc);
        animateView(midGlassImage, vd);
        animateView(midNeckImage, ve);
    }

    /**
     * RELATIVE_TO_PARENT values are fractions of the parent's size. fromX -1.0 starts the view one
     * full parent width to the left of its place, and 0.0 ends it there. The other three variants
     * do the same from the right, top and bottom.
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

        slideInFromRightAnim.setDuration(600);
        slideInFromLeftAnim.setDuration(600);
        slideInFromBottomAnim.setDuration(600);
        slideInFromTopAnim.setDuration(600);
        // Tension 0.5 gives a slight run past the end point before the view settles, over 600 ms.
        slideInFromRightAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideInFromLeftAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideInFromBottomAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideInFromTopAnim.setInterpolator(new OvershootInterpolator(0.5f));

        // Of the four animations built above, only the slide from the left is started on the view.
        view.startAnimation(slideInFromLeftAnim);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
