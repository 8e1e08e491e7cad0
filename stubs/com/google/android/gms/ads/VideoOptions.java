/* Stand-in for the Google Mobile Ads SDK, which is not available here: only the members the app calls; no ad is ever served. */
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
