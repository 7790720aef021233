/*
 * Hosts a horizontal RecyclerView of voice options read from a string array. It plays the raw
 * sound for the option that becomes selected. The adapter reports a selected index through
 * onPageSelected. The view forwards that index to the external listener, then loads the matching
 * raw clip into a SoundPool and plays it once loading completes. Horizontal flings cycle the
 * adapter's selection through four slots with wrap-around, and a single tap calls the listener's
 * onReset. Only the two-argument constructor inflates and initialises anything.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.VoiceChooseAdapter;
import com.selrotia.pet.callback.IndexListener;
import com.selrotia.pet.util.DebugLog;

public class VoiceChooseView extends FrameLayout implements IndexListener{

    LinearLayoutManager layoutManager;
    HorizontalScrollView scrollView;
    GestureDetector gestureDetector;
    RecyclerView recList;
    VoiceChooseAdapter voiceAdapter;
    String[] voiceMenu;
    RecyclerView listView;
    /**
     * Used without null checks on tap and on selection, so setVoiceListener must be called first.
     */
    IndexListener voiceListener;// voice change listener;
    int position=0;
    private SoundPool soundPool;
    private int loadedSoundId;
    private static final int MAX_STREAMS = 10;
    private int playingSoundId = 0;

    /**
     * Selection indexes index this array directly, so they must stay in 0..3, the same limits the
     * fling wrap uses.
     */
    public static int[] voiceRawIds = {R.raw.voice_duck,R.raw.voice_bell,R.raw.voice_cat,R.raw.voice_dog};
    /**
     * Neither this constructor nor the three-argument one inflates the layout or creates the pool
     * and adapter.
     */
    public VoiceChooseView(Context context) {
        super(context);
    }
    public VoiceChooseView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.voice_choose_view, this);
        voiceMenu = getResources().getStringArray(R.array.voice_menu);
        // gestureListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        gestureDetector = new GestureDetector(gestureListener);
        setupViews(null,context);
    }


    public VoiceChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews(TypedArray ta, Context context) {
        // Up to MAX_STREAMS streams at once, on the music stream.
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        recList = (RecyclerView) findViewById(R.id.rec_list);
        voiceAdapter = new VoiceChooseAdapter(context,voiceMenu,this);
        recList.setAdapter(voiceAdapter);

        recList = (RecyclerView) findViewById(R.id.rec_list);
        recList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recList.setLayoutManager(layoutManager);
        // Preloads the first voice so loadedSoundId is valid. Nothing plays yet, because the
        // load-complete listener is set only in onPageSelected.
        loadedSoundId = soundPool.load(context,voiceRawIds[0], 1);
    }

    public void setVoiceListener(IndexListener listener){
        this.voiceListener = listener;
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            voiceListener.onReset();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
        // Swiping cycles the selected voice, wrapping around at both ends
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal distance counts, and velocity is ignored. For example, a drag from
            // x=400 to x=250 gives 150 > 120, a left fling, and selection 3 wraps to 0.
            int FLING_MIN_DISTANCE = 120;
            boolean result = true;
            DebugLog.log("Fling Happened!");
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                DebugLog.log("left fling!");
                if(voiceAdapter.getSelected()==3){
                    voiceAdapter.setSelected(0);
                } else {
                    voiceAdapter.setSelected(voiceAdapter.getSelected()+1);
                }
                // Refreshes every row so the highlight moves. Whether the adapter then reports the
                // new index through onPageSelected depends on the adapter.
                voiceAdapter.notifyDataSetChanged();
            } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
                DebugLog.log("right fling!");
                if(voiceAdapter.getSelected()==0){
                    voiceAdapter.setSelected(3);
                } else {
                    voiceAdapter.setSelected(voiceAdapter.getSelected()-1);
                }
                voiceAdapter.notifyDataSetChanged();
            } else {
                result=false;
            }
            return result;
        }


    };
    private void playSound() {
        if (loadedSoundId != -1) {
            // Stops the previous stream so only one voice sounds at a time; 0 means nothing has
            // played yet.
            if (playingSoundId != 0) {
                soundPool.stop(playingSoundId);
            }

            // Keeps the stream id play() returns, which stop() on the next call takes.
            playingSoundId = soundPool.play(loadedSoundId, 1, 1, 0, 0, 1);
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector. onDown returns true, so the detector keeps receiving
        // the rest of the gesture.
        return gestureDetector.onTouchEvent(ev);
    }



    @Override
    public void onPageSelected(int index) {
        voiceListener.onPageSelected(index);
        // Each selection loads a new sound, and loadedSoundId always holds the latest one. For
        // example, index 2 loads voice_cat.
        loadedSoundId = soundPool.load(getContext(), voiceRawIds[index], 1);
        // Replaced on every selection. Whichever load finishes, playSound plays the latest
        // loadedSoundId.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                playSound();
            }
        });

        }

    @Override
    public void onReset() {

    }
}
