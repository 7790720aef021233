/*
 * Shows a row of voice names in a RecyclerView and tracks which one is selected, tinting the
 * selected title red and the others with the voice text colour. A tap on a title that is not
 * already selected goes from the holder through a private VoiceSelectListener to setSelected,
 * which stores the index, redraws every row and then reports the index to the IndexListener given
 * at construction.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.callback.IndexListener;

public class VoiceChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] names;
    private Context context;
    private boolean selectable = false;
    /**
     * Index into names; it starts at 0, so the first voice is selected until changed.
     */
    private int selected = 0;
    IndexListener listener;

    public VoiceChooseAdapter(Context context, String[] names, IndexListener listener) {
        this.names = names;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Also callable from outside; unlike the click path it does not skip the current index, so the
     * listener hears the index even when it is unchanged. The listener is called without a null
     * check and must be set.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
        listener.onPageSelected(selected);
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_voice_choose, parent, false);
        // Each holder gets its own callback, but every one routes back to this adapter's
        // setSelected.
        return new VoiceViewHolder(view, new VoiceSelectListener() {
            @Override
            public void onSelected(int position) {
                setSelected(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VoiceViewHolder curHolder = (VoiceViewHolder) holder;
        if (selected == position) {
            curHolder.title.setTextColor(context.getResources().getColor(R.color.main_font_red));
        } else {
            curHolder.title.setTextColor(context.getResources().getColor(R.color.voice_text_color));
        }
        curHolder.title.setText(names[position]);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    private interface VoiceSelectListener {
        void onSelected(int position);
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        VoiceSelectListener listener;

        public VoiceViewHolder(View itemView, VoiceSelectListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_voice_name);

            this.listener = listener;

            // four items share the screen width
            int width = (int) (AppController.getInstance().getAppSettings().getScreenWidth() / 4f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                    (int) context.getResources().getDimension(R.dimen.title_height));
            title.setLayoutParams(params);
            title.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_voice_name:
                    // Tapping the already selected title does nothing.
                    if (getAdapterPosition() != selected) {
                        listener.onSelected(getAdapterPosition());
                    }
                    break;
            }
        }
    }
}
