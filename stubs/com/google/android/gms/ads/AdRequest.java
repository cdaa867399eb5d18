// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// It never fills an ad: every load reports no fill, so the app's flows go on.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
