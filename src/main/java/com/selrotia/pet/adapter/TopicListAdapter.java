/*
 * Shows a list of Topic objects in a RecyclerView using one row layout. Each row shows a list
 * picture, a title and a join-count label. The holder caches the three views, and onBindViewHolder
 * fills them by position.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.Topic;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Topic> topics;
    private Context context;

    public TopicListAdapter(Context c, ArrayList<Topic> data){
        // The caller's list is kept by reference, so changes to it show up after the caller
        // notifies the adapter.
        this.topics=data;
        this.context=c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's for inflation.
        context=parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_topic_list, parent, false);
        return new TopicItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row picture is loaded asynchronously with the app's shared background options.
        ImageLoader.getInstance().displayImage((topics.get(position).getList_picture()), ((TopicItemHolder) holder).icon, AppController.getInstance().getBgOptions());
        ((TopicItemHolder) holder).title.setText(topics.get(position).getTitle());
        ((TopicItemHolder) holder).joinText.setText(topics.get(position).getJoin_num()+"人参与了投票");
    }



    @Override
    public int getItemCount() {
        return topics.size();
    }


    public class TopicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private TextView joinText;

        public TopicItemHolder(View v){
            super(v);
            icon=(ImageView)v.findViewById(R.id.iv_icon);
            title=(TextView)v.findViewById(R.id.tv_title);
            // The join-count text goes into the view with id tv_content.
            joinText=(TextView)v.findViewById(R.id.tv_content);

        }


        @Override
        public void onClick(View v) {

        }

        public void bind(Topic topic){

        }
    }


}
