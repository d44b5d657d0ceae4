package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (no ad service here).
 */
public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The id is ignored here, while the real builder records it in the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
