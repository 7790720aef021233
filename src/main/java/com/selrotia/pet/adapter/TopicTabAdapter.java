/*
 * Builds the rows of a RecyclerView tab from four lists: slides feed a banner ViewPager with dot
 * indicators, topics feed a hot-topic list, articles feed a grid of picture tiles, and topicSlides
 * feed up to five special-topic rows. getItemViewType turns a position into a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder, mostly by building child views in code sized through AppUtil.getConfigValue. The holders
 * share adapter state: the context captured at creation, the bindEnabled gate that special-topic
 * binds clear and enableBinding() sets again, and the dots array that the banner's page listener
 * updates. Clicks record a MobclickAgent event, in most cases, and then start an activity with the
 * chosen item's id.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.selrotia.pet.activity.ArticleDetailActivity;
import com.selrotia.pet.activity.ArticleListActivity;
import com.selrotia.pet.activity.SpecialTopicListActivity;
import com.selrotia.pet.activity.TopicDetailActivity;
import com.selrotia.pet.activity.TopicListActivity;
import com.selrotia.pet.activity.TopicNewActivity;
import com.selrotia.pet.customview.LoopViewPager;
import com.selrotia.pet.model.Article;
import com.selrotia.pet.model.PickListItem;
import com.selrotia.pet.model.Topic;
import com.selrotia.pet.model.TopicSlide;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Feeds the tab's rows: header, hot topics, pet course, up to five special-topic rows, then a
 * "more" row, with a loading row placed by getItemViewType.
 */
