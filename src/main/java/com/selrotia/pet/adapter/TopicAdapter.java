/*
 * Lists topic cards in a RecyclerView, followed by one loading footer. Each card shows a banner
 * image, a name, an image count and a second count, and a tap on the card starts TopicNewActivity
 * with the topic's id. getItemViewType puts the footer at position topics.size() and getItemCount
 * adds one for it. setNoMore switches the footer between a progress bar and an end text. Card
 * sizes and margins are set once per holder in the TopicViewHolder constructor, each from an
 * AppUtil.getConfigValue result.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.TopicNewActivity;
import com.selrotia.pet.model.PickListItem;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reassigned from AppController on every card bind.
     */
    DisplayImageOptions displayOptions;
    private boolean noMore = false;
    private ArrayList<PickListItem> topics;

    /**
     * View type ids; any type other than TYPE_FOOTER builds a topic card.
     */
    private static final int TYPE_TOPIC = 3;
    private static final int TYPE_FOOTER = 4;
    private Context context;

    public TopicAdapter(Context context, ArrayList<PickListItem> topics) {
        this.topics = topics;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The parent's context replaces the one given to the constructor, and later card taps
        // start the activity from it.
        this.context = parent.getContext();
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            viewHolder = new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tab_topic, parent, false);
            viewHolder = new TopicViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder hv = (LoadingViewHolder) holder;
            // The footer reads noMore only when bound, so a setNoMore change shows after the
            // footer is rebound.
            if (noMore) {
                hv.progressBar.setVisibility(View.GONE);
                hv.tipView.setText("已到底部");
            } else {
                hv.progressBar.setVisibility(View.VISIBLE);
                hv.tipView.setText("加载中...");
            }
        } else {
            TopicViewHolder vh = (TopicViewHolder) holder;
            // The count gets a fixed text suffix; a count of 12 shows 12 followed by that suffix.
            vh.albumNumView.setText(topics.get(position).getCount() + "张图");
            // A tap on the card opens its special topic.
            vh.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicNewActivity.class);
                    // The position captured at bind time picks the topic, and its id is sent as
                    // the "id" extra.
                    intent.putExtra("id", topics.get(position).getId());
                    context.startActivity(intent);
                }
            });
            displayOptions = AppController.getInstance().getBgOptions();
            ImageLoader.getInstance().displayImage(topics.get(position).getBanner(), vh.imageView, displayOptions);
            vh.topicNameView.setText(topics.get(position).getName());
            vh.assistNumView.setText(topics.get(position).getAlbum_top_sum_num());
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemCount() {
        // With 5 topics the count is 6 and position 5 is the footer; an empty list shows only the
        // footer.
        return topics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == topics.size() ? TYPE_FOOTER : TYPE_TOPIC;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout topicContainer;
        private LinearLayout itemContainer;
        private RelativeLayout itemInfoRelative;
        private LinearLayout countLayout;
        private TextView labelView;
        private LinearLayout sumNumLayout;
        private TextView albumNumView;
        private ImageView imageView;
        private TextView assistNumView;
        private TextView topicNameView;
        private LinearLayout itemInfoLayout;
        private View lineView;
        private FrameLayout imageFrame;
        private ImageView fireImage;

        /**
         * Layout params are built here once, so a recycled holder keeps them across binds.
         */
        public TopicViewHolder(View itemView) {
            super(itemView);
            sumNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_sum_num);
            albumNumView = (TextView) itemView.findViewById(R.id.album_num);
            imageView = (ImageView) itemView.findViewById(R.id.iv_a);
            assistNumView = (TextView) itemView.findViewById(R.id.assist_num);
            topicNameView = (TextView) itemView.findViewById(R.id.topic_name);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            topicContainer = (LinearLayout) itemView.findViewById(R.id.ll_topic_container);
            itemInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_info);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.fm_image);
            itemInfoRelative = (RelativeLayout) itemView.findViewById(R.id.rl_item_info);
            lineView = itemView.findViewById(R.id.view_line);
            fireImage = (ImageView) itemView.findViewById(R.id.img_fire);


            // The container's width, height and top margin all come from AppUtil.getConfigValue,
            // and the card is centered horizontally.
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(710), AppUtil.getConfigValue(316));
            params0.topMargin = AppUtil.getConfigValue(22);
            params0.gravity = Gravity.CENTER_HORIZONTAL;
            itemContainer.setLayoutParams(params0);

            // The frame's raw height 238 plus the info row's 78 equals the container's 316, and
            // all three share the width 710.
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(710), AppUtil.getConfigValue(238));
            imageFrame.setLayoutParams(params4);

            // The count badge sits at the frame's top-right corner, with equal top and right
            // margins.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.topMargin = AppUtil.getConfigValue(20);
            params2.rightMargin = AppUtil.getConfigValue(20);
            params2.gravity = Gravity.RIGHT;
            sumNumLayout.setLayoutParams(params2);

            // fireImage is centered with padding on three sides and none at the bottom; the second
            // count gets padding on all four sides.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            fireImage.setPadding(AppUtil.getConfigValue(15), AppUtil.getConfigValue(10), AppUtil.getConfigValue(15), 0);
            fireImage.setLayoutParams(params1);
            assistNumView.setPadding(AppUtil.getConfigValue(15), AppUtil.getConfigValue(5), AppUtil.getConfigValue(15), AppUtil.getConfigValue(5));

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(710), AppUtil.getConfigValue(78));
            itemInfoRelative.setLayoutParams(params3);

            // lineView becomes a narrow vertical bar, centered vertically, with a larger left
            // margin than right.
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(8), AppUtil.getConfigValue(32));
            params5.gravity = Gravity.CENTER_VERTICAL;
            params5.setMargins(AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(10), 0);
            lineView.setLayoutParams(params5);


        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Footer holder whose progress bar and tip text onBindViewHolder toggles.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipView;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tipView = (TextView) view.findViewById(R.id.tv_tip);
        }
    }
}
