package com.google.android.gms.auth;

/**
 * Stand-in for Google sign-in's base exception (Google sign-in can't run here).
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
