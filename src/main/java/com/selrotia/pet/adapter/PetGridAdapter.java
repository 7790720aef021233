/*
 * Shows pets in a RecyclerView as square pictures, with one extra footer row after the last pet,
 * inflated from the loading-footer layout. Each pet row loads its picture with Universal Image
 * Loader, shows a play indicator for type 2, and stores the pet id and position as tags on the
 * picture. A tap reads those tags back and passes them through OnPetClickListener to the
 * SizeListener given to the constructor. onBindViewHolder does nothing for the footer, so it keeps
 * its layout's default state.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.SizeListener;
import com.selrotia.pet.model.ListItemAll;
import com.selrotia.pet.util.AppUtil;

import java.util.List;

/**
 * 所有宠物页面适配器
 */
public class PetGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PET = 1;
    public static final int TYPE_FOOTER = 2;

    private List<ListItemAll> pets;
    /**
     * Called with no null check on every pet tap, so it must be non-null whenever pets can be
     * clicked.
     */
    SizeListener listener;

    public PetGridAdapter(List<ListItemAll> pets, SizeListener listener) {
        this.pets = pets;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // The view type comes from getItemViewType: TYPE_PET for positions inside pets, and
        // TYPE_FOOTER for the one after them.
        if (type == TYPE_PET) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all, parent, false);
            holder = new PetGridViewHolder(v, new OnPetClickListener() {
                @Override
                public void onItemClick(int id, int position) {
                    listener.onSizeChanged(id, position);
                }
            });
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            holder = new PetFooterViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PetGridViewHolder) {
            PetGridViewHolder petHolder = (PetGridViewHolder) holder;
            // Both branches set the same top margin from configuration value 10, so every pet row
            // gets it whatever its position.
            if (position <= 2) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) petHolder.petIcon.getLayoutParams();
                params.topMargin = AppUtil.getConfigValue(10);
                petHolder.petIcon.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) petHolder.petIcon.getLayoutParams();
                params.topMargin = AppUtil.getConfigValue(10);
                petHolder.petIcon.setLayoutParams(params);
            }
            // The position is stored as a tag at bind time, and that stored value is what a later
            // tap reports.
            petHolder.bind(pets.get(position), position);
        } else if (holder instanceof PetFooterViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // Pets plus the footer, so an empty list gives 1.
        return pets.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 12 pets, positions 0 to 11 are pets and 12 is the footer.
        if (position == pets.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_PET;
    }

    public class PetGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView petIcon;
        private ImageView videoIndicator;
        OnPetClickListener listener;

        public PetGridViewHolder(View itemView, OnPetClickListener listener) {
            super(itemView);

            petIcon = (ImageView) itemView.findViewById(R.id.pet_icon);
            videoIndicator = (ImageView) itemView.findViewById(R.id.iv_play_video);
            // Sets a centred square size from configuration value 240, replacing the layout's
            // size; onBindViewHolder later changes only its top margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    AppUtil.getConfigValue(240), AppUtil.getConfigValue(240));
            params.gravity = Gravity.CENTER;
            petIcon.setLayoutParams(params);

            petIcon.setOnClickListener(this);

            this.listener = listener;
        }

        public void bind(ListItemAll pet, int position) {
            // Type 2 shows the play indicator and type 1 hides it; any other type leaves whatever
            // visibility the recycled view had.
            if (pet.getType() == 2) {
                videoIndicator.setVisibility(View.VISIBLE);
            } else if (pet.getType() == 1) {
                videoIndicator.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(pet.getPicture(), petIcon, AppController.getInstance().getDefaultOptions());

            // Two tags, keyed by resource id, hold the pet id and the bound position. onClick
            // casts both to Integer, so bind must set them before any tap.
            petIcon.setTag(R.id.position_id, pet.getId());
            petIcon.setTag(R.id.position, position);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pet_icon:
                    // The picture is the only view this handler is registered on, so this is the
                    // only case reached.
                    listener.onItemClick((Integer) petIcon.getTag(R.id.position_id), (Integer) petIcon.getTag(R.id.position));
                    break;
            }
        }
    }

    public class PetFooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public PetFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Links holder clicks to the adapter, which forwards the id and position to
     * SizeListener.onSizeChanged.
     */
    private interface OnPetClickListener {
        void onItemClick(int id, int position);
    }
}
