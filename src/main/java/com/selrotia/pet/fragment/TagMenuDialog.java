/*
 * Bottom-anchored dialog for one chartlet series. onCreate looks up the series tag in the local
 * database; onCreateView shows the tag's name, intro, image and use count and fetches the series'
 * chartlets from the server into a four-column staggered grid. Tapping a locked chartlet opens
 * LockChartletDialog; tapping an unlocked one reports the use, posts a ChartletEvent and closes
 * the dialog with an exit animation. While started, the dialog is registered on EventBus, so a
 * UrlEvent unlocks every listed chartlet and closes it, and a ChartletEvent closes it when it is
 * not visible.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.ChartletAdapter;
import com.selrotia.pet.customview.SweetView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.customview.yhyBolingBoling;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.event.UrlEvent;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示某个贴图系列及其贴图列表的对话框
 */
public class TagMenuDialog extends DialogFragment implements View.OnClickListener {

    private View contentView;
    private int columnCount;
    private long tagId;
    /**
     * Series type from the arguments, handed to ChartletAdapter.
     */
    private int chartletType;
    private Tag tag;
    private ChartletAdapter chartletAdapter;
    private RecyclerView menuRecycler;
    private Gson gson = new Gson();
    /**
     * The grid's backing list, shared with ChartletAdapter and filled by loadChartlets, so any
     * change to it needs a notify call on the adapter.
     */
    private ArrayList<Chartlet> chartlets = new ArrayList<Chartlet>();
    private yhyBolingBoling putDownView;
    private ImageView tagImage;
    private TextView titleText;
    private TextView introText;
    private TextView useNumText;
    private TextView detailText;
    private RelativeLayout backgroundLayout;
    private RelativeLayout menuLayout;
    private LinearLayout closeButton;
    private SweetView sweetView;
    private String label;
    private static final String TYPE_SERISE_KEY = "Type_serise";
    private String defaultSlogan = "萌宝记-随时记录、分享你和爱宠的每个精彩瞬间";
    private LockChartletDialog lockDialog;
    private String unusedText;

