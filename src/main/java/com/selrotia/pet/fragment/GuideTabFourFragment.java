/*
 * Builds the fourth guide page. It inflates the layout, sizes and places each piece with
 * FrameLayout or LinearLayout params whose values pass through AppUtil.getConfigValue, and makes
 * the skip button open MainActivity. onCreateView looks up the views before laying them out and
 * binding the click, because those later steps dereference the fields that initViews fills.
 * startEntranceAnimations is public and nothing in this class calls it, so an owner must trigger
 * it after the view exists. Each animateView call builds four slide animations and runs the left
 * one on the given view.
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
import android.widget.LinearLayout;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.util.AppUtil;

public class GuideTabFourFragment extends Fragment {
    private View rootView;
    private FrameLayout mainLayout;
    private FrameLayout picLayout;
    /**
     * The bell, dog, cat and duck icons receive LinearLayout params in applyLayoutParams, so the
     * layout must give them a LinearLayout parent.
     */
    private ImageView rightTopImage, catIcon, duckIcon, dogIcon, bellIcon;
    private LinearLayout midLayout;
    private ImageView textImage;
    private ImageView jumpButton;

    /**
     * These four fields are reassigned on every animateView call, so they only hold the most
     * recent instances.
     */
    private TranslateAnimation slideInFromLeftAnim;
    private TranslateAnimation slideInFromRightAnim;
    private TranslateAnimation slideInFromTopAnim;
    private TranslateAnimation slideInFromBottomAnim;

    public static GuideTabFourFragment newInstance() {
        GuideTabFourFragment fragment = new GuideTabFourFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_guide_tab_four, container, false);
        initViews();
        initState();
        applyLayoutParams();
        bindJumpButton();
        return rootView;
    }

    private void initViews() {
        rightTopImage = (ImageView) rootView.findViewById(R.id.guide_page_four_right_top);
        midLayout = (LinearLayout) rootView.findViewById(R.id.guide_page_four_mid);
        textImage = (ImageView) rootView.findViewById(R.id.guide_page_four_text);
        jumpButton = (ImageView) rootView.findViewById(R.id.guide_page_four_jump);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_four_main);
        picLayout = (FrameLayout) rootView.findViewById(R.id.guide_page_four_pic);
        bellIcon = (ImageView) rootView.findViewById(R.id.guide_icon_bell);
        dogIcon = (ImageView) rootView.findViewById(R.id.guide_icon_dog);
        catIcon = (ImageView) rootView.findViewById(R.id.guide_icon_cat);
        duckIcon = (ImageView) rootView.findViewById(R.id.guide_icon_duck);
    }

    private void initState() {
    }

    /**
     * Every design number goes through AppUtil.getConfigValue before it is used as a pixel size or
     * margin. WRAP_CONTENT entries keep each image at its own drawable size.
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams frameParams;
        LinearLayout.LayoutParams linearParams;

        /**
         * main
         */
        frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(540),
                AppUtil.getConfigValue(800));
        // Centers the 540 by 800 design-unit panel within its parent.
        frameParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(frameParams);

        /**
         * picture
         */
        frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(480),
                AppUtil.getConfigValue(480));
        // The 480-unit square picture is centered horizontally and pushed 90 units down from the
        // top.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = AppUtil.getConfigValue(90);
        picLayout.setLayoutParams(frameParams);

        /**
         * text
         */
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The combined flags pin the text image to bottom center, and the margin lifts it 120
        // units.
        frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameParams.bottomMargin = AppUtil.getConfigValue(120);
        textImage.setLayoutParams(frameParams);

        /**
         * skip
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical flag, FrameLayout keeps the button at the top, so it sits in the
        // top-right corner, inset 30 units on both sides.
        frameParams.gravity = Gravity.RIGHT;
        frameParams.rightMargin = AppUtil.getConfigValue(30);
        frameParams.topMargin = AppUtil.getConfigValue(30);
        jumpButton.setLayoutParams(frameParams);

        /**
         * right top image
         */
        frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.RIGHT;
        // The right-top image sits 75 units from the right edge and 100 units down, inside the
        // skip button's corner.
        frameParams.rightMargin = AppUtil.getConfigValue(75);
        frameParams.topMargin = AppUtil.getConfigValue(100);
        rightTopImage.setLayoutParams(frameParams);

        /**
         * middle icon row
         */
        frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(300)
                ,ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        // This row is 300 units wide and starts 440 units from the top. Its icons are spaced by
        // their own right margins.
        frameParams.topMargin = AppUtil.getConfigValue(440);
        midLayout.setLayoutParams(frameParams);

        /**
         * bell icon
         */
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bell, dog and cat icons each get a 10-unit right margin. The duck icon's params
        // leave the right margin at zero.
        linearParams.rightMargin = AppUtil.getConfigValue(10);
        bellIcon.setLayoutParams(linearParams);
        /**
         * dog icon
         */
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.rightMargin = AppUtil.getConfigValue(10);
        dogIcon.setLayoutParams(linearParams);
        /**
         * cat icon
         */
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.rightMargin = AppUtil.getConfigValue(10);
        catIcon.setLayoutParams(linearParams);
        /**
         * duck icon
         */
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        duckIcon.setLayoutParams(linearParams);
    }

    private void bindJumpButton() {
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Called right after startActivity so the new activity fades in while this screen
                // plays activity_scale_anim.
                getActivity().overridePendingTransition(android.R.anim.fade_in,
                        R.anim.activity_scale_anim);
            }
        });
    }

    public void startEntranceAnimations(){
        // Only rightTopImage and midLayout are animated; the other pieces simply appear in place.
        final int va = 0;
        animateView(rightTopImage, va);
        animateView(midLayout, va + 1);
    }

    /**
     * RELATIVE_TO_PARENT values are fractions of the parent's size. fromX 1.0 starts the view one
     * full parent width to the right, and 0.0 ends it at its laid-out position. The top and bottom
     * variants do the same on the Y axis with -1.0 and 1.0.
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
        // Tension 0.5 makes the view run slightly past its end point and then settle back, over
        // the 600 ms duration.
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
