// Stand-in for the Qupai video SDK's record session settings; the stand-in recorder uses the
// thumbnail options.
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {
    public final ThumbnailExportOptions thumbnailOptions;

    VideoSessionCreateInfo(ThumbnailExportOptions thumbnailOptions) {
        this.thumbnailOptions = thumbnailOptions;
    }

    public static class Builder {
        private ThumbnailExportOptions thumbnailOptions = new ThumbnailExportOptions.Builder().get();

        /**
         * This stub drops camera facing, skin beautifying and movie export options; only the
         * thumbnail options reach the recorder.
         */
        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            thumbnailOptions = options;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo(thumbnailOptions);
        }
    }
}
