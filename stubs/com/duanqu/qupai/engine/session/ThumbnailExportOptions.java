// Stand-in for the Qupai video SDK's thumbnail export options: how many thumbnails a recording
// returns.
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {
    public final int count;

    ThumbnailExportOptions(int count) {
        this.count = count;
    }

    public static class Builder {
        private int count = 1;

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return new ThumbnailExportOptions(count);
        }
    }
}
