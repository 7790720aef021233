/*
 * Shows album pictures in a RecyclerView beneath a single header placeholder. Position 0 is always
 * the header and every later position p shows the picture of album p - 1, so the item count is one
 * more than the list size. onCreateViewHolder builds the header holder once and hands back that
 * same instance whenever the header view type is requested, while item holders are inflated fresh
 * and sized in their constructor. Pictures load through Universal Image Loader with the app's
 * default display options.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.util.AppUtil;

import java.util.List;

public class AlbumPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SimpleAlbum> albums;

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Cached header holder, created on first request and reused afterwards, so only one header
     * view object exists per adapter.
     */
    HeaderViewHolder header;

    public AlbumPicAdapter(List<SimpleAlbum> albums) {
        this.albums = albums;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            if (header == null) {
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_header_placeholder, parent, false);
                header = new HeaderViewHolder(headView);
            }
            holder = header;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_picture, parent, false);
            holder = new AlbumPicViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding, and the instanceof check keeps a holder of another type
        // from being cast.
        if (!isHeader(position)) {
            if (holder instanceof AlbumPicViewHolder) {
                // position 0 is the header, so items are shifted by one
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(albums.get(position - 1).getPicture(), ((AlbumPicViewHolder) holder).picture, AppController.getInstance().getDefaultOptions());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header: with 3 albums this returns 4, and positions 1 to 3 map to
        // albums 0 to 2.
        return albums.size() + 1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class AlbumPicViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        FrameLayout container;
        ImageView cover;

        public AlbumPicViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_pet);
            container = (FrameLayout) itemView.findViewById(R.id.id_fm_pic);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            // The container becomes a top-centred square of side AppUtil.getConfigValue(210) with
            // a top margin of AppUtil.getConfigValue(30) inside a LinearLayout parent.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(210), AppUtil.getConfigValue(210));
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AppUtil.getConfigValue(30);
            container.setLayoutParams(layoutParams);
            // Cover and picture share one FrameLayout params object, so both get the same square
            // size and top-centred position inside the container.
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(AppUtil.getConfigValue(210), AppUtil.getConfigValue(210));
            layoutParams2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            cover.setLayoutParams(layoutParams2);
            picture.setLayoutParams(layoutParams2);
        }
    }
}
