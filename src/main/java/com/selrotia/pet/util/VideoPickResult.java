/*
 * Wraps the result Intent of RecordPageActivity and reads the video path and thumbnail paths from
 * its extras.
 */
package com.selrotia.pet.util;

import android.content.Intent;

import com.duanqu.qupai.sdk.android.RecordPageActivity;

/**
 * The video recorder's result: the video file and its thumbnail pictures.
 */
public class VideoPickResult {

    private final Intent data;

    /**
     * data must not be null; an absent extra makes its getter return null.
     */
    public VideoPickResult(Intent data) {
        this.data = data;
    }

    public String getVideoPath() {
        return data.getStringExtra(RecordPageActivity.EXTRA_VIDEO_PATH);
    }

    public String[] getImagePaths() {
        return data.getStringArrayExtra(RecordPageActivity.EXTRA_THUMBNAILS);
    }
}
