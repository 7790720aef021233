/*
 * RecyclerView adapter that shows one text row per string in words. onCreateViewHolder delegates
 * to createHolder, which inflates item_choose_breed, and onBindViewHolder delegates to bindHolder,
 * which sets the row's text.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.pet.R;

import java.util.List;

public class BreedChooseAdapter extends Adapter {

    /**
     * Read at bind time; position indexes straight into this list.
     */
    private List<String> words;
    /**
     * Last row view inflated; each createHolder overwrites it.
     */
    private View itemView;
    private Context context;
    private BreedChooseListener listener;

    public BreedChooseAdapter(Context context, List<String> words) {
        this.words = words;
        this.context = context;
    }

    public void setListener(BreedChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        BreedChooseViewHolder holder1 = (BreedChooseViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    class BreedChooseViewHolder extends ViewHolder {
        TextView breedView;

        public BreedChooseViewHolder(View view) {
            super(view);
            breedView = (TextView) view.findViewById(R.id.id_tv_common_breed);
        }

    }
    /**
     * Callbacks that pass the tapped or selected row view and its position.
     */
    public interface BreedChooseListener {
        public void onItemClick(View view, int pos);
        public void onItemSelected(View view, int pos);
    }
    public BreedChooseViewHolder createHolder(final ViewGroup parent, int viewType) {
        itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_choose_breed, parent, false);
        final BreedChooseViewHolder vh = new BreedChooseViewHolder(itemView);

        return vh;
    }

    public void bindHolder(final BreedChooseViewHolder holder, final int position) {
        // Row text is the string at the same position, unchanged.
        holder.breedView.setText(words.get(position));

    }

    @Override
    public int getItemCount() {
        // One row per string; an empty list shows nothing.
        return words.size();
    }
}
