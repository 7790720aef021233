/*
 * Shows one page of a user's pets as a three-column grid with a header row. The pet list is padded
 * with empty-id placeholder pets up to twelve cells, and when currentRole is 1 one cell's avatar
 * is "add". onCreate reads and pads the argument list, bindViews builds the grid over it, and
 * setPets later replaces both the list and the adapter. Taps are caught by an item touch listener
 * and open the pet editor in add mode or the pet's own screen, and a PetAddEvent from EventBus
 * puts a newly added pet at the front.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.selrotia.pet.activity.EditPetActivity;
import com.selrotia.pet.activity.MyPetActivity;
import com.selrotia.pet.adapter.PetAlbumAdapter;
import com.selrotia.pet.event.PetAddEvent;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PetListFragment extends RecyclerScrollFragment {
    /**
     * Keys into the argument Bundle; the role key is a literal shared by newInstance and onCreate.
     */
    private static final String POSITION_KEY = "position", PET_LIST_KEY = "pet_list";
    /**
     * Minimum cells per page: four rows of three.
     */
    private static final int MIN_PET_COUNT = 12;
    LinearLayout emptyTipLayout;
    private ImageView addTipImage;
    RecyclerView recyclerView;
    private LinearLayout hostNoLayout;
    private ImageView hostNoImage;
    private TextView hostNoText;
    GridLayoutManager layoutManager;
    PetAlbumAdapter adapter;
    private ArrayList<SimplePet> pets; // pets plus placeholder items
    /**
     * position is the page index passed to scrollListener; a currentRole of 1 enables the add
     * placeholder and the add tip.
     */
    private int position, currentRole;

    /**
     * Arguments travel in the Bundle so onCreate can read them again when the fragment is
     * recreated; the pet list is padded later, in onCreate.
     */
    public static Fragment newInstance(int position, ArrayList<SimplePet> pets, int currentRole) {
        PetListFragment fragment = new PetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        bundle.putParcelableArrayList(PET_LIST_KEY, pets);
        bundle.putInt("is_current", currentRole);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Requires bindViews to have run. The given list is padded in place, kept here and handed to
     * a new adapter.
     */
    public void setPets(ArrayList<SimplePet> pets) {
        // Hides both empty-state layouts; bindViews only looks up hostNoLayout when the first list
        // was empty, hence the null check.
        if (pets.size() > 0){
            emptyTipLayout.setVisibility(View.GONE);
            if (hostNoLayout != null) {
                hostNoLayout.setVisibility(View.GONE);
            }
        }
        this.pets = pets;
        // at least one add place holder in one page, please note size of pets
        if (this.pets.size() >= MIN_PET_COUNT && currentRole == 1) {
            SimplePet addPet = new SimplePet();
            addPet.setId("");
            addPet.setAvatar("add");
            this.pets.add(addPet);
        } else {
            int count = this.pets.size();
            int addIndex = count;
            // add empty pet for position holding
            for (; count < MIN_PET_COUNT; count++) {
                SimplePet pet = new SimplePet();
                pet.setId(""); // empty id marks a placeholder item
                // only add first add place holder
                if (currentRole == 1 && count == addIndex) {
                    pet.setAvatar("add");
                }
                this.pets.add(pet);
            }
        }
        // A new adapter is built for the new list instead of notifying the old one.
        adapter = new PetAlbumAdapter(getActivity(), this.pets, currentRole);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentRole = getArguments().getInt("is_current");
        position = getArguments().getInt(POSITION_KEY);
        // at least one add place holder in one page, please note size of pets
        if ((pets = getArguments().getParcelableArrayList(PET_LIST_KEY)) != null) { // pet list can be null
            int petSize = pets.size();
            // An empty list stays unpadded so bindViews sees size 0 and shows an empty-state
            // layout.
            if (petSize == 0) { // do nothing
            } else if (pets.size() >= MIN_PET_COUNT && currentRole == 1) {
                SimplePet addPet = new SimplePet();
                addPet.setId("");
                addPet.setAvatar("add");
                pets.add(addPet);
            } else {
                int count = pets.size();
                int addIndex = count;
                // add empty pet for position holding
                for (; count < MIN_PET_COUNT; count++) {
                    SimplePet pet = new SimplePet();
                    pet.setId(""); // empty id marks a placeholder item
                    // only add first add place holder
                    if (currentRole == 1 && count == addIndex) {
                        pet.setAvatar("add");
                    }
                    pets.add(pet);
                }
            }
        }
        // Falls back to an empty list, so bindViews, the adapter and onEvent get a list even when
        // the arguments held none.
        if (pets == null) {
            pets = new ArrayList<SimplePet>();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the new pet from the event's id, avatar and nick with type 2, then inserts it at
     * index 0, ahead of existing pets and placeholders; the number of placeholders is left
     * unchanged.
     */
    public void onEvent(PetAddEvent event) {
        SimplePet pet = new SimplePet();
        pet.setId(event.id);
        pet.setAvatar(event.avatar);
        pet.setNick(event.nick);
        pet.setType(2);
        pets.add(0, pet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_pet_list);
    }

    @Override
    protected void bindViews() {
        emptyTipLayout = (LinearLayout) findView(R.id.ll_empty_pet_tip);
        addTipImage = (ImageView) findView(R.id.iv_pet_add_tip);
        addTipImage.setOnClickListener(this);

        // Both empty-state layouts share one params object that places them at the bottom center,
        // 20dp up; each role branch shows one layout and hides the other.
        if (pets == null || pets.size() == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = AppUtil.dipToPx(getResources(), 20);
            emptyTipLayout.setLayoutParams(params);

            hostNoLayout = (LinearLayout) findView(R.id.ll_host_no);
            hostNoLayout.setLayoutParams(params);
            hostNoImage = (ImageView) findView(R.id.iv_host_no);
            hostNoText = (TextView) findView(R.id.tv_host_no);

            if (currentRole == 1) {
                emptyTipLayout.setVisibility(View.VISIBLE);
                hostNoLayout.setVisibility(View.GONE);
            } else {
                hostNoLayout.setVisibility(View.VISIBLE);
                emptyTipLayout.setVisibility(View.GONE);
                hostNoImage.setImageResource(R.drawable.album_add_tip);
                hostNoText.setText(getString(R.string.host_have_no_pet));
            }
        }

        recyclerView = (RecyclerView) findView(R.id.rec_list);

        // list size, computed but not applied
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.getConfigValue(750),
                (int) AppController.getInstance().getAppSettings().getScreenHeight()
                        + AppUtil.dipToPx(getResources(), 352));
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Built over the padded pets list; setPets may replace this adapter later.
        adapter = new PetAlbumAdapter(getActivity(), pets, currentRole);
        recyclerView.setAdapter(adapter);
        // Header rows span all three columns, and every other cell takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Each scroll is forwarded with this page's position field, not an item position.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onRecyclerScrolled(recyclerView, dx, dy, position);
                }
            }
        });
        // Clicks come from an item touch listener on the RecyclerView; adapter position p maps to
        // pets index p - 1 because one header row precedes the items.
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) { // cannot click the header
                DebugLog.log("PetGridFragment position is " + position);
                if (!adapter.isHeaderPosition(position)) {
                    // The add cell logs an analytics event and opens EditPetActivity in add mode;
                    // placeholders with an empty id fall through the check below and do nothing.
                    if (pets.get(position - 1).getAvatar() != null && pets.get(position - 1).getAvatar().equals("add")) { // add pet
                        MobclickAgent.onEvent(getActivity(), "wo_wdcw_cjcw");
                        Intent intent = new Intent(getActivity(), EditPetActivity.class);
                        intent.putExtra("is_add", true);
                        startActivityForResult(intent, 4);
                    } else {
                        if (!TextUtils.isEmpty(pets.get(position - 1).getId())) { // non empty pet
                            MobclickAgent.onEvent(getActivity(), "wode_cwxc");
                            Intent intent = new Intent(getActivity(), MyPetActivity.class);
                            intent.putExtra("id", pets.get(position - 1).getId());
                            // Request code 4 is shared with the add flow; onActivityResult only
                            // calls super, so no result is read here.
                            startActivityForResult(intent, 4);
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the same add flow as the add cell, reached from the empty-state tip.
            case R.id.iv_pet_add_tip: { // add pet
                Intent intent = new Intent(getActivity(), EditPetActivity.class);
                intent.putExtra("is_add", true);
                startActivityForResult(intent, 4);
                break;
            }
        }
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
        // Puts the first item after the header scrollHeight pixels from the top, unless
        // scrollHeight is 0 and the header is already scrolled off (first visible position 1 or
        // more).
        if (scrollHeight != 0 || ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 1) {
            DebugLog.log("scrollHeight is " + scrollHeight);
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, scrollHeight);
        }
    }
}
