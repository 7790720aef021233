/*
 * Binds each Graffito to a row of five SingleTouchView stamp slots. Each chartlet fills the slot
 * with the same index: the slot is made visible, given a random slide-in plus fade, bound through
 * ChartletUtils, made non-editable and filled with an image fetched through Universal Image Loader
 * at a screen-wide square size. The loadedUrls builder is emptied at the start of each bind and
 * lists the pictures already requested for that row, so a repeated picture is requested under a
 * distinct URI. Slots past the chartlet count are hidden. Outside preview mode, tapping a row
 * opens PetDetailActivity with the adapter's single graffitoId.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.customview.SingleTouchView;
import com.selrotia.pet.greendao.ChartletData;
import com.selrotia.pet.model.Graffito;
import com.selrotia.pet.util.ChartletUtils;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.Random;

public class GraffitoShowAdapter extends RecyclerView.Adapter<GraffitoShowAdapter.GraffitoViewHolder> {
    private static final int MAX_ITEMS = 100;
    private final Context context;
    protected ArrayList<Graffito> graffitos;
    int graffitoId;
    private TranslateAnimation slideFromRight;
    private TranslateAnimation slideFromLeft;
    private TranslateAnimation slideFromBottom;
    private TranslateAnimation slideFromTop;
    int screenWidth;
    AlphaAnimation fadeAnimation;
    /**
     * Comma-separated picture URLs requested during the current bind only. It is shared by all
     * rows because onBindViewHolder resets it each time.
     */
    StringBuilder loadedUrls;
    /**
     * Target decode size for every stamp image: a square as wide as the screen.
     */
    com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
    /**
     * Overwritten on every bind, so it refers to the parent of the most recently bound row.
     */
    FrameLayout graffitoParent;
    /**
     * Set by animateItem to the slot index it animated last.
     */
    private int animatedPosition = -1;
    /**
     * When true, rows get no click listener.
     */
    boolean previewMode = false;
    long lastClickTime = 0;
    String tag;

    /**
     * The three overloads share the same setup. previewMode stays false unless it is passed, and
     * tag stays null unless the five-argument form is used.
     */
    public GraffitoShowAdapter(Context context, ArrayList<Graffito> graffitos, int graffitoId) {
        this.context = context;
        screenWidth = AppController.getInstance().getAppSettings().getScreenWidth();
        imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(screenWidth, screenWidth);
        this.graffitos = graffitos;
        this.graffitoId = graffitoId;
        loadedUrls = new StringBuilder();
    }

    public GraffitoShowAdapter(Context context, ArrayList<Graffito> graffitos, int graffitoId, boolean previewMode) {
        this.context = context;
        screenWidth = AppController.getInstance().getAppSettings().getScreenWidth();
        imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(screenWidth, screenWidth);
        this.graffitos = graffitos;
        this.graffitoId = graffitoId;
        this.previewMode = previewMode;
        loadedUrls = new StringBuilder();
    }

    public GraffitoShowAdapter(Context context, ArrayList<Graffito> graffitos, int graffitoId, boolean previewMode, String tag) {
        this.context = context;
        screenWidth = AppController.getInstance().getAppSettings().getScreenWidth();
        imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(screenWidth, screenWidth);
        this.graffitos = graffitos;
        this.graffitoId = graffitoId;
        this.previewMode = previewMode;
        loadedUrls = new StringBuilder();
        this.tag = tag;
    }

    @Override
    public GraffitoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.graffito_item, parent, false);
        return new GraffitoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GraffitoViewHolder holder, final int position) {
        DebugLog.log("GraffitoShowAdapter position is " + position);
        loadedUrls.setLength(0);
        graffitoParent = holder.parent;
        // Every row opens the detail screen for the adapter-wide graffitoId.
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity when context is not an Activity.
        if (!previewMode) {
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PetDetailActivity.class);
                    intent.putExtra("id", graffitoId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        Graffito graffito = graffitos.get(position);
        // Expects at most five chartlets, one per slot in holder.stamps; list index i drives slot
        // i.
        for (int i = 0; i < graffito.getChartlet_list().size(); i++) {
            holder.stamps.get(i).setVisibility(View.VISIBLE);
            animateItem(holder.stamps.get(i), i);
            final ChartletData chartletData = (ChartletData) graffito.getChartlet_list().get(i);
            final SingleTouchView stamp = holder.stamps.get(i);
            // Binding stops at the first chartlet that ChartletUtils rejects. That slot has
            // already been made visible and animated, and later slots within the list size are not
            // revisited.
            if (!ChartletUtils.bindChartletData(chartletData, stamp)) {
                break;
            }
            // Stamps in this list are display-only, so touch editing is turned off.
            stamp.setEditable(false);
            stamp.setTag(chartletData.getPicture()); // a load that ends after the row is bound again is not shown

            // a picture already loaded in this item is requested again with a timestamp to bypass the cache
            if (loadedUrls.indexOf(chartletData.getPicture()) != -1) {
                // Example: if a row holds the same picture in slots 0 and 2, slot 0 loads the
                // plain URL and records it. Slot 2 then finds it in loadedUrls and loads the URL
                // followed by "?" and the current millis, which is a separate request.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(chartletData.getPicture() + "?" + System.currentTimeMillis(),
                        imageSize, AppController.getInstance().getDefaultOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Ignores a null result, and applies the bitmap only while the
                                // slot's tag still names this picture.
                                if (loadedImage != null && chartletData.getPicture().equals(stamp.getTag())) {
                                    stamp.setImageBitmap(loadedImage);
                                }
                            }
                        });

            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(chartletData.getPicture(), imageSize, AppController.getInstance()
                        .getDefaultOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && chartletData.getPicture().equals(stamp.getTag())) {
                            stamp.setImageBitmap(loadedImage);
                        }
                    }
                });
                // Recorded after the request is issued, so later slots in this row see it; only
                // plain-URL loads are recorded.
                loadedUrls.append(chartletData.getPicture()).append(",");
            }
        }
        // For three chartlets, slots 3 and 4 become GONE. This is needed because a recycled holder
        // may still show stamps from a longer graffito.
        if (graffito.getChartlet_list().size() < 5) {
            for (int i = graffito.getChartlet_list().size(); i < 5; i++) {
                holder.stamps.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return graffitos.size();
    }

    /**
     * Builds fresh animations on every call and applies one randomly chosen direction together
     * with a fade-in. Each translation starts one full parent width or height away and ends at the
     * view's place, lasting 1000 ms after a 400 ms offset. Example: r = 2 picks slideFromBottom,
     * so the view rises from one parent height below while its alpha goes from 0 to 1, between 400
     * ms and 1400 ms after startNow.
     */
    protected void animateItem(View view, int position) {
        slideFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        slideFromRight.setDuration(1000);
        slideFromLeft.setDuration(1000);
        slideFromBottom.setDuration(1000);
        slideFromTop.setDuration(1000);

        slideFromRight.setStartOffset(400);
        slideFromLeft.setStartOffset(400);
        slideFromBottom.setStartOffset(400);
        slideFromTop.setStartOffset(400);
        Random random = new Random();
        // nextInt(4) yields 0 to 3, and each value has a case below.
        int r = random.nextInt(4);

        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setStartOffset(400);

        // Passing true makes the children share the set's AccelerateInterpolator, so both the
        // motion and the fade speed up toward the end.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(fadeAnimation);
        switch (r) {
            case 0:
                set.addAnimation(slideFromRight);
                view.setAnimation(set);
                set.startNow();
                animatedPosition = position;
                break;
            case 1:
                set.addAnimation(slideFromLeft);
                view.setAnimation(set);
                set.startNow();
                animatedPosition = position;
                break;
            case 2:
                set.addAnimation(slideFromBottom);
                view.setAnimation(set);
                set.startNow();
                animatedPosition = position;
                break;
            case 3:
                set.addAnimation(slideFromTop);
                view.setAnimation(set);
                set.startNow();
                animatedPosition = position;
                break;
        }
    }

    /**
     * Collects the five stamp views in the order A to E, which is the index order onBindViewHolder
     * uses for chartlets.
     */
    public static class GraffitoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout parent;
        ArrayList<SingleTouchView> stamps = new ArrayList<>();

        public GraffitoViewHolder(View itemView) {
            super(itemView);
            parent = (FrameLayout) itemView.findViewById(R.id.graffito_parent);
            SingleTouchView a = (SingleTouchView) itemView.findViewById(R.id.stampA);
            SingleTouchView b = (SingleTouchView) itemView.findViewById(R.id.stampB);
            SingleTouchView c = (SingleTouchView) itemView.findViewById(R.id.stampC);
            SingleTouchView d = (SingleTouchView) itemView.findViewById(R.id.stampD);
            SingleTouchView e = (SingleTouchView) itemView.findViewById(R.id.stampE);

            stamps.add(a);
            stamps.add(b);
            stamps.add(c);
            stamps.add(d);
            stamps.add(e);
        }
    }
}
