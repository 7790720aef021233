/*
 * Shows a user's albums in a three-column grid and loads further pages as the user scrolls toward
 * the end. The first page, the totals and the target user come from the arguments. Later pages are
 * requested by loadData and appended in onDataReceived. The code treats adapter position 0 as a
 * header, so each album's adapter position is its list index plus one, and clicks, removals and
 * inserts apply that offset. Scrolls are forwarded to scrollListener with this fragment's
 * position, and the photo count label is hidden while the list moves.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.adapter.AlbumPicAdapter;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGridFragment extends RecyclerScrollFragment {
    private static final String TAG = "AlbumGridFragment";
    private static final String ARG_POSITION = "position";
    private static final String ARG_ALBUM_LIST = "album_list";
    private static final String ARG_ALBUM_TOTAL = "album_total";
    private static final String ARG_TARGET_USER_ID = "target_user_id";
    private static final String ARG_SHOW_BOTTOM = "is_shown_bottom";
    private static final String ARG_IS_CURRENT = "is_current";
    private ArrayList<SimpleAlbum> albums;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AlbumPicAdapter albumAdapter;
    /**
     * page starts at 1 and is raised before a load-more request. The server's reply then
     * overwrites page and pageTotal.
     */
    protected int page = 1;
    protected int pageTotal;
    int firstVisibleItem, visibleCount, totalCount;
    /**
     * Blocks further page requests while one is outstanding. It is cleared when data arrives or
     * when the request fails.
     */
    private boolean loadingMore = false;
    private int position;
    private String targetUserId;
    private boolean showBottom = false;
    int albumTotal;
    private int isCurrent = 0;
    private LinearLayout hostNoLayout;
    TextView albumTotalText;

    private TextView hostNoText;
    private ImageView hostNoIcon;

    public static Fragment newInstance(int position, ArrayList<SimpleAlbum> albums, int albumTotal, int pageTotal, String targetUserId,
            boolean showBottom, int isCurrent) {
        AlbumGridFragment fragment = new AlbumGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putParcelableArrayList(ARG_ALBUM_LIST, albums);
        args.putInt(ARG_ALBUM_TOTAL, albumTotal);
        args.putString(ARG_TARGET_USER_ID, targetUserId);
        args.putInt("page_total", pageTotal);
        args.putBoolean(ARG_SHOW_BOTTOM, showBottom);
        args.putInt(ARG_IS_CURRENT, isCurrent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list becomes an empty one, so the size checks and the adapter never see null.
        albums = getArguments().getParcelableArrayList(ARG_ALBUM_LIST);
        if (albums == null) {
            albums = new ArrayList<>();
        }
        position = getArguments().getInt(ARG_POSITION);
        albumTotal = getArguments().getInt(ARG_ALBUM_TOTAL);
        targetUserId = getArguments().getString(ARG_TARGET_USER_ID);
        pageTotal = getArguments().getInt("page_total");
        showBottom = getArguments().getBoolean(ARG_SHOW_BOTTOM);
        isCurrent = getArguments().getInt(ARG_IS_CURRENT);
    }

    private static final int SPAN_COUNT = 3;

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_list);
    }

    @Override
    protected void bindViews() {
        recyclerView = (RecyclerView) findView(R.id.rec_list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);

        albumAdapter = new AlbumPicAdapter(albums);
        recyclerView.setAdapter(albumAdapter);

        // the header spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a header takes all 3 columns and each album takes 1.
                return albumAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // setAlpha needs API 11, hence the version check. The label is hidden only on
                // vertical movement and only when a scrollListener is set.
                if (scrollListener != null) {
                    scrollListener.onRecyclerScrolled(recyclerView, dx, dy, position);
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (dy != 0)) {
                        albumTotalText.setAlpha(0);
                    }
                }

                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (!loadingMore) {
                    // Loads the next page once the last item is visible. With 9 children visible,
                    // first visible item 10 and 19 items, 9 + 10 >= 19, so if page 1 < pageTotal
                    // 3, page 2 is requested. The totalCount check keeps an empty grid from
                    // triggering a load.
                    if ((visibleCount + firstVisibleItem) >= totalCount && totalCount != 0 && page < pageTotal) {
                        loadingMore = true;
                        page++;
                        loadData();
                        DebugLog.log("Last Item Wow !");
                    } else if (page == pageTotal) {

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The count label reappears when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                        albumTotalText.setAlpha(1);
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context,

        new ItemClickTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                DebugLog.log("PetGridFragment position is " + position);
                // Subtracting one maps an adapter position to a list index, so adapter position 1
                // opens albums[0]. The album's string id is parsed to an int before it is sent.
                if (!albumAdapter.isHeader(position)) {
                    openAlbumDetail(Integer.valueOf(albums.get(position - 1).getId()), position);
                    MobclickAgent.onEvent(getActivity(), "wode_qbzp");
                }

            }

        }));

        albumTotalText = (TextView) findView(R.id.tv_album_total);
        // One params object is shared by the count label, the empty tip and the no-album layout,
        // so all three sit bottom-centred 20dp above the edge.
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (showBottom) {
            bottomParams.bottomMargin = AppUtil.dipToPx(getResources(), 20);
        } else {
            bottomParams.bottomMargin = AppUtil.dipToPx(getResources(), 20);
        }
        albumTotalText.setLayoutParams(bottomParams);

        LinearLayout emptyLayout = (LinearLayout) findView(R.id.ll_empty_album_tip);
        emptyLayout.setLayoutParams(bottomParams);

        hostNoLayout = (LinearLayout) findView(R.id.ll_host_no);
        hostNoLayout.setLayoutParams(bottomParams);

        hostNoIcon = (ImageView) findView(R.id.iv_host_no);
        hostNoText = (TextView) findView(R.id.tv_host_no);

        // With no albums, the viewer's own grid (isCurrent 1) shows the empty tip. Any other
        // user's grid shows the no-album message and icon. Otherwise the label shows albumTotal
        // from the arguments, not albums.size().
        if (albums.size() == 0) {
            if (isCurrent == 1) {
                albumTotalText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                hostNoLayout.setVisibility(View.VISIBLE);
                hostNoIcon.setImageResource(R.drawable.album_add_tip);
                hostNoText.setText(getString(R.string.host_have_no_album));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            albumTotalText.setVisibility(View.VISIBLE);
            albumTotalText.setText(albumTotal + "张照片");
        }
    }

    /**
     * Request code 6. This fragment's onActivityResult only calls super, so no result from the
     * detail screen is handled here.
     */
    public void openAlbumDetail(int id, int position) {
        Intent intent = new Intent(getActivity(), PetDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        startActivityForResult(intent, 6);
    }

    /**
     * position is an adapter position of 1 or more. For example, with 5 albums, position 5 removes
     * albums[4] and notifies the adapter at 5, which keeps the header offset.
     */
    public void removeAlbumAt(int position) {
        if (albums.size() > position - 1) {
            albums.remove(position - 1);
            albumAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    protected void loadData() {
        // Asks for 18 albums per page, which fills 6 full rows of 3. TAG is passed with the
        // request.
        HashMap<String, String> params = AppUtil.getUserParams(context);
        params.put("target_user_id", targetUserId);
        params.put("page", "" + page);
        params.put("pagesize", "18");
        params.put("version", "2");
        requestJson("http://api.service.example/v1/usercenteralbumlist", params, TAG);
    }

    @Override
    protected void onDataReceived(JSONObject responseObject) {
        super.onDataReceived(responseObject);
        try {
            // loadingMore is cleared before parsing, so a JSONException, which is only printed,
            // does not block later loads.
            loadingMore = false;
            page = responseObject.getJSONObject("page_data").getInt("page");
            pageTotal = responseObject.getJSONObject("page_data").getInt("page_total");
            JSONArray albumArray = responseObject.getJSONArray("album_list");
            int start = albums.size();
            for (int i = 0; i < albumArray.length(); i++) {
                String json = albumArray.getString(i);
                SimpleAlbum album = gson.fromJson(json, SimpleAlbum.class);
                albums.add(album);
            }
            // The offset of one accounts for the header. With 18 albums already present and 18 new
            // ones, the insert starts at position 19 and covers 18 items.
            albumAdapter.notifyItemRangeInserted(start + 1, albumArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestFailed(int code, String message) {
        super.onRequestFailed(code, message);
        // Undoes the increment from the scroll listener, so the next scroll asks for the same page
        // again. An initial load has loadingMore false and leaves page unchanged.
        if (loadingMore) {
            page--;
        }
        loadingMore = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemSelected(int index) {
        // Scrolls so the first album sits index pixels from the top. Index 0 is skipped when the
        // first visible item is already 1 or more: with item 5 visible, the list stays put, and
        // with item 0 visible, it scrolls to position 1.
        if (index != 0 || ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 1) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
