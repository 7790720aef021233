/*
 * Wraps one MediaRecorder per start: start builds and starts it, stop ends the take, cancel also
 * deletes the file, and release frees the recorder. Call release after stop or cancel; it clears
 * the reference, so later stop and release calls do nothing.
 */
package com.selrotia.pet.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one file with MediaRecorder.
 */
public class AudioRecorder {

    private final MediaRecorder.OnErrorListener errorListener;
    private final int outputFormat;
    private final String path;
    private MediaRecorder recorder;
    /** The caller's view of the recorder: 2 while stopping, 1 when done with it. */
    private int state;

    public AudioRecorder(MediaRecorder.OnErrorListener errorListener, int outputFormat, String path) {
        this.errorListener = errorListener;
        this.outputFormat = outputFormat;
        this.path = path;
    }

    public void start() {
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(errorListener);
        // MediaRecorder needs this order: the source, then the output format, then the encoder and
        // output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(outputFormat);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file holds nothing
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and throws the recording away.
     */
    public void cancel() {
        stop();
        // The delete result is ignored, so a missing file is no error.
        new File(path).delete();
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void setState(int state) {
        this.state = state;
    }
}
