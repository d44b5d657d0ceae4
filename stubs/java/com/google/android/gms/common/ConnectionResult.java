package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services can't run here): only the
 * status code that the app compares against.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
