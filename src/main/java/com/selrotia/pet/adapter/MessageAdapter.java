/*
 * Chooses between a message row layout and a footer layout holding a progress bar, based on view
 * type. getItemCount returns a fixed ten and onBindViewHolder sets nothing, so rows show only
 * their inflated layouts.
 */
package com.selrotia.pet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selrotia.pet.R;
import com.selrotia.pet.model.Message;

import java.util.List;

public class MessageAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_FOOTER=2;

    private List<Message> messages;

    public MessageAdapter( List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than TYPE_MESSAGE gets the footer layout.
        if (viewType == TYPE_MESSAGE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_message, parent, false);
            holder = new MessageViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
