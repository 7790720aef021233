// Stand-in for the Qupai video SDK's project options; the stand-in recorder uses the video size
// (its thumbnails have it).
package com.duanqu.qupai.engine.session;

public class ProjectOptions {
    public final int videoWidth;
    public final int videoHeight;

    ProjectOptions(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public static class Builder {
        private int width = 480;
        private int height = 480;

        public Builder setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This stub drops the frame rate and duration range, unlike the Qupai builder, which keeps
         * both for the recorder.
         */
        public Builder setVideoFrameRate(int fps) {
            return this;
        }

        public Builder setDurationRange(float minSeconds, float maxSeconds) {
            return this;
        }

        public ProjectOptions get() {
            return new ProjectOptions(width, height);
        }
    }
}
