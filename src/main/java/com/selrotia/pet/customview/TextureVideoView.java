/*
 * Wraps a MediaPlayer that play() creates afresh for each URL, tracks it in a PlayState, and
 * forwards its prepare, buffering, progress, pause, stop, finish and release events to one
 * listener. The Surface made from the view's texture is handed to whichever player exists, whether
 * the texture or the player arrives first. Every path that ends playback goes through
 * releasePlayer(), which stops progress reports, frees the player, sets RELEASE and fires
 * onRelease. After that, stop() adds onStop, while completion adds onPlayFinish instead.
 */
package com.selrotia.pet.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * TextureView that plays a video URL with a MediaPlayer and reports its states to a
 * VideoStateListener. The player may start before the surface exists; the picture joins it then.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public enum PlayState {INIT, PREPARING, PLAYING, PAUSE, RELEASE}

    /**
     * Every callback is optional.
     */
    public static abstract class VideoStateListener {
        public void onPrepare() {}
        public void onPlaying() {}
        public void onBuffering() {}
        public void onProgress(int maxDuration, int currentDuration) {}
        public void onPause() {}
        public void onStop() {}
        public void onPlayFinish() {}
        public void onRelease() {}
        public void onTextureViewAvailable() {}
        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {}
    }

    /**
     * Null object, so callbacks never need a null check; setOnStateChangeListener falls back to it
     * when given null.
     */
    private static final VideoStateListener NO_LISTENER = new VideoStateListener() {};
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayer player;
    private Surface surface;
    private PlayState state = PlayState.INIT;
    private VideoStateListener listener = NO_LISTENER;

    /**
     * Reports progress every 500 ms while the state is PLAYING and reschedules itself. Any other
     * state ends the chain, and releasePlayer also removes it before the player is freed.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == PlayState.PLAYING) {
                listener.onProgress(player.getDuration(), player.getCurrentPosition());
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnStateChangeListener(VideoStateListener listener) {
        this.listener = listener == null ? NO_LISTENER : listener;
    }

    public PlayState getState() {
        return state;
    }

    public void play(String url) {
        // Drops any earlier player first, so playing a new URL fires onRelease before onPrepare.
        releasePlayer();
        player = new MediaPlayer();
        // If no surface exists yet, onSurfaceTextureAvailable attaches one to this player later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setPlaying();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBuffering();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onPlaying();
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releasePlayer();
                listener.onPlayFinish();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. stop() reports onRelease, then onStop.
                stop();
                return true;
            }
        });
        // Set before the data source, so a synchronous failure below still goes from PREPARING to
        // RELEASE through stop().
        state = PlayState.PREPARING;
        listener.onPrepare();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            stop();
        }
    }

    public void pause() {
        // Only a playing player is paused; calls in other states are ignored, just as resume()
        // ignores every state but PAUSE.
        if (state == PlayState.PLAYING) {
            player.pause();
            state = PlayState.PAUSE;
            listener.onPause();
        }
    }

    public void resume() {
        if (state == PlayState.PAUSE) {
            player.start();
            setPlaying();
        }
    }

    public void stop() {
        if (player != null) {
            releasePlayer();
            listener.onStop();
        }
    }

    private void setPlaying() {
        state = PlayState.PLAYING;
        listener.onPlaying();
        // Removing the task first keeps a single progress chain when setPlaying runs again after
        // resume().
        removeCallbacks(progressTask);
        post(progressTask);
    }

    private void releasePlayer() {
        if (player != null) {
            // Cancelled before release() so that a pending progress report cannot query a freed
            // player.
            removeCallbacks(progressTask);
            player.release();
            player = null;
            state = PlayState.RELEASE;
            listener.onRelease();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
        listener.onTextureViewAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        listener.onSurfaceTextureDestroyed(surfaceTexture);
        if (player != null) {
            // Detaches the player before releasing the Surface it draws into.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true tells the TextureView that its SurfaceTexture may be released now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
