/*
 * Lists music entries with an icon and a name, and marks the entry at selectedPosition with a dark
 * overlay and a running playing animation. The item count comes from musicIcons, and each bind
 * reads both musicIcons and musicNames at the same position, so both arrays must cover every index
 * below that count. Cell size and margins are set once per holder through the AppSettings passed
 * in.
 */
package com.selrotia.pet.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.util.AppSettings;

public class PetMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts at 0, so the first entry is marked selected until setSelectedPosition changes it.
     */
    int selectedPosition = 0;
    int[] musicIcons = new int[]{};

    String[] musicNames = new String[]{"原音",
            "変態乳牛",
            "鸡叫进行曲",
            "忍者逗趣",
            "淡雅时光",
            "疯狂大笑",
            "欢乐谣",
            "倒霉鬼",
            "起来嗨",
            "偷窥狂",
            "社会摇",
            "小妖巡山",
            "贼眉鼠眼",
            "FC马戏团",
            "东张西望",
            "起床号",
            "呀买碟",
            "温馨小调",
            "屯里人",
            "忙碌时光",
            "调皮鬼",
            "柯南",
            "咚咚咚",
            "尴尬瞬间",
            "功夫",
            "滑稽音效",
            "热带风情",
            "偷偷摸摸",
            "调皮午后",
            "爵士",
            "江南style"
    };


    AppSettings sizeScaler;


    public PetMusicAdapter(AppSettings sizeScaler) {
        this.sizeScaler = sizeScaler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view;

        view = mInflater.inflate(R.layout.adapter_music, parent, false);
        MusicViewHolder musicViewHolder = new MusicViewHolder(view);

        return musicViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PetMusicAdapter.MusicViewHolder) {
            ((MusicViewHolder) holder).icon.setImageResource(musicIcons[position]);
            ((MusicViewHolder) holder).nameView.setText(musicNames[position]);

            if (selectedPosition == position) {
                ((MusicViewHolder) holder).coverBlack.setVisibility(View.VISIBLE);
                ((MusicViewHolder) holder).playingIcon.setVisibility(View.VISIBLE);

                // The playing icon's drawable must be an AnimationDrawable from the layout, or
                // this cast throws; the isRunning check keeps a rebind from restarting it.
                AnimationDrawable playingAnimation = (AnimationDrawable) ((MusicViewHolder) holder).playingIcon.getDrawable();

                if (!playingAnimation.isRunning())
                    playingAnimation.start();
            } else {
                ((MusicViewHolder) holder).coverBlack.setVisibility(View.GONE);
                ((MusicViewHolder) holder).playingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the index; rows change their overlay only when they are rebound, so callers need
     * to notify the adapter after calling this.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // Counts musicIcons, not musicNames, so only as many rows appear as there are icons.
        return musicIcons.length;
    }


    /**
     * Non-static inner class, so it can read sizeScaler from the adapter that creates it.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView coverBlack;
        ImageView playingIcon;
        TextView nameView;

        public MusicViewHolder(View itemView) {
            super(itemView);

            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.coverBlack = (ImageView) itemView.findViewById(R.id.iv_cover_black);
            this.playingIcon = (ImageView) itemView.findViewById(R.id.iv_music_playing);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);


            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_music);
            // The frame gets a 154 by 154 size and 10 side margins, each passed through
            // sizeScaler.dpToPx; LinearLayout params assume frame_music sits inside a
            // LinearLayout.
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(sizeScaler.dpToPx(154), sizeScaler.dpToPx(154));
            frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            frameLayoutParams.leftMargin = sizeScaler.dpToPx(10);
            frameLayoutParams.rightMargin = sizeScaler.dpToPx(10);
            frameLayout.setLayoutParams(frameLayoutParams);


        }


    }
}
