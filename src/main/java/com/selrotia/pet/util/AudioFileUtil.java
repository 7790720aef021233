/*
 * Fixes where the voice note is recorded and in what container; every recording reuses voice.m4a
 * and replaces the last one.
 */
package com.selrotia.pet.util;

import android.media.MediaRecorder;

import com.selrotia.pet.AppController;

import java.io.File;

/**
 * The voice note: one AAC recording in an MPEG-4 file in the cache directory.
 */
public class AudioFileUtil {

    public static int getFormat() {
        return MediaRecorder.OutputFormat.MPEG_4;
    }

    public static String getPath() {
        return new File(AppController.getInstance().getCacheDir(), "voice.m4a").getPath();
    }
}
