/*
 * Binds each image's picture URL into a fixed square cell and passes taps and long presses on the
 * image to one listener. Positions index images directly, since there is no header row.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.AlbumImagelist;
import com.selrotia.pet.util.AppUtil;

import java.util.List;

/**
 * 相册详情里的图片网格，点击交给调用者处理。
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    private Context context;
    /**
     * Held by reference, so the grid reflects changes to it after a notify call.
     */
    private List<AlbumImagelist> images;
    private OnPictureItemListener listener;

    public interface OnPictureItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public PictureAdapter(Context context, List<AlbumImagelist> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnItemClickListener(OnPictureItemListener listener) {
        this.listener = listener;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new PictureViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        // Loads through the shared ImageLoader with the app's plain options; a recycled cell is
        // rebound here with the new URL.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(images.get(position).getPicture(), holder.pictureView, AppController.getInstance().getPlainOptions());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView pictureView;

        PictureViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_pet);
            // Sizes the image to a 236-unit square through getConfigValue, once per holder, so
            // every cell is the same size whatever the layout declares.
            pictureView.getLayoutParams().width = AppUtil.getConfigValue(236);
            pictureView.getLayoutParams().height = AppUtil.getConfigValue(236);
            // The listeners sit on the image rather than the whole item, so only taps on the
            // picture are reported.
            pictureView.setOnClickListener(this);
            pictureView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Consumes the long press so it does not also count as a click.
            return true;
        }
    }
}
