package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here):
 * the signed-in user's id, valid for sixty days from the login.
 */
public class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String userId;
    private final long expires;

    AccessToken(String userId) {
        this.userId = userId;
        this.expires = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
