/*
 * Binds a RecyclerView of chartlet thumbnails, each loaded with Glide using a 500 ms cross-fade,
 * plus a lock icon and a new badge. The badge depends on the mode, on a comma-joined history of
 * clicked ids read from preferences at construction, and on each chartlet's is_new and is_clicked
 * flags; the lock follows is_lock. onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder, and onViewDetachedFromWindow routes through clearItemAnimation,
 * which still calls the base detach method before stopping the picture's animation.
 * startItemAnimation slides an item in from a random edge the first time its position is passed.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.greendao.Chartlet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChartletAdapter extends RecyclerView.Adapter {

    private List<Chartlet> chartlets;
    private Context context;
    /**
     * Mode 3 never shows the new badge; any other value uses the history and the flags.
     */
    private int mode;
    private ChartletClickListener listener;
    /**
     * Highest position animated so far; -1 means none yet, so position 0 can animate first.
     */
    private int lastAnimatedPosition = -1;
    private TranslateAnimation fromRightAnim;
    private TranslateAnimation fromLeftAnim;
    private TranslateAnimation fromBottomAnim;
    private TranslateAnimation fromTopAnim;
    /**
     * Snapshot of the stored click history, assigned only in the constructor, so later changes to
     * the preference are not seen by this adapter.
     */
    String clickHistory;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChartletViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        clearItemAnimation((ChartletViewHolder) holder);
    }

    public ChartletAdapter(Context context, ArrayList<Chartlet> chartlets, int mode) {
        this.chartlets = chartlets;
        this.context = context;
        this.mode = mode;
        clickHistory = PrefsUtil.getString(context, "chartlets_click_history");
    }

    public void setListener(ChartletClickListener listener) {
        this.listener = listener;
    }

    public ChartletViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yhy_item, parent, false);
        return new ChartletViewHolder(view);
    }

    public void bindHolder(final ChartletViewHolder viewHolder, int position) {
        com.bumptech.glide.Glide.with(context).load(chartlets.get(position).getPicture())
                .crossFade(R.anim.abc_grow_fade_in_from_bottom, 500).into(viewHolder.picture);
        if (mode != 3) {
            // The history is a comma-separated list of whole ids.
            if (clickHistory != null && ("," + clickHistory + ",").contains("," + chartlets.get(position).getId() + ",")) {
                viewHolder.newBadge.setVisibility(View.GONE);
            } else if (chartlets.get(position).getIs_new() == 1) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
            }
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        // Any non-zero is_lock shows the lock.
        if (chartlets.get(position).getIs_lock() == 0) {
            viewHolder.lock.setVisibility(View.GONE);
        } else {
            viewHolder.lock.setVisibility(View.VISIBLE);
        }

        // A chartlet already clicked hides the badge the history check may have left.
        if (chartlets.get(position).getIs_new() == 0) {
            viewHolder.newBadge.setVisibility(View.GONE);
        } else if (chartlets.get(position).getIs_clicked() != null && chartlets.get(position).getIs_clicked() != 0) {
            viewHolder.newBadge.setVisibility(View.GONE);
        }
    }

    protected void startItemAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastAnimatedPosition) {
            // New animation objects are built on every call; each moves the view a full parent
            // width or height in from one edge to its resting place.
            fromRightAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f

            );
            fromLeftAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f

            );
            fromBottomAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f

            );
            fromTopAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f

            );
            fromRightAnim.setDuration(600);
            fromLeftAnim.setDuration(600);
            fromBottomAnim.setDuration(600);
            fromTopAnim.setDuration(600);
            // nextInt(4) yields 0 to 3, so exactly one case runs and lastAnimatedPosition always
            // advances; scrolling back to a lower position therefore never animates again.
            int j = new Random().nextInt(4);
            switch (j) {
                case 0:
                    viewToAnimate.startAnimation(fromRightAnim);
                    lastAnimatedPosition = position;
                    break;
                case 1:
                    viewToAnimate.startAnimation(fromLeftAnim);
                    lastAnimatedPosition = position;
                    break;
                case 2:
                    viewToAnimate.startAnimation(fromBottomAnim);
                    lastAnimatedPosition = position;
                    break;
                case 3:
                    viewToAnimate.startAnimation(fromTopAnim);
                    lastAnimatedPosition = position;
                    break;
            }
        }
    }

    public void clearItemAnimation(ChartletViewHolder chartletViewHolder) {
        // Calls the base method directly because onViewDetachedFromWindow is overridden to come
        // here; only the picture's animation is cleared.
        super.onViewDetachedFromWindow(chartletViewHolder);
        chartletViewHolder.picture.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return chartlets.size();

    }

    class ChartletViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        ImageView lock;
        TextView newBadge;

        public ChartletViewHolder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.yhy_item_iv);
            // Each thumbnail is a square of side AppUtil.getConfigValue(160) inside a
            // RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.getConfigValue(160), AppUtil.getConfigValue(160));
            picture.setLayoutParams(layoutParams);
            lock = (ImageView) view.findViewById(R.id.id_ry_quick_lock);
            newBadge = (TextView) view.findViewById(R.id.tv_ad_is_new);
        }
    }

    public interface ChartletClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
