package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's exception that carries a consent screen (Google sign-in can't run
 * here).
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
