/*
 * Shows a horizontally paged grid of tags for one menu type, read from the local database, with a
 * row of page dots beneath it. onCreate maps the type argument to a menu name and loads the
 * matching tags. bindViews sets up the RecyclerViewPager with a TagGridAdapter and the dots, and
 * refreshTags queries again only when the list is empty, then rebuilds the adapter and dots.
 * Between onStart and onStop the fragment is registered on the default EventBus, and a
 * DurationEvent sets is_lock to 0 on the tag whose id equals the event value, both in memory and
 * in the stored row.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.TagGridAdapter;
import com.selrotia.pet.event.DurationEvent;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.greendao.TagDao;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class GraffitoGuideFragment extends BaseFragment {

    /**
     * TYPE_FOUR has no case in either query switch, so it ends up with an empty tag list.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    // 闪图 贴图 系列
    private List<Tag> tags;

    private int tagType;

    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    private RecyclerViewPager viewPager;
    TagGridAdapter pagerAdapter;

    LinearLayout dotContainer;
    private ImageView[] dots;
    /**
     * Index of the highlighted dot, kept in step with the pager's page.
     */
    private int currentDot;

    public static GraffitoGuideFragment newInstance(int type) {
        GraffitoGuideFragment fragment = new GraffitoGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each known type selects tags by a fixed menu name; a type with no case leaves tags null
        // until the check below.
        tagType = getArguments().getInt("type");
        TagDao tagDao = AppController.getDaoSession(getActivity()).getTagDao();
        switch (tagType) {
            case TYPE_ONE:
                tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u95ea\u56fe")).list();
                break;
            case TYPE_TWO:
                tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u8d34\u56fe")).list();
                break;
            case TYPE_THREE:
                tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u7cfb\u5217")).list();
                break;
        }

        // An empty list instead of null keeps bindViews and buildDots working when no case
        // matched.
        if (tags == null) {
            tags = new ArrayList<Tag>();
        }
    }

    public void refreshTags() {
        // The database is queried again only when nothing was loaded, so a non-empty list is kept
        // as it is; for TYPE_FOUR this branch runs each time and still finds nothing.
        if (tags == null || tags.size() == 0) {
            TagDao tagDao = AppController.getDaoSession(getActivity()).getTagDao();
            switch (tagType) {
                case TYPE_ONE:
                    tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u95ea\u56fe")).list();
                    break;
                case TYPE_TWO:
                    tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u8d34\u56fe")).list();
                    break;
                case TYPE_THREE:
                    tags = tagDao.queryBuilder().where(TagDao.Properties.Menu_name.eq("\u7cfb\u5217")).list();
                    break;
            }
        }
        // A new adapter is built around the current list instead of notifying the old one.
        pagerAdapter = new TagGridAdapter(getChildFragmentManager(), getActivity(), tags, tagType);
        viewPager.setAdapter(pagerAdapter);

        // Old dots are removed first, so the dot count matches the new tag list.
        clearDots();
        buildDots();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.menu_graffito_guide);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        viewPager = (RecyclerViewPager) findView(R.id.list);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                AppUtil.getConfigValue(160) + AppUtil.dipToPx(getResources(), 28));
        params.leftMargin = AppUtil.getConfigValue(15);
        params.rightMargin = AppUtil.getConfigValue(15);
        params.gravity = Gravity.CENTER_VERTICAL;
        viewPager.setLayoutParams(params);

        // Horizontal and not reversed, so page 0 is the leftmost.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        pagerAdapter = new TagGridAdapter(getChildFragmentManager(), getActivity(), tags, tagType);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setHasFixedSize(true);

        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                DebugLog.log("oldPosition:" + oldPosition + " newPosition:" + newPosition);
                // Only the new position is used; the dot highlight follows it.
                onPageChanged(newPosition);
            }
        });

        buildDots();
    }

    /**
     * EventBus delivers DurationEvent here while the fragment is registered; its duration field is
     * compared with tag ids.
     */
    public void onEvent(DurationEvent durationEvent) {
        DebugLog.log("onEvent unlockid is " + durationEvent.duration);
        for (int i = 0; i < tags.size(); i++) {
            // Only the first matching tag is changed; break ends the loop.
            if (tags.get(i).getId() == durationEvent.duration) {
                tags.get(i).setIs_lock(0);
                pagerAdapter.notifyDataSetChanged();

                // The stored row with this id and the first type's menu name is read, deleted and
                // reinserted with is_lock 0; the session cache is then cleared so that later
                // queries return the new row.
                TagDao tagDao = AppController.getDaoSession(getActivity()).getTagDao();
                QueryBuilder<Tag> qb = tagDao.queryBuilder();
                Tag tag = qb.where(qb.and(TagDao.Properties.Id.eq(durationEvent.duration), TagDao.Properties.Menu_name.eq("\u95ea\u56fe"))).unique();
                qb.where(qb.and(TagDao.Properties.Id.eq(durationEvent.duration), TagDao.Properties.Menu_name.eq("\u95ea\u56fe"))).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                tag.setIs_lock(0);
                tagDao.insert(tag);
                AppController.getDaoSession(getActivity()).clear();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void clearDots() {
        dotContainer = (LinearLayout) findView(R.id.dots_linear);
        dotContainer.removeAllViews();
    }

    // 放置页码标点
    private void buildDots() {
        dotContainer = (LinearLayout) findView(R.id.dots_linear);
        // Four tags per page, rounded up: 9 tags give 8/4+1 = 3 dots, 4 tags give 1, and an empty
        // list also gives 1 because -1/4 is 0 in integer division.
        int dotNumber = (tags.size() - 1) / 4 + 1;
        // 小于一页时不放置点
        if (dotNumber > 1) {
            dots = new ImageView[dotNumber];

            // All dots share one LayoutParams sized through AppUtil.getConfigValue.
            LayoutParams params = new LayoutParams(AppUtil.getConfigValue(14), AppUtil.getConfigValue(14));
            params.leftMargin = AppUtil.getConfigValue(8);
            params.rightMargin = AppUtil.getConfigValue(8);
            params.bottomMargin = AppUtil.getConfigValue(50);

            for (int i = 0; i < dotNumber; i++) {
                dots[i] = new ImageView(getActivity());
                dots[i].setLayoutParams(params);
                dots[i].setImageResource(R.drawable.point_uncover);
                dotContainer.addView(dots[i]);
            }
            // The first dot starts highlighted, to match page 0.
            currentDot = 0;
            dots[currentDot].setImageResource(R.drawable.point_cover);

            LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(14));
            linearParams.topMargin = AppUtil.getConfigValue(20);
            dotContainer.setLayoutParams(linearParams);
        }
    }

    private void onPageChanged(int position) {
        // The highlight moves only for a position inside the dot array that differs from the
        // current one.
        if (position >= 0 && position < dots.length && currentDot != position) {
            dots[position].setImageResource(R.drawable.point_cover);
            dots[currentDot].setImageResource(R.drawable.point_uncover);
            currentDot = position;
        }
    }

}
