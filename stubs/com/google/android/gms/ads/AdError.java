// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// It never fills an ad: every load reports no fill, so the app's flows go on.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
