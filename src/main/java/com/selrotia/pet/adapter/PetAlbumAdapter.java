/*
 * Feeds a RecyclerView grid of album covers in which position 0 is a placeholder header and every
 * later position shows the pet one index lower. onCreateViewHolder picks the header or cover
 * layout by getItemViewType, and onBindViewHolder fills only cover holders, choosing among three
 * cases: an add-album entry, a blank slot for a pet without an id, or a real cover with image,
 * name and photo count. Cover sizes are fixed once per holder in its constructor, so binding only
 * changes visibility, images and text.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.RoundedBitmapDrawable;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PetAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private List<SimplePet> pets;
    private int spanCount;
    Context context;

    public PetAlbumAdapter(Context context, List<SimplePet> pets, int spanCount) {
        this.pets = pets;
        this.spanCount = spanCount;
        this.context = context;
    }

    /**
     * Only position 0 is the header; getItemViewType and onBindViewHolder both rely on this single
     * check.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_placeholder, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album_cover, parent, false);
        return new AlbumCoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //if its real album cover view holder
        if (!isHeaderPosition(position) && holder instanceof AlbumCoverViewHolder) {

            AlbumCoverViewHolder albumViewHolder = (AlbumCoverViewHolder) holder;

            // Rows map to pets one index back because of the header: with three pets getItemCount
            // gives 4 and position 1 reads pets.get(0). An avatar equal to "add" marks the
            // add-album entry.
            if (pets.get(position - 1).getAvatar() != null && pets.get(position - 1).getAvatar().equals("add")) {

                // The analytics event fires on every bind of this entry, including rebinds while
                // scrolling.
                MobclickAgent.onEvent(context, "cwxc_cjxc");

                //show the add-album entry
                albumViewHolder.addIcon.setVisibility(View.VISIBLE);
                albumViewHolder.petLayout.setVisibility(View.GONE);

                albumViewHolder.addIcon.setImageResource(R.drawable.pet_none_pic);
                albumViewHolder.addFrame.setVisibility(View.VISIBLE);
            } else {

                // A pet without an id keeps its cover area INVISIBLE rather than GONE, so the grid
                // cell keeps its size but shows nothing.
                if (TextUtils.isEmpty(pets.get(position - 1).getId())) {
                    albumViewHolder.petLayout.setVisibility(View.INVISIBLE);

                    albumViewHolder.addIcon.setVisibility(View.GONE);
                } else {

                    albumViewHolder.addIcon.setVisibility(View.GONE);

                    albumViewHolder.petLayout.setVisibility(View.VISIBLE);


                    // With no avatar, a bundled empty-cover bitmap is wrapped in
                    // RoundedBitmapDrawable and center-cropped into the background view.
                    if (TextUtils.isEmpty(pets.get(position - 1).getAvatar())) {

                        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_empty_cover);
                        albumViewHolder.petImage.setVisibility(View.GONE);

                        albumViewHolder.petBackground.setImageDrawable(new RoundedBitmapDrawable(tempBitmap));
                        albumViewHolder.petBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }

                    // petImage is hidden on every real cover, so only petBackground shows the
                    // picture.
                    albumViewHolder.petImage.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(pets.get(position - 1).getAvatar())) {
                        if (pets.get(position - 1).getAvatar().startsWith("http"))
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pets.get(position - 1).getAvatar(), albumViewHolder.petBackground, AppController.getInstance().getDefaultOptions());
                        else
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + pets.get(position - 1).getAvatar(), albumViewHolder.petBackground, AppController.getInstance().getDefaultOptions());
                    }


                    // An empty or null nick falls back to a fixed default album title.
                    if (!TextUtils.isEmpty(pets.get(position - 1).getNick())) {
                        albumViewHolder.nickView.setText(pets.get(position - 1).getNick());
                    } else if (TextUtils.isEmpty(pets.get(position - 1).getNick())) {
                        albumViewHolder.nickView.setText("默认相册");
                    }
                    // The count gets a counter suffix, e.g. 12 becomes "12张"; the constructor
                    // hides albumCountView, so this text shows only if something makes it visible.
                    albumViewHolder.albumCountView.setText(pets.get(position - 1).getCount() + "张");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list still yields 1, the header alone.
        return pets.size() + 1;
    }

    /**
     * Holds one cover cell's views and gives them fixed sizes from AppUtil.getConfigValue when
     * created, so every recycled holder keeps the same geometry.
     */
    public class AlbumCoverViewHolder extends RecyclerView.ViewHolder {

        ImageView petImage;
        ImageView petBackground;
        TextView albumCountView;
        TextView nickView;

        FrameLayout addFrame;
        LinearLayout petLayout;
        ImageView addIcon;
        ImageView coverImage;

        public AlbumCoverViewHolder(View itemView) {
            super(itemView);
            petImage = (ImageView) itemView.findViewById(R.id.iv_pet);
            petBackground = (ImageView) itemView.findViewById(R.id.iv_pet_bg);
            albumCountView = (TextView) itemView.findViewById(R.id.tv_pet_album_num);
            nickView = (TextView) itemView.findViewById(R.id.tv_pet_nick);
            albumCountView.setVisibility(View.GONE);

            addFrame = (FrameLayout) itemView.findViewById(R.id.fm_add);
            petLayout = (LinearLayout) itemView.findViewById(R.id.ll_pet);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_pet_add);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);

            // The add frame and the pet background get the same size and top offset, so the add
            // entry lines up with a real cover.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(210), AppUtil.getConfigValue(210));
            frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            frameParams.topMargin = AppUtil.getConfigValue(30);
            addFrame.setLayoutParams(frameParams);

            FrameLayout.LayoutParams addIconParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(140), AppUtil.getConfigValue(140));
            addIconParams.gravity = Gravity.CENTER;
            addIcon.setLayoutParams(addIconParams);

            FrameLayout.LayoutParams petLayoutParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(210), AppUtil.getConfigValue(210));
            petLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            petLayoutParams.topMargin = AppUtil.getConfigValue(30);
            petBackground.setLayoutParams(petLayoutParams);
            // petBackground and coverImage share one LayoutParams object, so changing it for one
            // changes the other.
            coverImage.setLayoutParams(petLayoutParams);

            FrameLayout.LayoutParams petImageParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(140), AppUtil.getConfigValue(140));
            petImageParams.gravity = Gravity.CENTER;
            // petImage is centered but pushed down by a top margin.
            petImageParams.topMargin = AppUtil.getConfigValue(20);
            petImage.setLayoutParams(petImageParams);

            FrameLayout.LayoutParams nickParams = new FrameLayout.LayoutParams(AppUtil.getConfigValue(240), AppUtil.getConfigValue(50));
            nickParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // nickParams goes to albumCountView, anchoring it at the bottom center of its frame.
            albumCountView.setLayoutParams(nickParams);

        }

    }


    /**
     * Bare holder for the header placeholder; it is never bound.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