public class TopicTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handed to each new TopicSlidePagerAdapter so that the banner can host its pages.
     */
    private FragmentManager fragmentManager;

    /**
     * getItemViewType returns these values and onCreateViewHolder matches on them. TYPE_MORE is 8,
     * the same number as the position that getItemViewType's switch maps to the "more" row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_ARTICLE = 2;
    private static final int TYPE_SPECIAL_TOPIC = 3;
    private static final int TYPE_SPECIAL_TOPIC_ALT = 3;
    private static final int TYPE_BOTTOM = 4;
    private static final int TYPE_MORE = 8;

    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;

    /**
     * Source of the special-topic rows. getItemCount and getItemViewType read its size with no
     * null check, so it must be non-null before the RecyclerView asks for counts.
     */
    private ArrayList<PickListItem> topicSlides;

    /**
     * Banner pages. addDots creates one indicator dot for each entry.
     */
    private ArrayList<TopicSlide> slides;
    private ArrayList<Topic> topics;
    private ArrayList<Article> articles;

    /**
     * When true, the bottom row hides its progress bar and shows "已到底部". When false, it shows the
     * spinner and "加载中...".
     */
    private boolean loading = false;

    /**
     * Section titles for the topic and article rows, replaced through the setters and applied the
     * next time those rows bind.
     */
    private String hotTopicTitle = "热门话题";
    private String petCourseTitle = "宠物课堂";

    /**
     * Cleared when a special-topic row binds and set again only by enableBinding(). Header, topic
     * and article binds clear their containers (all but the title bar) before appending views.
     */
    private boolean bindEnabled = true;

    /**
     * Fetched once in the constructor and used for the special-topic banner images. The other
     * sections ask AppController for the options again on each bind.
     */
    DisplayImageOptions displayOptions;
    /**
     * dots is rebuilt by addDots with one ImageView per slide. currentDot is the index of the dot
     * that currently shows point_cover.
     */
    private ImageView[] dots;
    private int currentDot;

    /**
     * A new instance is created on every banner bind that has slides.
     */
    TopicSlidePagerAdapter bannerAdapter;
    /**
     * Taken from the parent in onCreateViewHolder. Binds and click listeners use it to build views
     * and start activities.
     */
    private Context context;
    /**
     * The pager of the most recent banner bind that had slides. It stays null until that happens,
     * and getViewPager returns it.
     */
    private LoopViewPager viewPager;

    /**
     * Only stores the value. The visible row changes once onBindViewHolder runs again for it.
     */
    public void setHotTopicTitle(String hotTopicTitle) {
        this.hotTopicTitle = hotTopicTitle;
    }

    public void setPetCourseTitle(String petCourseTitle) {
        this.petCourseTitle = petCourseTitle;
    }

    /**
     * The lists are kept by reference, so changes the caller makes to them show up in later counts
     * and binds.
     */
    public TopicTabAdapter(
            ArrayList<PickListItem> topicSlides,
            ArrayList<TopicSlide> slides,
            ArrayList<Topic> topics,
            ArrayList<Article> articles,
            FragmentManager fragmentManager
    ) {
        this.topicSlides = topicSlides;
        this.slides = slides;
        this.topics = topics;
        this.articles = articles;
        this.fragmentManager = fragmentManager;
        displayOptions = AppController.getInstance().getBgOptions();
    }

    /**
     * Each view type gets its own layout resource and holder class. The context of the parent is
     * saved for later binds and clicks.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_topic_header, parent, false);
            holder = new BannerHolder(layout);
        } else if (viewType == TYPE_TOPIC) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_topic_topic, parent, false);
            holder = new TopicHolder(layout);
        } else if (viewType == TYPE_ARTICLE) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_topic_article, parent, false);
            holder = new ArticleHolder(layout);
        } else if (viewType == TYPE_SPECIAL_TOPIC) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tab_topic, parent, false);
            holder = new SpecialTopicHolder(layout);
        } else if (viewType == TYPE_BOTTOM) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            holder = new LoadingHolder(layout);
        } else if (viewType == TYPE_MORE) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.speci_topic_more, parent, false);
            holder = new MoreHolder(layout);
        } else {
            // Reached only for a value getItemViewType doesn't return.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    public LoopViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Dispatch is by holder class. Only special-topic rows use the position, to pick their entry
     * in topicSlides.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            // Once a special-topic row has bound, bindEnabled is false, so scrolling back to the
            // header keeps whatever the holder already shows until enableBinding() is called.
            if ((!bindEnabled)) {
                return;
            }
            if ((slides != null) && (slides.size() > 0)) {
                // A fresh pager adapter over the current slides list. Setting it on the pager
                // replaces the previous one.
                bannerAdapter = new TopicSlidePagerAdapter(fragmentManager, slides);
                ((BannerHolder) holder).viewPager.setVisibility(View.VISIBLE);
                ((BannerHolder) holder).viewPager.setBoundaryCaching(true);
                ((BannerHolder) holder).dotsWrapper.setVisibility(View.VISIBLE);
                ((BannerHolder) holder).viewPager.setAdapter(bannerAdapter);
                ((BannerHolder) holder).viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // selectDot subtracts one from the pager position before choosing a dot.
                        selectDot(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Old dots are removed before the new ones are appended to the container.
                ((BannerHolder) holder).dotsContainer.removeAllViews();
                // Rebuilds one dot per slide and resets the highlight to the first dot, which
                // matches the newly set adapter.
                addDots(((BannerHolder) holder).dotsContainer);
                // Stored so that getViewPager can hand the banner pager to callers.
                viewPager = ((BannerHolder) holder).viewPager;
            } else {
                ((BannerHolder) holder).viewPager.setVisibility(View.GONE);
                ((BannerHolder) holder).dotsWrapper.setVisibility(View.GONE);
            }
        } else if (holder instanceof TopicHolder) {
            // 热门话题

            if ((!bindEnabled)) {
                return;
            }

            // A null or empty topic list leaves the container at zero height instead of filling
            // it.
            if ((topics != null) && (topics.size() > 0)) {
                ((TopicHolder) holder).titleText.setText(this.hotTopicTitle);
                ((TopicHolder) holder).titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(context, "fx_ht_gd");
                        Intent intent = new Intent(context, TopicListActivity.class);
                        context.startActivity(intent);
                    }
                });

                ((TopicHolder) holder).container.removeViews(1, ((TopicHolder) holder).container.getChildCount() - 1);
                // The removeViews call above keeps child 0, the title bar, and drops the rows of
                // an earlier bind, so rebinding doesn't stack duplicates. Each topic then becomes
                // a horizontal row: a 120-unit square image followed by a column with its title
                // and vote count.
                for (int i = 0; i < topics.size(); i++) {
                    LinearLayout childLayout = new LinearLayout(context);
                    childLayout.setOrientation(LinearLayout.HORIZONTAL);
                    childLayout.setGravity(Gravity.CENTER_VERTICAL);

                    ImageView image = new ImageView(context);

                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(120), AppUtil.getConfigValue(120));

                    imgParams.rightMargin = AppUtil.getConfigValue(40);
                    imgParams.leftMargin = AppUtil.getConfigValue(20);
                    image.setLayoutParams(imgParams);

                    // The image is fetched by Universal Image Loader and shown in the ImageView
                    // once it is available.
                    ImageLoader.getInstance().displayImage(topics.get(i).getList_picture(), image, AppController.getInstance().getBgOptions());

                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    TextView titleText = new TextView(context);
                    titleText.setTextColor(context.getResources().getColor(R.color.main_font_black));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    titleText.setMaxLines(1);
                    titleText.setGravity(Gravity.LEFT);
                    titleText.setLineSpacing(AppUtil.getConfigValue(12), 1);
                    titleText.setPadding(0, 0, AppUtil.getConfigValue(10), 0);
                    titleText.setText(topics.get(i).getTitle());

                    LinearLayout infoLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    infoParams.gravity = Gravity.LEFT;
                    infoLayout.setOrientation(LinearLayout.HORIZONTAL);
                    infoLayout.setLayoutParams(infoParams);

                    TextView infoText = new TextView(context);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.gravity = Gravity.CENTER_VERTICAL;
                    infoText.setLayoutParams(textParams);
                    // Shows the topic's join count followed by the fixed vote text. For example, a
                    // count of 12 shows "12人参与了投票".
                    infoText.setText(topics.get(i).getJoin_num() + "人参与了投票");

                    ImageView imgView = new ImageView(context);
                    LinearLayout.LayoutParams infoImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    infoImgParams.gravity = Gravity.CENTER_VERTICAL;
                    imgView.setLayoutParams(infoImgParams);
                    imgView.setImageResource(R.drawable.topic_vote);

                    infoLayout.addView(imgView);
                    infoLayout.addView(infoText);

                    layout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.addView(infoLayout);

                    childLayout.addView(image);
                    childLayout.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Each topic row is 160 units tall and fills the width. The params are passed
                    // to addView at the end of the loop.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(160));
                    // Copied into a final local so that the click listener sees this row's index
                    // and not the loop variable.
                    final int index = i;
                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only rows 0, 1 and 2 record a position-specific event. Every row
                            // opens TopicDetailActivity with the topic's id under "topic_id".
                            switch (index) {
                                case 0:
                                    MobclickAgent.onEvent(context, "fx_ht_fxwz1");
                                    break;
                                case 1:
                                    MobclickAgent.onEvent(context, "fx_ht_fxwz2");
                                    break;
                                case 2:
                                    MobclickAgent.onEvent(context, "fx_ht_fxwz3");
                                    break;
                            }
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("topic_id", topics.get(index).getId());
                            context.startActivity(intent);
                        }
                    });
                    ((TopicHolder) holder).container.setVisibility(View.VISIBLE);
                    ((TopicHolder) holder).container.addView(childLayout, params);
                }
            } else {
                // An empty or null list gives the container zero-height AbsListView params rather
                // than changing its visibility.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                ((TopicHolder) holder).container.setLayoutParams(params);
            }
        } else if (holder instanceof ArticleHolder) {
            // 宠物课堂

            if ((!bindEnabled)) {
                return;
            }

            // Article section: articles 0 and 1 form the first row, and any further articles form
            // a second row beneath it.
            if ((articles != null) && (articles.size() > 0)) {
                ((ArticleHolder) holder).titleText.setText(this.petCourseTitle);
                ((ArticleHolder) holder).titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(context, "fx_cwkt_gd");
                        Intent intent = new Intent(context, ArticleListActivity.class);
                        context.startActivity(intent);
                    }
                });

                // The article grid is built off-screen in this new container and swapped into the
                // holder after the old content is removed.
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);

                LinearLayout upper = new LinearLayout(context);
                upper.setOrientation(LinearLayout.HORIZONTAL);
                // The same params object is set on both rows. The gravity assigned a few lines
                // below therefore applies to upper too, and both rows get the left margin of 15.
                LinearLayout.LayoutParams uppersParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                uppersParams.leftMargin = AppUtil.getConfigValue(15);
                upper.setLayoutParams(uppersParams);

                LinearLayout bottom = new LinearLayout(context);
                bottom.setOrientation(LinearLayout.HORIZONTAL);
                uppersParams.gravity = Gravity.CENTER_HORIZONTAL;
                bottom.setLayoutParams(uppersParams);

                // For example, if dipToPx returns 10 then totalWidth is 750 − 20 − 20 = 710, and
                // goodWidth is getConfigValue(710) / 2.
                int totalWidth = 750 - AppUtil.dipToPx(context.getResources(), 5) * 2 - 20;
                int goodWidth = AppUtil.getConfigValue(totalWidth) / 2;

                System.out.println("count is " + articles.size());

                // Articles from index 2 onward go into upper as 335×251 tiles. The first of them
                // (i == 2) gets a 20-unit right margin, and every tile gets a 20-unit top margin.
                if (articles.size() > 2) {
                    // 放到下面
                    for (int i = 2; i < articles.size(); i++) {
                        FrameLayout childLayout = new FrameLayout(context);

                        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(335), AppUtil.getConfigValue(251));
                        LinearLayout.LayoutParams childLayoutParams1 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(335), AppUtil.getConfigValue(251));

                        if (i == 2) {
                            childLayoutParams1.rightMargin = AppUtil.getConfigValue(20);
                            childLayoutParams1.topMargin = AppUtil.getConfigValue(20);
                            childLayout.setLayoutParams(childLayoutParams1);
                        } else {
                            childLayoutParams.topMargin = AppUtil.getConfigValue(20);
                            childLayout.setLayoutParams(childLayoutParams);

                        }

                        ImageView image = new ImageView(context);
                        ImageLoader.getInstance().displayImage(articles.get(i).getPicture1(), image, AppController.getInstance().getBgOptions());

                        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(251));
                        image.setLayoutParams(imgParams);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        TextView titleText = new TextView(context);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        titleText.setGravity(Gravity.BOTTOM);
                        // TruncateAt.valueOf("END") resolves to TruncateAt.END, so a long title
                        // ends in an ellipsis.
                        titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        titleText.setBackgroundColor(context.getResources().getColor(R.color.transparent_black));
                        titleText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
                        titleText.setText(articles.get(i).getTitle());
                        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(45));
                        titleText.setGravity(Gravity.TOP);
                        textParams.gravity = Gravity.BOTTOM;
                        titleText.setLayoutParams(textParams);
                        titleText.setPadding(AppUtil.getConfigValue(20), 0, 0, 0);
                        titleText.setLines(1);
                        // Only the last setGravity call counts, so the title is centred vertically
                        // within the 45-unit strip that FrameLayout gravity pins to the bottom of
                        // the tile.
                        titleText.setGravity(Gravity.CENTER_VERTICAL);

                        final int index = i;

                        childLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Here index starts at 2, so only case 2 ("fx_cwkt_wz3") and case
                                // 3 ("fx_cwkt_wz4") can match, and articles at index 4 and above
                                // record no event.
                                switch (index) {
                                    case 0:
                                        MobclickAgent.onEvent(context, "fx_cwkt_wz1");
                                        break;
                                    case 1:
                                        MobclickAgent.onEvent(context, "fx_cwkt_wz2");
                                        break;
                                    case 2:
                                        MobclickAgent.onEvent(context, "fx_cwkt_wz3");
                                        break;
                                    case 3:
                                        MobclickAgent.onEvent(context, "fx_cwkt_wz4");
                                        break;
                                }
                                Intent intent = new Intent(context, ArticleDetailActivity.class);
                                // The id is turned into a String by concatenation, so
                                // ArticleDetailActivity receives "article_id" as a string extra.
                                intent.putExtra("article_id", "" + articles.get(index).getId());
                                context.startActivity(intent);
                            }
                        });

                        childLayout.addView(image);
                        childLayout.addView(titleText);

                        upper.addView(childLayout);
                    }
                }


                // Articles 0 and 1, or just 0 if only one exists, go into bottom. Tile 0 carries
                // the right margin that separates the two tiles.
                for (int i = 0; i < Math.min(2, articles.size()); i++) {
                    FrameLayout childLayout = new FrameLayout(context);

                    LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(335), AppUtil.getConfigValue(251));
                    LinearLayout.LayoutParams childLayoutParams1 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(335), AppUtil.getConfigValue(251));

                    if (i == 0) {
                        childLayoutParams1.rightMargin = AppUtil.getConfigValue(20);
                        childLayoutParams1.topMargin = AppUtil.getConfigValue(20);
                        childLayout.setLayoutParams(childLayoutParams1);
                    } else {
                        childLayoutParams.topMargin = AppUtil.getConfigValue(20);
                        childLayout.setLayoutParams(childLayoutParams);

                    }

                    ImageView image = new ImageView(context);

                    ImageLoader.getInstance().displayImage(articles.get(i).getPicture1(), image, AppController.getInstance().getBgOptions());

                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(251));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(imgParams);

                    TextView titleText = new TextView(context);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    titleText.setGravity(Gravity.BOTTOM);
                    titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    titleText.setBackgroundColor(context.getResources().getColor(R.color.transparent_black));
                    titleText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
                    titleText.getPaint();
                    titleText.setText(articles.get(i).getTitle());
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(45));
                    titleText.setGravity(Gravity.TOP);
                    textParams.gravity = Gravity.BOTTOM;
                    titleText.setLayoutParams(textParams);
                    titleText.setPadding(AppUtil.getConfigValue(20), 0, 0, 0);
                    titleText.setLines(1);
                    titleText.setGravity(Gravity.CENTER_VERTICAL);

                    childLayout.addView(image);
                    childLayout.addView(titleText);

                    final int index = i;

                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both tiles in this loop record the same event no matter which one
                            // was tapped.
                            MobclickAgent.onEvent(context, "zt_ketang");
                            Intent intent = new Intent(context, ArticleDetailActivity.class);
                            intent.putExtra("article_id", "" + articles.get(index).getId());
                            context.startActivity(intent);
                        }
                    });

                    bottom.addView(childLayout);
                }

                // The row added first is drawn on top, so articles 0 and 1 appear above articles 2
                // onward.
                container.addView(bottom);
                container.addView(upper);

                ((ArticleHolder) holder).container.removeViews(1, ((ArticleHolder) holder).container.getChildCount() - 1);
                ((ArticleHolder) holder).container.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ArticleHolder) holder).container.setVisibility(View.VISIBLE);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                ((ArticleHolder) holder).container.setLayoutParams(params);
            }

        } else if (holder instanceof SpecialTopicHolder) {
            // Turns off rebuilding of the header, topic and article rows until enableBinding() is
            // called.
            bindEnabled = false;
            // Special-topic rows start at position 3. For example, position 5 reads topicSlides
            // entry 2. getItemCount keeps positions within the first five entries.
            final int index = position - 3;
            ((SpecialTopicHolder) holder).albumNum.setText(topicSlides.get(index).getCount() + "张图");
            // Only the first special topic carries the section title bar. Other rows clear it,
            // because a recycled holder may still hold the first row's header.
            if (index == 0) {
                ((SpecialTopicHolder) holder).topicContainer.removeAllViews();
                // The header bar is 690 units wide and centred. A RelativeLayout holds the red
                // accent line and title on the left and "更多" with an arrow on the right.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;

                RelativeLayout topLayout = new RelativeLayout(context);
                // This one dimension resource supplies every padding and margin used in the header
                // bar.
                int padding = (int) context.getResources().getDimension(R.dimen.padding_text_small);
                topLayout.setPadding(0, padding, 0, 0);
                topLayout.setLayoutParams(params);

                LinearLayout layout = new LinearLayout(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.setPadding(0, padding, 0, padding);
                layout.setLayoutParams(layoutParams);
                topLayout.addView(layout);

                View lineView = new View(context);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(8), AppUtil.getConfigValue(30));
                lineParams.gravity = Gravity.CENTER_VERTICAL;
                lineParams.rightMargin = AppUtil.getConfigValue(10);
                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(context.getResources().getColor(R.color.pet_red));
                layout.addView(lineView);

                TextView titleText = new TextView(context);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                titleText.setTextColor(context.getResources().getColor(R.color.main_font_black));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleText.setText(context.getResources().getString(R.string.pet_topic));
                titleText.setPadding(padding, padding, padding, padding);

                titleText.setLayoutParams(titleParams);
                layout.addView(titleText);

                LinearLayout moreLayout = new LinearLayout(context);
                RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // ALIGN_PARENT_RIGHT is set on moreLayout's params so that "更多" sits on the right
                // edge of the RelativeLayout.
                moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                moreParams.setMargins(0, padding, 0, padding);
                moreLayout.setLayoutParams(moreParams);
                topLayout.addView(moreLayout);


                TextView moreText = new TextView(context);
                LinearLayout.LayoutParams moreTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                moreTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                moreText.setTextColor(context.getResources().getColor(R.color.main_font_grey));
                moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                moreText.setText("更多");
                moreText.setPadding(0, padding, padding, padding);
                moreText.setLayoutParams(moreTextParams);
                moreLayout.addView(moreText);

                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                imageView.setImageResource(R.drawable.arrow_right);
                imageView.setPadding(0, padding, 0, padding);
                imageView.setLayoutParams(imageParams);
                moreLayout.addView(imageView);

                ((SpecialTopicHolder) holder).topicContainer.addView(topLayout);
                ((SpecialTopicHolder) holder).topicContainer.setVisibility(View.VISIBLE);
            } else {
                ((SpecialTopicHolder) holder).topicContainer.removeAllViews();
            }
            ((SpecialTopicHolder) holder).itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the five possible rows, index 0 to 4, records its own event before
                    // TopicNewActivity opens with the entry's id under "id".
                    switch (index) {
                        case 0:
                            MobclickAgent.onEvent(context, "fx_zt_wz1");
                            break;
                        case 1:
                            MobclickAgent.onEvent(context, "fx_zt_wz2");
                            break;
                        case 2:
                            MobclickAgent.onEvent(context, "fx_zt_wz3");
                            break;
                        case 3:
                            MobclickAgent.onEvent(context, "fx_zt_wz4");
                            break;
                        case 4:
                            MobclickAgent.onEvent(context, "fx_zt_wz5");
                            break;
                    }
                    Intent intent = new Intent(context, TopicNewActivity.class);
                    intent.putExtra("id", topicSlides.get(index).getId());
                    context.startActivity(intent);
                }
            });

            // Uses the options fetched in the constructor rather than asking AppController again.
            ImageLoader.getInstance().displayImage(topicSlides.get(index).getBanner(), ((SpecialTopicHolder) holder).image, displayOptions);
            ((SpecialTopicHolder) holder).topicName.setText(topicSlides.get(index).getName());
            ((SpecialTopicHolder) holder).assistNum.setText(topicSlides.get(index).getAlbum_top_sum_num());
            ((SpecialTopicHolder) holder).topicContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set on topicContainer for every row, including rows whose container was
                    // emptied above.
                    MobclickAgent.onEvent(context, "fx_zt_gd");
                    Intent intent = new Intent(context, SpecialTopicListActivity.class);
                    context.startActivity(intent);
                }
            });

            topicSlides.get(index).getAlbum_list().size();

        } else if (holder instanceof LoadingHolder) {

            // The text and spinner depend only on the loading flag, so a caller must call
            // setLoading and then refresh the row to switch between the two states.
            if (loading) {
                ((LoadingHolder) holder).progressBar.setVisibility(View.GONE);
                ((LoadingHolder) holder).tipText.setText("已到底部");
            } else {
                ((LoadingHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((LoadingHolder) holder).tipText.setText("加载中...");
            }
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full special-topic list and records no analytics event, unlike the
                    // header bar's "更多" link.
                    Intent intent = new Intent(context, SpecialTopicListActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Only stores the flag. The bottom row shows the change on its next bind.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Three section rows, one row per special topic up to five, then the loading or "more" row.
     */
    @Override
    public int getItemCount() {
        // For example, 2 slides give 6 rows: positions 0 to 2 for the sections, 3 and 4 for
        // special topics, and 5 for the loading row. 0 slides give 4 rows with the loading row at
        // 3, and 7 slides give 9 rows.
        return Math.min(topicSlides.size(), 5) + 4;
    }

    /**
     * The loading row sits at topicSlides.size() + 3, and this check runs before the switch. With
     * five slides that position is 8, so the bottom row replaces the "more" row. With six or more
     * slides it lies beyond the rows, and row 8 is the "more" row.
     */
    @Override
    public int getItemViewType(int i) {
        // With 3 slides, positions 3 to 5 are special topics and 6 is the loading row. With 7
        // slides, size + 3 is 10, which is outside the 9 rows, so no loading row appears.
        int type = TYPE_HEADER;

        int size = topicSlides.size();

        if (i == size + 3) {
            // 底部
            type = TYPE_BOTTOM;
        } else {
            switch (i) {
                case 0:
                    type = TYPE_HEADER;
                    break;
                case 1:
                    type = TYPE_TOPIC;
                    break;
                case 2:
                    type = TYPE_ARTICLE;
                    break;
                case 8:
                    type = TYPE_MORE;
                    break;
                default:
                    type = TYPE_SPECIAL_TOPIC;
                    break;
            }
        }

        return type;
    }

    /**
     * Only sets the flag. The header, topic and article rows rebuild on their next bind, which the
     * caller has to trigger.
     */
    public void enableBinding() {
        this.bindEnabled = true;
    }

    /**
     * Called from the banner bind after the container has been emptied. The early return means the
     * array is never empty when dot 0 is highlighted at the end.
     */
    private void addDots(LinearLayout container) {
        if (slides.size() == 0) {
            return;
        }

        dots = new ImageView[slides.size()];
        // One params object is shared by all dots: 14 units square, with 8 units on each side and
        // 50 below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.getConfigValue(14), AppUtil.getConfigValue(14));
        params.leftMargin = AppUtil.getConfigValue(8);
        params.rightMargin = AppUtil.getConfigValue(8);
        params.bottomMargin = AppUtil.getConfigValue(50);

        for (int i = 0; i < slides.size(); i++) {
            ImageView dot = new ImageView(context);
            dots[i] = dot;
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.point_uncover);
            container.addView(dots[i]);
        }

        currentDot = 0;
        dots[currentDot].setImageResource(R.drawable.point_cover);
    }


    /**
     * Moves the highlight when the banner page changes. The pager position is lowered by one and
     * accepted from 0 up to slides.size(), and the modulo keeps the array index in range. For
     * example, with 3 slides, position 2 becomes 1, so dot 1 gets point_cover, the old dot gets
     * point_uncover, and currentDot becomes 1.
     */
    private void selectDot(int position) {
        DebugLog.log("position is " + position);
        position--;
        if ((position >= 0) && (position <= slides.size())) {
            if (currentDot != position) {
                dots[position % dots.length].setImageResource(R.drawable.point_cover);
                dots[currentDot].setImageResource(R.drawable.point_uncover);
                currentDot = position % dots.length;
            }
        }
    }

    /**
     * Holds the banner pager, the container the dots are added to, and the wrapper whose
     * visibility is switched together with the pager.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        private LoopViewPager viewPager;
        private LinearLayout dotsContainer;
        private LinearLayout dotsWrapper;

        public BannerHolder(View itemView) {
            super(itemView);
            viewPager = (LoopViewPager) itemView.findViewById(R.id.vp_topic);
            dotsContainer = (LinearLayout) itemView.findViewById(R.id.dots_linear);
            dotsWrapper = (LinearLayout) itemView.findViewById(R.id.ll_dots_container);
        }
    }

    /**
     * Holds the hot-topic section's views. The constructor sizes the accent line to 8×30 and the
     * title bar to a centred 690-unit width. The adapter fills this holder directly in
     * onBindViewHolder.
     */
    public class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout titleLayout;
        private TextView titleText;
        private TextView moreText;
        private View accentLine;
        private LinearLayout container;

        public TopicHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_topic_container);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_topic_title);
            titleText = (TextView) itemView.findViewById(R.id.tv_topic_title);
            moreText = (TextView) itemView.findViewById(R.id.tv_topic_more);
            accentLine = itemView.findViewById(R.id.view_line);

            LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(8), AppUtil.getConfigValue(30));
            accentParams.gravity = Gravity.CENTER_VERTICAL;
            accentParams.rightMargin = AppUtil.getConfigValue(10);
            accentLine.setLayoutParams(accentParams);


            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleLayout.setLayoutParams(titleLayoutParams);

            // setPadding takes raw pixels, so unlike the other sizes here these 5s don't go
            // through AppUtil.getConfigValue.
            titleText.setPadding(5, 5, 5, 5);
        }

        public void bind(final Topic item) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Same setup as TopicHolder, but it looks up the article layout's ids. onBindViewHolder fills
     * its container with the tile grid.
     */
    public class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout titleLayout;
        private TextView titleText;
        private TextView moreText;
        private View accentLine;
        private LinearLayout container;

        public ArticleHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_article_container);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_article_title);
            titleText = (TextView) itemView.findViewById(R.id.tv_article_title);
            moreText = (TextView) itemView.findViewById(R.id.tv_article_more);
            accentLine = itemView.findViewById(R.id.view_line);

            LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(8), AppUtil.getConfigValue(30));
            accentParams.gravity = Gravity.CENTER_VERTICAL;
            accentParams.rightMargin = AppUtil.getConfigValue(10);
            accentLine.setLayoutParams(accentParams);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleLayout.setLayoutParams(titleLayoutParams);

            titleText.setPadding(5, 5, 5, 5);

        }

        public void bind(final Article item) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Sizes the special-topic row: a 690×316 item container with a 22-unit top margin, a 690×238
     * image frame, a right-aligned count badge inside the frame, and a 710×78 info bar.
     */
    public class SpecialTopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout itemContainer;
        private LinearLayout extraLayout;
        private TextView albumNum;

        private LinearLayout sumNum;
        private ImageView fireIcon;
        private TextView assistNum;

        private LinearLayout topicContainer;
        private TextView countLabel;

        private FrameLayout imageFrame;
        private ImageView image;
        private RelativeLayout itemInfo;
        private TextView topicName;

        private View accentLine;

        public SpecialTopicHolder(View itemView) {
            super(itemView);
            albumNum = (TextView) itemView.findViewById(R.id.album_num);
            image = (ImageView) itemView.findViewById(R.id.iv_a);
            assistNum = (TextView) itemView.findViewById(R.id.assist_num);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);

            itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            topicContainer = (LinearLayout) itemView.findViewById(R.id.ll_topic_container);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.fm_image);
            sumNum = (LinearLayout) itemView.findViewById(R.id.ll_sum_num);
            fireIcon = (ImageView) itemView.findViewById(R.id.img_fire);
            itemInfo = (RelativeLayout) itemView.findViewById(R.id.rl_item_info);
            accentLine = itemView.findViewById(R.id.view_line);

            LinearLayout.LayoutParams imageFrameParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), AppUtil.getConfigValue(316));
            imageFrameParams.topMargin = AppUtil.getConfigValue(22);
            imageFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemContainer.setLayoutParams(imageFrameParams);
            imageFrame.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), AppUtil.getConfigValue(238)));

            FrameLayout.LayoutParams sumNumParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sumNumParams.topMargin = AppUtil.getConfigValue(20);
            sumNumParams.rightMargin = AppUtil.getConfigValue(20);
            sumNumParams.gravity = Gravity.RIGHT;
            sumNum.setLayoutParams(sumNumParams);

            LinearLayout.LayoutParams fireParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fireParams.gravity = Gravity.CENTER_HORIZONTAL;
            fireIcon.setPadding(AppUtil.getConfigValue(15), AppUtil.getConfigValue(10), AppUtil.getConfigValue(15), 0);
            fireIcon.setLayoutParams(fireParams);

            assistNum.setPadding(AppUtil.getConfigValue(15), AppUtil.getConfigValue(5), AppUtil.getConfigValue(15), AppUtil.getConfigValue(5));

            itemInfo.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.getConfigValue(710), AppUtil.getConfigValue(78)));

            LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(8), AppUtil.getConfigValue(30));
            accentParams.gravity = Gravity.CENTER_VERTICAL;
            accentParams.setMargins(AppUtil.getConfigValue(30), 0, AppUtil.getConfigValue(10), 0);
            accentLine.setLayoutParams(accentParams);

            // INVISIBLE keeps the line's 8-unit width and margins in the layout, so the topic name
            // doesn't shift left as it would with GONE.
            accentLine.setVisibility(View.INVISIBLE);
            topicName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * The footer row. Its spinner visibility and text are switched by the loading flag during
     * binding.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipText;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * The "more" row. The constructor gives the button a 690×90 size with margins, and
     * onBindViewHolder handles clicks on the surrounding container.
     */
    public class MoreHolder extends RecyclerView.ViewHolder {
        private LinearLayout moreContainer;
        private Button moreButton;
        private TextView label;

        public MoreHolder(View itemView) {
            super(itemView);
            moreContainer = (LinearLayout) itemView.findViewById(R.id.id_ll_bottom);
            moreButton = (Button) itemView.findViewById(R.id.btn_more);

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(690), AppUtil.getConfigValue(90));
            btnParams.bottomMargin = AppUtil.getConfigValue(40);
            btnParams.topMargin = AppUtil.getConfigValue(30);
            moreButton.setLayoutParams(btnParams);
        }
    }
}
