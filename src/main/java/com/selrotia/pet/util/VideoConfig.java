/*
 * Holds the recorder's limits and bitrate and reads a file's duration through
 * MediaMetadataRetriever.
 */
package com.selrotia.pet.util;

import android.media.MediaMetadataRetriever;

/**
 * The video recorder's settings.
 */
public class VideoConfig {

    /** Shortest and longest recording, in seconds. */
    public static final float DURATION_MIN = 2f;
    public static final float DURATION_MAX = 8f;

    /** Bits per second of the exported video. */
    public static final int BITRATE = 2000 * 1000;

    /**
     * The video's length in whole seconds, 0 when the file gives none.
     */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds and is rounded to the nearest second: 2500 gives 3,
            // 2499 gives 2.
            return ms == null ? 0 : Math.round(Long.parseLong(ms) / 1000f);
        } catch (RuntimeException e) {
            // A path that cannot be opened or a duration that does not parse as a long lands here.
            return 0;
        } finally {
            try {
                // Released on every path; a failure while releasing is only printed, so it never
                // replaces the returned value.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
