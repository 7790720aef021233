/*
 * Backs the folder list of a photo chooser. Row 0 is a made-up "all pictures" entry, and rows 1
 * onward map to folders shifted down by one. The selected row shows an indicator, and
 * setSelectedPosition and setFolders both trigger a redraw. Covers load from local files with
 * Glide and are centre-cropped.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrotia.pet.R;
import com.selrotia.pet.model.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择文件夹列表适配器
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount and countAllImages work before setFolders is called.
     */
    private List<Folder> folders = new ArrayList<Folder>();
    /**
     * Index of the selected row, counting the all-pictures row as 0, which is selected by default.
     */
    int selectedPosition = 0;

    int coverSize;

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cover edge length in pixels, read from the folder_cover_size dimension.
        coverSize =  this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    public void setFolders(List<Folder> folders) {
        // A non-empty list is kept by reference. Null or empty input clears the list currently
        // held instead, and that list may be one the caller passed earlier.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the all-pictures entry, so an empty folder list still gives a count of
        // 1.
        return folders.size() + 1;
    }

    public Folder getFolder(int position) {
        // Maps a row to a folder by subtracting one: row 0 returns null, and row 3 returns
        // folders.get(2).
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            // The FolderViewHolder constructor sets this tag, so every view inflated here carries
            // its holder.
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null) {
            if (i == 0) {
                holder.name.setText("所有图片");
                // Folders holding 3 and 5 images show 8 here, followed by the count unit.
                holder.size.setText(countAllImages() + "张");

                // The all-pictures cover reuses the first folder's cover. With no folders, the
                // cover keeps whatever image the recycled view last showed.
                if (folders.size() > 0) {
                    Folder f = folders.get(0);
                    Glide.with(context)
                            .load(new File(f.cover.path))
                            .error(R.drawable.default_error)
                            .centerCrop()
                            .into(holder.cover);
                }
            } else {
                holder.bind(getFolder(i));
            }
            
            // Visibility is set on every bind because recycled views would otherwise keep an
            // earlier row's indicator. INVISIBLE keeps the indicator's space so the layout does
            // not shift.
            if(this.selectedPosition == i)
            	holder.indicator.setVisibility(View.VISIBLE);
            else
            	holder.indicator.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Sums the image counts of all folders; it returns 0 for an empty list without looping.
     */
    private int countAllImages() {
        int count = 0;
        if(folders == null || folders.size() <= 0)
        	return count;

        for (Folder folder : folders) {
            count += folder.images.size();
        }

        return count;
    }
    
    public void setSelectedPosition(int position) {
    	// Redraws only when the selection actually changes.
    	if(this.selectedPosition != position) {
    		this.selectedPosition = position;
    		notifyDataSetChanged();
    	}
    }
    
    public int getSelectedPosition() {
    	return this.selectedPosition;
    }

    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;
        RelativeLayout container;

        FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            container = (RelativeLayout) view.findViewById(R.id.rel_container);
            // Stores itself on the row view so getView can get it back when the view is recycled.
            view.setTag(this);
        }

        void bind(Folder folder) {
            name.setText(folder.name);
            size.setText(folder.images.size() + "张");
            // Unlike row 0, which shows default_error only when loading fails, this shows it while
            // the cover loads.
            Glide.with(context)
                    .load(new File(folder.cover.path))
                    .placeholder(R.drawable.default_error)
                    .centerCrop()
                    .into(cover);
        }
    }
}
