/*
 * Shows one page of a user's albums as a three-column grid whose first adapter row is a header.
 * The album list is padded with empty-id placeholders so a page holds at least twelve cells, and
 * when currentRole is 1 one of those cells carries the "add" cover. onCreate reads the arguments
 * and pads a copy of the album list, and bindViews then builds the grid and adapter over that
 * list, so setAlbums and the event handlers rely on views bound first. Album changes arrive as
 * EventBus events while the fragment is registered, and each handler edits the shared albums list
 * in place before redrawing.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.AlbumActivity;
import com.selrotia.pet.adapter.AlbumAdapter;
import com.selrotia.pet.event.AlbumAddedEvent;
import com.selrotia.pet.event.EditEvent;
import com.selrotia.pet.event.KeyValueEvent;
import com.selrotia.pet.event.MessageEvent;
import com.selrotia.pet.model.PetAlbum;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class AlbumListFragment extends RecyclerScrollFragment {

    /**
     * Bundle keys; the role and target user keys are written as literals in both newInstance and
     * onCreate, so those strings must match.
     */
    private static final String POSITION_KEY = "position", PET_LIST_KEY = "pet_list",
            ALBUM_TOTAL_KEY = "album_total", SHOWN_BOTTOM_KEY = "is_shown_bottom";
    /**
     * Minimum number of cells per page; with three columns this fills four rows.
     */
    private static final int MIN_ALBUM_COUNT = 12;
    /**
     * The value 1 enables the add placeholder and the tappable add tip; any other value shows the
     * host-no layout when the list is empty.
     */
    private int currentRole;
    private String targetUserId;
    LinearLayout emptyTipLayout;
    private LinearLayout hostNoLayout;
    private ImageView addTipImage;
    private ImageView hostNoImage;
    private TextView hostNoText;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AlbumAdapter adapter;
    /**
     * Event handlers check it against the bounds of albums before editing that item.
     */
    private int clickedIndex; // index of the last opened album
    private ArrayList<PetAlbum> albums; // albums plus placeholder items
    /**
     * Page position from the arguments, passed unchanged to scrollListener with every scroll.
     */
    private int position;
    private boolean shownBottom = false;
    int albumTotal;

    /**
     * Arguments go through the Bundle so they are restored when the fragment is recreated. The
     * album list must be Parcelable-ready, and a copy of it is padded later in onCreate.
     */
    public static Fragment newInstance(int position, ArrayList<PetAlbum> albums, int currentRole,
                                       String targetUserId, boolean shownBottom, int albumTotal) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        bundle.putParcelableArrayList(PET_LIST_KEY, albums);
        bundle.putInt("is_current", currentRole);
        bundle.putString("target_user_id", targetUserId);
        bundle.putBoolean(SHOWN_BOTTOM_KEY, shownBottom);
        bundle.putInt(ALBUM_TOTAL_KEY, albumTotal);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after bindViews, because emptyTipLayout and adapter are used here. The given list
     * is padded in place, so the caller's list changes too, and its items back the adapter.
     */
    public void setAlbums(ArrayList<PetAlbum> albums) {
        // Only hides the tip; an empty list leaves its visibility as bindViews set it.
        if (albums.size() > 0) {
            emptyTipLayout.setVisibility(View.GONE);
        }
        ArrayList<PetAlbum> shown = this.albums; // the list the adapter was built with
        this.albums = albums;
        // at least one add place holder in one page, please note size of albums
        if (albums.size() >= MIN_ALBUM_COUNT && currentRole == 1) {
            PetAlbum addAlbum = new PetAlbum();
            addAlbum.setId("");
            addAlbum.setCover("add");
            this.albums.add(addAlbum);
        } else {
            int count = albums.size();
            int addIndex = count;
            // add empty album for position holding
            for (; count < MIN_ALBUM_COUNT; count++) {
                PetAlbum album = new PetAlbum();
                album.setId(""); // empty id marks a placeholder item
                // only add first add place holder
                if (currentRole == 1 && count == addIndex) {
                    album.setCover("add");
                }
                this.albums.add(album);
            }
        }
        // The adapter holds the list it was built with, so a new list's items are copied into it.
        if (shown != null && shown != albums) {
            shown.clear();
            shown.addAll(albums);
            this.albums = shown;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentRole = getArguments().getInt("is_current");
        position = getArguments().getInt(POSITION_KEY);
        targetUserId = getArguments().getString("target_user_id");
        shownBottom = getArguments().getBoolean(SHOWN_BOTTOM_KEY);
        albumTotal = getArguments().getInt(ALBUM_TOTAL_KEY);
        // at least one add place holder in one page, please note size of albums
        ArrayList<PetAlbum> argAlbums = getArguments().getParcelableArrayList(PET_LIST_KEY);
        if (argAlbums != null) {
            // Copying keeps the padding below from adding placeholders to the list stored in the
            // arguments.
            albums = new ArrayList<PetAlbum>(argAlbums);
            int albumSize = albums.size();
            // An empty list stays unpadded so bindViews sees size 0 and shows an empty-state
            // layout.
            if (albumSize == 0) { // do nothing
            } else if (albums.size() >= MIN_ALBUM_COUNT && currentRole == 1) {
                PetAlbum addAlbum = new PetAlbum();
                addAlbum.setId("");
                addAlbum.setCover("add");
                albums.add(addAlbum);
            } else {
                int count = albums.size();
                int addIndex = count;
                // add empty album for position holding
                for (; count < MIN_ALBUM_COUNT; count++) {
                    PetAlbum album = new PetAlbum();
                    album.setId(""); // empty id marks a placeholder item
                    if (currentRole == 1) {
                        // only add first add place holder
                        if (count == addIndex) {
                            album.setCover("add");
                        }
                    }
                    albums.add(album);
                }
            }
        }
        // register for album events
        EventBus.getDefault().register(this);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_list);
    }

    @Override
    protected void bindViews() {
        emptyTipLayout = (LinearLayout) findView(R.id.ll_empty_pet_tip);
        addTipImage = (ImageView) findView(R.id.iv_pet_add_tip);
        addTipImage.setOnClickListener(this);

        // The add tip and the host-no layout share one params object that places them at the
        // bottom center, 20dp up.
        if (albums == null || albums.size() == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = AppUtil.dipToPx(getResources(), 20);
            emptyTipLayout.setLayoutParams(params);

            hostNoLayout = (LinearLayout) findView(R.id.ll_host_no);
            hostNoLayout.setLayoutParams(params);
            hostNoImage = (ImageView) findView(R.id.iv_host_no);
            hostNoText = (TextView) findView(R.id.tv_host_no);

            // Role 1 gets the tappable add tip; other roles get the host-no layout with a fixed
            // image and message.
            if (currentRole == 1) {
                emptyTipLayout.setVisibility(View.VISIBLE);
            } else {
                hostNoLayout.setVisibility(View.VISIBLE);
                hostNoImage.setImageResource(R.drawable.album_add_tip);
                hostNoText.setText("\u4e3b\u4eba\u8fd8\u672a\u6dfb\u52a0\u76f8\u518c");
            }
        } else {
            emptyTipLayout.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findView(R.id.rec_list);

        // list size, computed but not applied
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750),
                (int) AppController.getInstance().getAppSettings().getScreenHeight()
                        + AppUtil.dipToPx(getResources(), 352));
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(getActivity(), albums, currentRole);
        recyclerView.setAdapter(adapter);
        // Header rows span all three columns, and every other cell takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Forwards each scroll to the listener from RecyclerScrollFragment, tagged with this
        // page's position field rather than an item position.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onRecyclerScrolled(recyclerView, dx, dy, position);
                }
            }
        });
        adapter.setOnItemClickListener(new AlbumAdapter.OnAlbumItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter position p maps to albums index p - 1, matching the one header row ahead
                // of the items; clicks on the header are ignored.
                if (!adapter.isHeaderPosition(position)) {
                    // A cell with the add cover logs an analytics event and opens the create-album
                    // dialog.
                    if (albums.get(position - 1).getCover() != null && albums.get(position - 1).getCover().equals("add")) { // add album
                        MobclickAgent.onEvent(getActivity(), "wo_wdxc_cjxc");
                        AddAlbumDialogFragment newFragment = new AddAlbumDialogFragment();
                        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                        newFragment.show(getActivity().getSupportFragmentManager(), "album");
                    } else { // check album details
                        // Placeholders have an empty id, so tapping them does nothing.
                        if (!TextUtils.isEmpty(albums.get(position - 1).getId())) { // non empty album
                            Intent intent = new Intent(getActivity(), AlbumActivity.class);
                            intent.putExtra("id", albums.get(position - 1).getId());
                            // Remembered so that later KeyValueEvent and MessageEvent updates are
                            // applied to this item.
                            clickedIndex = position - 1;
                            intent.putExtra("target_user_id", targetUserId);
                            intent.putExtra("album_name", albums.get(position - 1).getName());
                            if (!TextUtils.isEmpty(albums.get(position - 1).getCover())) {
                                intent.putExtra("album_picture", albums.get(position - 1).getCover());
                            }
                            intent.putExtra("petalbum", true);
                            // Request code 4; onActivityResult only calls super, so no result is
                            // read from this intent here.
                            startActivityForResult(intent, 4);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemAction(View view, int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the same create dialog as the add cell, reached from the empty-state tip.
            case R.id.iv_pet_add_tip: { // add album
                AddAlbumDialogFragment newFragment = new AddAlbumDialogFragment();
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                newFragment.show(getActivity().getSupportFragmentManager(), "album");
                break;
            }
        }
    }

    public void onEvent(EditEvent event) {

    }

    // immediately modify the album name and cover
    public void onEvent(KeyValueEvent event) {
        if (clickedIndex >= 0 && clickedIndex < albums.size()) {
            // only replace the cover when a new one is given
            if (!TextUtils.isEmpty(event.value)) {
                albums.get(clickedIndex).setCover(event.value);
            }
            // The name from event.key is applied every time, even when no new cover is given.
            albums.get(clickedIndex).setName(event.key);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEvent(AlbumAddedEvent albumEvent) {
        // An empty list gets its add cell first, so after the insert below the list reads [new
        // album, add].
        if (albums.size() == 0 && currentRole == 1) { // add the place holder
            PetAlbum addAlbum = new PetAlbum();
            addAlbum.setId("");
            addAlbum.setCover("add");
            albums.add(addAlbum);
        }
        // New albums go to index 0, ahead of existing albums and placeholders; for example, 5
        // albums plus 7 placeholders become 13 cells, because no placeholder is removed.
        albums.add(0, albumEvent.album);
        adapter.notifyDataSetChanged();
        if (albums.size() > MIN_ALBUM_COUNT && currentRole == 1) {
            PetAlbum addAlbum = new PetAlbum();
            addAlbum.setId("");
            addAlbum.setCover("add");
        } else {
            int count = albums.size();
            int addIndex = count;
            for (; count < MIN_ALBUM_COUNT; count++) {
                PetAlbum album = new PetAlbum();
                album.setId("");
                if (currentRole == 1 && count == addIndex) {
                    album.setCover("add");
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The empty tip is hidden only when its add image is currently on screen.
        if (addTipImage.isShown()) {
            emptyTipLayout.setVisibility(View.GONE);
        }
    }

    // the cover of the opened album has changed
    public void onEvent(MessageEvent event) {
        if (clickedIndex < 0 || clickedIndex >= albums.size()) {
            return;
        }
        if (TextUtils.isEmpty(event.text)) { // cover is deleted
            albums.get(clickedIndex).setCover("");
        } else if (TextUtils.isEmpty(albums.get(clickedIndex).getCover())) { // only fill in the cover when none is set
            albums.get(clickedIndex).setCover(event.text);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemSelected(int scrollHeight) {
        // Scrolls so the first item after the header sits scrollHeight pixels from the top. If
        // scrollHeight is 0 and the header is already off screen (first visible position 1 or
        // more), the user's scroll is kept. For example, scrollHeight 0 with first visible 4 does
        // nothing, while scrollHeight 120 always scrolls.
        if (scrollHeight != 0 || ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 1) {
            DebugLog.log("scrollHeight is " + scrollHeight);
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, scrollHeight);
        }
    }
}
