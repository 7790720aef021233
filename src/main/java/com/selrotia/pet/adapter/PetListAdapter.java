/*
 * Supplies a RecyclerView with one row per SimplePet, inflating each row from the yhy_album_item
 * layout and keeping its ImageView in a PetViewHolder. The framework callbacks delegate to the
 * public createHolder and bindHolder methods, so other code can build or bind holders the same
 * way.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrotia.pet.R;
import com.selrotia.pet.model.SimplePet;

import java.util.ArrayList;

public class PetListAdapter extends RecyclerView.Adapter {

    private ArrayList<SimplePet> pets;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PetListAdapter(Context context, ArrayList<SimplePet> pets) {
        this.context = context;
        this.pets = pets;
    }

    public PetViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yhy_album_item, parent, false);
        return new PetViewHolder(view);
    }

    public void bindHolder(final PetViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemCount() {
        // The pet list is read on every call and must not be null.
        return pets.size();
    }

    class PetViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public PetViewHolder(View view) {
            super(view);
            // The avatar is looked up once per holder, so binding need not search the view tree
            // again.
            avatar = (ImageView) view.findViewById(R.id.yhy_item_iv);
        }
    }
}
