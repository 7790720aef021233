// Stand-in for the Qupai video SDK's movie export options (the stand-in recorder encodes nothing).
package com.duanqu.qupai.engine.session;

public class MovieExportOptions {
    public static class Builder {
        /**
         * This stub drops the bitrate and muxer settings, unlike the Qupai builder, which keeps
         * them for the export.
         */
        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions();
        }
    }
}
