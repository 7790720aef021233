/*
 * Builds two horizontal pickers from local greenDAO data: a row of chartlet images whose Type is
 * 2, and a row of DownloadFontView items, one per stored font. onCreate has to run before
 * prepareView, because addBubbleViews walks the chartlets and fonts lists it loads. Tapping an
 * image logs an analytics event, posts the chartlet id to the server and broadcasts a
 * ChartletEvent on the default EventBus. Selecting a font view comes back through onViewSelected,
 * which resets the views and broadcasts a TimeEvent carrying the font id, or 0 when the tapped
 * view was already filled.
 */
package com.selrotia.pet.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.ValueListener;
import com.selrotia.pet.customview.DownloadFontView;
import com.selrotia.pet.customview.DownloadProgress;
import com.selrotia.pet.event.ChartletEvent;
import com.selrotia.pet.event.TimeEvent;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.greendao.ChartletDao;
import com.selrotia.pet.greendao.Font;
import com.selrotia.pet.greendao.FontDao;
import com.selrotia.pet.listener.ViewListener;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BubbleFontFragment extends BaseFragment implements ViewListener {

    private static final String TAG = "BubbleFontFragment";

    private Bitmap previewBitmap;

    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;

    private LinearLayout fontContainer, bubbleContainer;
    private ValueListener listener;
    /**
     * Views in the same order as fonts, so index i here matches fonts.get(i) and the analytics
     * index used in onViewSelected.
     */
    private List<DownloadFontView> fontViews = new ArrayList<>();
    /**
     * Used as the working variable of the font loop, so after addBubbleViews it holds the last
     * view created.
     */
    private DownloadFontView selectedFontView;
    private boolean selected;
    private List<Chartlet> chartlets;
    private List<Font> fonts;
    private int selectedIndex;

    public static BubbleFontFragment newInstance() {
        return new BubbleFontFragment();
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAOs come from the same session, and the queries run on the calling thread, so both
        // lists are filled before prepareView builds the rows.
        ChartletDao chartletDao = AppController.getDaoSession(getActivity()).getChartletDao();
        FontDao fontDao = AppController.getDaoSession(getActivity()).getFontDao();
        // No ordering is applied to chartlets, so the image row follows the query's default order.
        chartlets = chartletDao.queryBuilder().where(ChartletDao.Properties.Type.eq(2)).list();
        // Fonts are listed by descending Id, so the highest id comes first.
        fonts = fontDao.queryBuilder().orderDesc(FontDao.Properties.Id).list();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        // The layout must be set before bindViews can find ll_font and ll_bubble, and
        // addBubbleViews needs both containers bound.
        setContentLayout(R.layout.fragment_bubble_font);
        bindViews();
        addBubbleViews();
    }

    @Override
    protected void bindViews() {
        fontContainer = (LinearLayout) findView(R.id.ll_font);
        bubbleContainer = (LinearLayout) findView(R.id.ll_bubble);
    }

    private void addBubbleViews() {
        // A single LayoutParams instance, sized 120 square with 20 side margins through
        // AppUtil.getConfigValue, is shared by every image.
        LayoutParams params = new LayoutParams(AppUtil.getConfigValue(120),
                AppUtil.getConfigValue(120));
        params.leftMargin = AppUtil.getConfigValue(20);
        params.rightMargin = AppUtil.getConfigValue(20);
        for (int i = 0; i < chartlets.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            bubbleContainer.addView(imageView, params);

            // Copied into a final local so each click listener captures its own image's index.
            final int position = i;

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only positions 0 to 4 log a distinct analytics event; later images still
                    // post and broadcast but log nothing.
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_1");
                            break;
                        case 1:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_2");
                            break;
                        case 2:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_3");
                            break;
                        case 3:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_4");
                            break;
                        case 4:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_5");
                            break;
                        default:
                            break;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The id becomes text by concatenating it with an empty string.
                    params.put("chartlet_id", chartlets.get(position).getId() + "");
                    AppUtil.postWithParams(getActivity(), "http://api.service.example/v2/chartletuse", params);

                    // Subscribers receive the whole Chartlet object, not just its id.
                    EventBus.getDefault().post(new ChartletEvent(chartlets.get(position)));
                }
            });

            // The picture loads asynchronously, so the view is already added and clickable before
            // it appears.
            ImageLoader.getInstance().displayImage(chartlets.get(i).getPicture(), imageView, AppController.getInstance().getPlainOptions());
        }

        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.rightMargin = AppUtil.getConfigValue(30);
        for (int i = 0; i < fonts.size(); i++) {
            // Each view is built with its font's id, and its view id is the list index, so ids run
            // from 0 to size minus 1.
            selectedFontView = new DownloadFontView(getActivity(), fonts.get(i).getId());
            selectedFontView.setId(i);
            selectedFontView.setListener(this);
            fontViews.add(selectedFontView);
            fontContainer.setGravity(Gravity.CENTER);
            selectedFontView.setLayoutParams(params2);
            fontContainer.addView(selectedFontView);
        }
    }

    /**
     * Called back by each DownloadFontView through the ViewListener set in addBubbleViews.
     */
    @Override
    public void onViewSelected(DownloadFontView view) {
        // A view already in the filled state is toggled off: TimeEvent(0) tells subscribers no
        // font is chosen, and the view returns to ready.
        if (view.getSelectStatus() == DownloadProgress.STATUS_FILLED) {
            EventBus.getDefault().post(new TimeEvent(0));
            view.markReady();
        } else {
            // Otherwise every view is reset to ready first, so only the tapped one ends up
            // waiting; the index of the matching view picks the analytics event, and only indexes
            // 0 to 3 log one.
            for (int i = 0; i < fonts.size(); i++) {
                fontViews.get(i).markReady();
                if (fontViews.get(i).getFontId() == view.getFontId()) {
                    switch (i) {
                        case 0:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_zt1");
                            break;
                        case 1:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_zt2");
                            break;
                        case 2:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_zt3");
                            break;
                        case 3:
                            MobclickAgent.onEvent(BubbleFontFragment.this.getActivity(), "pz_ty_qp_zt4");
                            break;
                        default:
                            break;
                    }
                }
            }
            // The tapped view is set to waiting after the reset loop; before it, markReady would
            // clear it again.
            view.showWaiting();
            // For example, tapping the second font, with id 7, logs the second font event and
            // posts TimeEvent(7).
            EventBus.getDefault().post(new TimeEvent(view.getFontId()));
        }
    }

}
