/*
 * Maps adapter positions onto albums with a one-row offset: row 0 is a fixed header and row n
 * shows albums.get(n - 1), so 3 albums give 4 rows. The fields of each album decide which of three
 * states its row shows. Clicks and long clicks go to the single registered listener with the raw
 * adapter position, header offset included.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.PetAlbum;

import java.util.List;

/**
 * 个人主页的相册列表：位置0是头部占位，其后是相册封面；封面为"add"的一项是新建相册入口，没有id的一项是空白占位。
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it show only after a notify call.
     */
    private List<PetAlbum> albums;
    private OnAlbumItemListener listener;

    public interface OnAlbumItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemAction(View view, int position);
    }

    public AlbumAdapter(Context context, List<PetAlbum> albums, int currentRole) {
        this.context = context;
        this.albums = albums;
    }

    public void setOnItemClickListener(OnAlbumItemListener listener) {
        this.listener = listener;
    }

    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // The header holder has no click listeners, so taps on row 0 never reach the listener.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_header_placeholder, parent, false)) {
            };
        }
        return new AlbumViewHolder(inflater.inflate(R.layout.adapter_album_cover, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // Skips past the header: row 1 is albums[0].
        PetAlbum album = albums.get(position - 1);
        boolean isAdd = "add".equals(album.getCover());
        albumHolder.addFrame.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        // An add entry shows only its frame; an album without an id keeps its space but draws
        // nothing (INVISIBLE); any other album shows its cover and name.
        albumHolder.albumLayout.setVisibility(isAdd ? View.GONE : TextUtils.isEmpty(album.getId()) ? View.INVISIBLE : View.VISIBLE);
        // Hidden rows are skipped, and their cover and name views are left as they were, since
        // they are not shown.
        if (!isAdd && !TextUtils.isEmpty(album.getId())) {
            if (TextUtils.isEmpty(album.getCover())) {
                albumHolder.coverImage.setImageResource(R.drawable.album_empty_cover);
            } else {
                // A cover just picked or uploaded is still a local path.
                String cover = album.getCover().startsWith("http") ? album.getCover() : "file:///" + album.getCover();
                // Remote and local covers both go through the shared ImageLoader with the app's
                // default display options.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(cover, albumHolder.coverImage, AppController.getInstance().getDefaultOptions());
            }
            // An empty or null name shows as 默认相册, the same label PublishPetAdapter gives pets
            // without a nick.
            albumHolder.nameView.setText(TextUtils.isEmpty(album.getName()) ? "默认相册" : album.getName());
        }
    }

    @Override
    public int getItemCount() {
        return albums.size() + 1;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View addFrame;
        View albumLayout;
        ImageView coverImage;
        TextView nameView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            addFrame = itemView.findViewById(R.id.fm_add);
            albumLayout = itemView.findViewById(R.id.ll_pet);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_pet_nick);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position counts the header, so the album index is position - 1.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
