package com.google.android.gms.auth;

import android.content.Context;

/**
 * Stand-in for Google sign-in's token source (Google sign-in can't run here): it hands out a
 * bearer token named after the account and scope, which the stand-in script server accepts.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * Never throws here, while the real call can throw IOException or GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope) {
        return "stand-in." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    public static void invalidateToken(Context context, String token) {
    }
}
