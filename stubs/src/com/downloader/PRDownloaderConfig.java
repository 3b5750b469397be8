// Stand-in for PRDownloader's PRDownloaderConfig: no settings are kept (nothing is resumed across runs).
package com.downloader;

public class PRDownloaderConfig {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
