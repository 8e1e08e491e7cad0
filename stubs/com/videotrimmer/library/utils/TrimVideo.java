package com.videotrimmer.library.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the video-trimmer library's TrimVideo (the library is not served): there is no
 * trimming screen, so start() opens nothing and no result comes back.
 */
public class TrimVideo {
    public static final int VIDEO_TRIMMER_REQ_CODE = 324;
    public static final String TRIMMED_VIDEO_PATH = "trimmed_video_path";

    public static Builder activity(String uri) {
        return new Builder(uri);
    }

    public static String getTrimmedVideoPath(Intent intent) {
        return intent.getStringExtra(TRIMMED_VIDEO_PATH);
    }

    public static final class Builder {
        private final String uri;
        private boolean hideSeekBar;
        private String destination;

        Builder(String uri) {
            this.uri = uri;
        }

        public Builder setHideSeekBar(boolean hideSeekBar) {
            this.hideSeekBar = hideSeekBar;
            return this;
        }

        public Builder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public void start(Activity activity) {
        }
    }
}
