/*
 * Shows album pictures in a RecyclerView and opens the pet detail screen when one is tapped.
 * onCreateViewHolder gives each PictureViewHolder a listener that builds the detail Intent, and
 * onBindViewHolder sizes the picture. bindAlbum then loads the image and stores the album id as
 * the view's tag. A click reads that tag back together with the holder's layout position and hands
 * both to the listener.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SimpleAlbum> albums;
    private List<Integer> randomHeights;
    private boolean hasLoaded;


    public PictureAdapter2(Context context, List<SimpleAlbum> albums) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view;

        view = mInflater.inflate(R.layout.adapter_picture, parent, false);
        PictureViewHolder pictureViewHolder = new PictureViewHolder(view,


                new ItemClickListener() {
                    //打开宠物详情页
                    @Override
                    public void onItemClick(String id, int pos) {
                        // The tag id is parsed with Integer.valueOf, so a non-numeric or null id
                        // throws here.
                        Intent intent = new Intent(context, PetDetailActivity.class);
                        intent.putExtra("id", Integer.valueOf(id));
                        intent.putExtra("position", pos);
                        // NEW_TASK lets startActivity work when context is not an Activity, such
                        // as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }


                });

        return pictureViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        randomHeights = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            randomHeights.add((int) (100 + Math.random() * 300));
            System.out.println("go or not 1111111111111");
        }

        System.out.println("go or not 1111111111111" + albums.size());

        // Every bind resets the picture to the same square size from AppUtil.getConfigValue(236),
        // centered with a small top margin, and center-crops the image to fill it.
        LinearLayout.LayoutParams pictureLayoutParams = new LinearLayout.LayoutParams(AppUtil.getConfigValue(236), AppUtil.getConfigValue(236));
        pictureLayoutParams.gravity = Gravity.CENTER;
        pictureLayoutParams.topMargin = AppUtil.getConfigValue(10);
        ((PictureViewHolder) holder).pictureView.setLayoutParams(pictureLayoutParams);
        ViewGroup.LayoutParams pictureViewPortParams = ((PictureViewHolder) holder).pictureView.getLayoutParams();
        ((PictureViewHolder) holder).pictureView.setLayoutParams(pictureViewPortParams);
        ((PictureViewHolder) holder).pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        ((PictureViewHolder) holder).bindAlbum(albums.get(position));
    }


    @Override
    public int getItemCount() {
        // One row per album, with no header or empty-state row.
        return albums.size();
    }


    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class so the click handler can reach the adapter's context for analytics.
     */
    public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView pictureView;
        private ItemClickListener listener;

        public PictureViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.pictureView = (ImageView) itemView.findViewById(R.id.iv_pet);
            this.listener = listener;
            pictureView.setOnClickListener(this);
        }

        //绑定一些详细的信息至当前的该视图
        public void bindAlbum(SimpleAlbum simpleAlbum) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(simpleAlbum.getPicture(), pictureView, AppController.getInstance().getPlainOptions());
            // The id tag is what onClick sends to the listener, so it must be set on every bind or
            // a recycled view would open the previous album.
            pictureView.setTag(simpleAlbum.getId());
        }

        @Override
        public void onClick(View v) {

            // Only the picture view registers this holder as its click listener, so the iv_pet
            // case is the one expected.
            switch (v.getId()) {
                case R.id.iv_pet:
                    MobclickAgent.onEvent(context, "wo_wdcw_djcs");
                    // The cast needs getId to supply a String; getLayoutPosition gives the row's
                    // current position in the layout.
                    listener.onItemClick((String) pictureView.getTag(), getLayoutPosition());
                    break;
                default:
                    break;
            }
        }
    }


    //监听器接口定义
    private interface ItemClickListener {
        void onItemClick(String id, int pos);
    }


}
