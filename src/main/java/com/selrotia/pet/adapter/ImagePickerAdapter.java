/*
 * Backs a grid of local images for picking, optionally preceded by a camera tile at position 0
 * that shifts every image index by one. Selection is a separate list of Image objects.
 * toggleSelection flips one entry, selectPaths adds the entries whose path matches ignoring case,
 * and setImages replaces the data and clears the selection. getView picks a layout by view type,
 * reuses image cells through an ImageViewHolder stored as the view's tag, and sizes cells to the
 * square set by setItemSize. Thumbnails load with Glide only once that size is positive.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.model.Image;
import com.selrotia.pet.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera = true;
    private boolean showCheckmark = true;
    private List<Image> images = new ArrayList<>();
    private List<Image> selectedImages = new ArrayList<>();
    private int itemSize;
    /**
     * Square params shared by all cells. They stay MATCH_PARENT both ways until setItemSize
     * supplies a size.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public ImagePickerAdapter(Context context, boolean needCamera) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showCamera = needCamera;
        itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.white)
                .showImageForEmptyUri(R.color.main_font_grey)
                .showImageOnFail(android.R.color.white)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setShowCheckmark(boolean showCheckmark) {
        this.showCheckmark = showCheckmark;
    }

    /**
     * Does nothing when the value is unchanged, which avoids a needless refresh.
     */
    public void setShowCamera(boolean b) {
        if (showCamera == b) return;
        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Relies on Image equality through contains and remove, so one call adds the image and the
     * next removes it.
     */
    public void toggleSelection(Image image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths with no matching image are skipped. The grid refreshes only if the selection ends up
     * non-empty.
     */
    public void selectPaths(ArrayList<String> paths) {
        for (String path : paths) {
            Image image = findImageByPath(path);
            if (image != null) selectedImages.add(image);
        }
        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Scans in order and returns the first image whose path equals the argument ignoring case.
     * Returns null when none matches or the list is empty.
     */
    private Image findImageByPath(String path) {
        if (images != null && images.size() > 0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * The selection is cleared first because it holds Image objects from the old data. A non-empty
     * list is stored as given, while null or empty input empties the current list.
     */
    public void setImages(List<Image> images) {
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        }else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Skips an unchanged size; otherwise it builds new square params that getView applies to each
     * cell.
     */
    public void setItemSize(int size) {
        if (itemSize == size) return;
        this.itemSize = size;
        itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, camera and image, so recycled views come back only to positions of
        // their own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        // Example: five images with the camera shown give six cells.
        return showCamera ? images.size() + 1 : images.size();
    }

    public Image getImage(int position) {
        // With the camera shown, position 0 returns null and position 3 returns images.get(2).
        // Without it, positions map directly.
        return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_CAMERA) {
            // The camera tile is inflated fresh each time and its tag is cleared. If that view is
            // later offered as convertView for an image, the null tag forces a new image layout.
            convertView = inflater.inflate(R.layout.list_item_camera, parent, false);

            convertView.setTag(null);
        } else if (type == TYPE_IMAGE) {
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_image, parent, false);
                holder = new ImageViewHolder(convertView);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.list_item_image, parent, false);
                    holder = new ImageViewHolder(convertView);
                }
            }
            if (holder != null) {
                holder.bind(getImage(position));
            }
        }

        /** Fixed View Size */
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // A cell whose height differs from itemSize gets the shared square params. The cast holds
        // because inflating against the grid gives the view the grid's LayoutParams type.
        if (lp.height != itemSize) {
            convertView.setLayoutParams(itemLayoutParams);
        }

        return convertView;
    }

    class ImageViewHolder {
        ImageView thumbnail;
        ImageView checkmark;
        View mask;

        ImageViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            // Storing itself as the tag lets getView find this holder again when the view is
            // recycled.
            view.setTag(this);
        }

        void bind(final Image image) {
            // Null stands for the camera position, which has nothing to bind.
            if (image==null) return;
            if (showCheckmark) {
                checkmark.setVisibility(View.VISIBLE);
                // A selected image shows the selected checkmark and the mask overlay; an
                // unselected one hides the mask.
                if (selectedImages.contains(image)) {
                    checkmark.setImageResource(R.drawable.btn_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
            }

            File imgFile = new File(image.path);
                DebugLog.log("data path is " +image.path );
            // Thumbnail loading waits until setItemSize has given a positive size.
            if (itemSize > 0) {
                com.bumptech.glide.Glide.with(context).load(imgFile).placeholder(R.drawable.default_pet_pic).into(thumbnail);
            }

        }
    }
}
