/*
 * Shows the chartlet tabs of one menu as a bottom-anchored dialog. onCreate queries the stored Tag
 * rows for the menu name from the arguments and builds one title and one ExpressionInnerFragment
 * per tag. onCreateView binds the views, plays the enter animation and connects the pager to a
 * TabPagerAdapter that looks pages up by title. Selecting a page logs an analytics event and asks
 * that page to load if it still has nothing. Tapping the background, or a ChartletEvent arriving
 * on EventBus while the dialog is started, plays the exit animation, which dismisses the dialog
 * when it ends.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TabPagerAdapter;
import com.selrotia.pet.customview.CustomViewPager;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.customview.SweetView;
import com.selrotia.pet.customview.yhyBolingBoling;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class ExpressionFragment extends DialogFragment {

    private static final String TAG = "ExpressionFragment";
    CustomViewPager viewPager;
    TabPageIndicator tabIndicator;
    List<Tag> tags;
    TabPagerAdapter pagerAdapter;
    private List<String> titles;
    LoadingDialog loadingDialog;
    /**
     * Maps a tag name to its page; duplicate tag names share one entry, and the later fragment
     * replaces the earlier one.
     */
    private Map<String, Fragment> fragmentsByTitle;
    View rootView;
    private LinearLayout menuLayout;
    private SweetView sweetView;
    private RelativeLayout expressionLayout;
    private yhyBolingBoling bouncingView;
    private LinearLayout closeButton;
    private TextView menuTitle;
    private FrameLayout contentFrame;
    private int selectedIndex;
    /**
     * Besides holding the pages, a non-null list tells onCreate that this instance was already
     * created once.
     */
    private ArrayList<ExpressionInnerFragment> innerFragments;
    String menuName;
    /**
     * Decides whether onCreateView plays the sweetView show animation; it is true only on the
     * first onCreate of an instance.
     */
    private boolean firstLoad=true;

    public static ExpressionFragment newInstance(String menuName) {
        ExpressionFragment fragment = new ExpressionFragment();
        Bundle args = new Bundle();
        args.putString("tag_menu_name",menuName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fields survived from an earlier onCreate, the lists are reused, and the intro
        // animation is skipped.
        if (innerFragments==null){
            innerFragments=new ArrayList<>();
            firstLoad=true;
        }else {
            firstLoad=false;
        }
        if (titles==null){
            titles=new ArrayList<>();
        }
        // The menu name is read only once and needs arguments from newInstance; getArguments() is
        // dereferenced without a check.
        if (menuName==null){
            menuName=getArguments().getString("tag_menu_name");
        }
        if (tags==null){
            // tags whose menu name matches this menu
            tags=AppController.getDaoSession(getActivity()).getTagDao().queryBuilder().where(TagDao.Properties.Menu_name.eq((Object) menuName), new de.greenrobot.dao.query.WhereCondition[0]).list();
            // Titles are appended in query order, so titles index i, tags index i and pager
            // position i all refer to the same tag.
            for (int i=0;i<tags.size();i++){
                titles.add(tags.get(i).getName());
            }
        }
        // createFragments depends on tags having been loaded above, so this must stay after the
        // query.
        if (fragmentsByTitle==null){
            createFragments();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so onEvent fires only
        // while the dialog is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void createFragments(){
        fragmentsByTitle=new HashMap<>();
        for (int i=0;i<tags.size();i++){
            ExpressionInnerFragment fragment=ExpressionInnerFragment.newInstance(tags.get(i).getId(),false);
            // Only the first page is flagged to load while its view is prepared; the other pages
            // load on selection through refreshIfNeeded.
            if (i==0){
                fragment.setNeedsRefresh(true);
            }
            innerFragments.add(fragment);
            fragmentsByTitle.put(tags.get(i).getName(),fragment);
        }
    }
    @Override
    public
    @android.support.annotation.Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title window feature has to be requested before the dialog's content is set, so
        // this runs before anything else here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_expression, container);
        // Views must be bound before startEnterAnimation and the listeners below use them.
        bindViews();
        startEnterAnimation();
        expressionLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yhybgbk));
        // Any tap on the background layout closes the dialog through the exit animation instead of
        // dismissing it at once.
        expressionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startExitAnimation();
            }
        });
        viewPager = (CustomViewPager) rootView.findViewById(R.id.fragment_expression_viewPager);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.fragment_expression_indicator);
        // Keeps up to four pages on each side alive, so with five or fewer tags no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        // The adapter receives the title list and the title-to-fragment map that onCreate built.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragmentsByTitle);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The event id depends on both the position and the menu name; positions 4 and
                // above log nothing.
                switch (position){
                    case 0:
                        if (menuName.equals("表情")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_bq_yj");
                        }else if (menuName.equals("装饰")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_zs_ts");
                        }else if (menuName.equals("文字")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_wz_rc");
                        }
                        else if (menuName.equals("日常")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_rc_dz");
                        }
                        break;
                    case 1:
                        if (menuName.equals("表情")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_bq_zb");
                        }else if (menuName.equals("装饰")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_zs_ps");
                        }else if (menuName.equals("文字")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_wz_ka");
                        }else if (menuName.equals("日常")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_rc_jr");
                        }
                        // Position 1 also logs this fixed event after the menu-specific one,
                        // whatever the menu.
                        MobclickAgent.onEvent(getActivity(),"pz_ty_tz_bq_ld");
                        break;
                    case 2:
                        if (menuName.equals("表情")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_bq_ld");
                        }else if (menuName.equals("装饰")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_zs_dz");
                        }else if (menuName.equals("文字")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_wz_xq");
                        }else if (menuName.equals("日常")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_rc_sw");
                        }
                        break;
                    case 3:
                        if (menuName.equals("表情")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_bq_hz");
                        }else if (menuName.equals("装饰")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_zs_bk");
                        }else if (menuName.equals("文字")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_wz_jc");
                        }
                        else if (menuName.equals("日常")){
                            MobclickAgent.onEvent(getActivity(),"pz_ty_tz_rc_qt");
                        }
                        break;
                    case 4:
                        break;

                }
                // The page is found through its title; refreshIfNeeded loads only when the page
                // has not loaded yet or its list is still empty.
                ExpressionInnerFragment fragment=(ExpressionInnerFragment)fragmentsByTitle.get(titles.get(position));
                fragment.refreshIfNeeded();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The show animation plays only on the first creation of this instance, not when onCreate
        // found its fields already set.
        if (firstLoad){
            startSweetAnimation();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void startEnterAnimation(){
        // sweetView is made visible again here because startExitAnimation hides it.
        sweetView.setVisibility(View.VISIBLE);
        // One Animation object is shared by the menu, sweetView and the close button, so all three
        // move in step.
        Animation enterAnimation=AnimationUtils.loadAnimation(rootView.getContext(),R.anim.set_in);
        AlphaAnimation alpha=new AlphaAnimation(0f,1f);
        alpha.setDuration(300);
        expressionLayout.startAnimation(alpha);
        menuLayout.startAnimation(enterAnimation);
        sweetView.startAnimation(enterAnimation);
        closeButton.startAnimation(enterAnimation);
        Animation bouncingAnimation= AnimationUtils.loadAnimation(rootView.getContext(),R.anim.up_and_down);
        bouncingView.startAnimation(bouncingAnimation);
    }
    private void bindViews(){
        expressionLayout=(RelativeLayout) rootView.findViewById(R.id.rel_expresstion);
        menuLayout=(LinearLayout) rootView.findViewById(R.id.yhy_dialog_rv_menu);
        sweetView=(SweetView) rootView.findViewById(R.id.id_yhyh_sv);
        bouncingView=(yhyBolingBoling)rootView.findViewById(R.id.yhy_put_down);
        closeButton=(LinearLayout)rootView.findViewById(R.id.yhy_close_button);
        menuTitle=(TextView)rootView.findViewById(R.id.yhy_dialog_fragment_menu_tv);
        menuTitle.setTextSize(AppUtil.getConfigValue(16));
    }
    private void startSweetAnimation(){
        sweetView.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set in onResume because the dialog window exists by then: the width
        // comes from AppUtil.getConfigValue(750), and the height is the screen height from the app
        // settings.
        getDialog().getWindow().setLayout(AppUtil.getConfigValue(750), (int) AppController.getInstance().getAppSettings().getScreenHeight());
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Bottom gravity makes the dialog rise from the screen's lower edge.
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * ExpressionInnerFragment posts this event when a chartlet is tapped, so choosing one closes
     * the dialog.
     */
    public void onEvent(ChartletEvent event){
        startExitAnimation();
    }
    public void startExitAnimation() {
        // The background colour is switched before the animations start, and sweetView is hidden
        // at once rather than animated.
        expressionLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yhybg));
        Animation exitAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.set_out);
        expressionLayout.startAnimation(exitAnimation);
        sweetView.setVisibility(View.GONE);
        menuLayout.startAnimation(exitAnimation);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(300);
        // A view runs one animation at a time, so this fade replaces set_out on expressionLayout,
        // while menuLayout keeps running set_out.
        expressionLayout.startAnimation(alpha);
        // The listener is attached after the starts; this still takes effect because the
        // animations begin only on the next drawing pass.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed only once set_out ends on menuLayout, so the exit
                // animation is seen in full.
                ExpressionFragment.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