    /**
     * Stores the tag id and series type under the same keys that onCreate reads back.
     */
    public static TagMenuDialog newInstance(long tagId, int type) {
        TagMenuDialog tagMenuDialog = new TagMenuDialog();
        Bundle args = new Bundle();
        args.putLong("tag_id", tagId);
        args.putInt(TYPE_SERISE_KEY,type);
        tagMenuDialog.setArguments(args);
        return tagMenuDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagId = getArguments().getLong("tag_id");
        chartletType = getArguments().getInt(TYPE_SERISE_KEY);
        // Matches on both the id and a fixed menu name, so an id belonging to a tag from another
        // menu finds nothing.
        List<Tag> tags = AppController.getDaoSession(getActivity()).getTagDao().queryBuilder().where(TagDao.Properties.Id.eq(tagId), TagDao.Properties.Menu_name.eq("系列")).list();
        if (tags != null && tags.size() > 0) {
            tag = tags.get(0);
        }
        // With no tag, a toast is shown and the dialog is dismissed; bindTagInfo also returns
        // early on a null tag.
        if (tag == null) {
            ToastUtil.show(getActivity(), "未找到相关信息");
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//如果不设置这个，默认还会有个标题
        // bindViews, bindTagInfo and initData below all read contentView, so it must be inflated
        // first.
        contentView = inflater.inflate(R.layout.yhy_dialog_fragment_dialog_menu, container);

        //绑定视图
        bindViews();

        //绑定Tag基本信息
        bindTagInfo();

        //初始化次级菜单列表数据
        initData();

        tagImage.setOnClickListener(this);
        backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yhybgbk));
        backgroundLayout.setOnClickListener(this);
        menuRecycler.setItemAnimator(new DefaultItemAnimator());
        menuRecycler.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL));
        // The adapter holds the same chartlets list; onData uses this field, so it must be set by
        // the time the response is delivered, even though initData is called earlier in this
        // method.
        chartletAdapter = new ChartletAdapter(contentView.getContext(), chartlets,chartletType);

        menuRecycler.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //如果被锁了，需要解锁
                if (chartlets.get(position).getIs_lock()!=null&&chartlets.get(position).getIs_lock()==1){
                    String url = chartlets.get(position).getPicture();
                    lockDialog =LockChartletDialog.newInstance(url,tag.getName(),tagId,chartlets.get(position).getIs_lock(),chartlets.get(position).getId());
                    lockDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                    lockDialog.show(getChildFragmentManager(),"lock");

                }else{
                    //用接口上传统计
                    HashMap<String, String> paraHashMap = new HashMap<String, String>();
                    paraHashMap.put("chartlet_id", "" + chartlets.get(position).getId());
                    paraHashMap.put("chartlet_tag_id", "" + tagId);
                    // Reports the chosen chartlet id and series id to the usage endpoint before
                    // the selection is announced.
                    AppUtil.postWithParams(getActivity(), "http://api.app.example/v2/chartletuse", paraHashMap);
                    // 通知贴图已选中
                    de.greenrobot.event.EventBus.getDefault().post(new ChartletEvent(chartlets.get(position)));

                    // This dialog also receives the ChartletEvent, but its handler acts only when
                    // the dialog is not visible, so the close here comes from this call.
                    dismissWithAnimation();
                }
            }
        }));


        Animation set_in = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.set_in);
        // The menu, sweet view and close button share one entry animation, so they play in step.
        menuLayout.startAnimation(set_in);
        sweetView.startAnimation(set_in);
        closeButton.startAnimation(set_in);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        // The backdrop fades in over 400 ms while the panels slide in.
        backgroundLayout.startAnimation(alphaAnimation);
        Animation up_and_down = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.up_and_down);
        putDownView.startAnimation(up_and_down);
        Animation zoon_in = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.zoom_in);
        zoon_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        menuRecycler.startLayoutAnimation();
        menuRecycler.setAdapter(chartletAdapter);

        // Starts the sweet view's own show effect once the other views are animating.
        playSweetView();

        return contentView;
    }

    private void initData() {
        loadChartlets();
    }

    public void loadChartlets() {
        // Requests the series' chartlets by tag id; only onData acts, so a network error or
        // failure leaves the grid empty with no message.
        AppUtil.sendSimpleWithRequest(contentView.getContext(), "http://api.app.example/v2/chartletlist", "chartlet_tag_id", "" + tagId, new AppUtil.DataListener() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onData(JSONObject result) {
                try {
                    JSONArray list = result.getJSONArray("chartlet_list");

                    for (int i = 0; i < list.length(); i++) {
                        Chartlet chartlet = gson.fromJson(list.get(i).toString(), Chartlet.class);
                        //chartletList里需要设置Chartlet的类型
                        chartlet.setType(1);
                        // Each parsed chartlet is marked as type 1 and appended in server order.
                        chartlets.add(chartlet);
                    }
                    // Notifies from position 0: the list is empty on first load, so the appended
                    // rows are exactly positions 0 to n−1; for example, 12 results notify rows 0
                    // to 11.
                    chartletAdapter.notifyItemRangeInserted(0, list.length());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }


    private void startBlinking(View target) {
        if (target!=null){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(600);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            target.startAnimation(alphaAnimation);
        }

    }


    /**
     * Fills the header from the tag and starts the image's scale animation; returns early when
     * onCreate found no tag.
     */
    private void bindTagInfo() {
        if (tag == null) {
            return;
        }
        titleText.setText(tag.getName());
        introText.setText(tag.getIntro());
        ImageLoader.getInstance().displayImage(tag.getPicture(), tagImage);
        // 缩放动画
        Animation seris_title_scale = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.seris_title_scale);
        tagImage.startAnimation(seris_title_scale);
        useNumText.setText(tag.getUse_num() + "人");
        RelativeLayout.LayoutParams contentPL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentPL.addRule(RelativeLayout.ABOVE, R.id.yhy_dialog_rv_menu);
        contentPL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailText.setTextSize(AppUtil.getConfigValue(16));
    }

    public void playSweetView()
    {
        sweetView.show();
    }

    private void bindViews() {
        menuRecycler = (RecyclerView) contentView.findViewById(R.id.yhy_id_dialog_fragment_menu_recyclerview);
        backgroundLayout = (RelativeLayout) contentView.findViewById(R.id.yhy_dialog_fragment_menu_rl);
        sweetView = (SweetView) contentView.findViewById(R.id.id_yhyh_sv);
        menuLayout = (RelativeLayout)contentView.findViewById(R.id.yhy_dialog_rv_menu);
        closeButton = (LinearLayout)contentView.findViewById(R.id.yhy_close_button);
        putDownView = (yhyBolingBoling) contentView.findViewById(R.id.yhy_put_down);
        tagImage = (ImageView) contentView.findViewById(R.id.id_test_button);
        titleText = (TextView) contentView.findViewById(R.id.yhy_dialog_fragment_menu_tv_tiele);
        introText = (TextView) contentView.findViewById(R.id.yhy_dialog_fragment_menu_tv_tiele_intro);
        useNumText = (TextView) contentView.findViewById(R.id.yhy_dialog_fragment_menu_title_use_nun);
        detailText = (TextView) contentView.findViewById(R.id.yhy_dialog_fragment_menu_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is the configured 750 design value and the height is the full screen height;
        // the window is pinned to the bottom.
        getDialog().getWindow().setLayout(AppUtil.getConfigValue(750),(int)AppController.getInstance().getAppSettings().getScreenHeight());
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = AppUtil.getConfigValue(750);
        getDialog().getWindow().setAttributes(params);
    }


    public interface OnTextChosenListener {
        public void onTextChosen(String text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yhy_dialog_fragment_menu_rl:
                //如果被点击就隐藏掉
                dismissWithAnimation();
                break;
        }
    }

    private void dismissWithAnimation() {
        // Switches the backdrop to another colour resource before the exit animations start.
        backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yhybg));
        Animation set_in = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.set_out);
        backgroundLayout.startAnimation(set_in);
        menuLayout.startAnimation(set_in);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(300);
        backgroundLayout.startAnimation(alphaAnimation);
        sweetView.startAnimation(set_in);
        closeButton.startAnimation(set_in);
        // The listener is attached before the animation's first frame, and dismiss runs only when
        // set_out ends, so the views finish their exit before the dialog goes.
        set_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the dialog is stopped
        // do not reach it.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Marks every listed chartlet unlocked, not just one, refreshes the whole grid, then closes.
     */
    public void onEvent(UrlEvent event) {
        //遍历所有的贴图，锁状态都置为0，然后关闭
        for(int i=0;i<chartlets.size();i++){
            chartlets.get(i).setIs_lock(0);
        }
        chartletAdapter.notifyDataSetChanged();
        dismissWithAnimation();
    }

    /**
     * Closes the dialog only when a chartlet is chosen while the dialog is not visible.
     */
    public void onEvent(ChartletEvent event) {
        if (this!=null){
            if (!isVisible()){
                //对话框已不可见
                dismissWithAnimation();
            }
        }
    }
}
