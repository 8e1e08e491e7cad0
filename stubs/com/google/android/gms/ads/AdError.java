/* Stand-in for the Google Mobile Ads SDK, which is not available here: only the members the app calls; no ad is ever served. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code, String message, String domain) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
