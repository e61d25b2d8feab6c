package com.facebook;

/** Stand-in for the Facebook SDK's error: the message that the Facebook app answered with. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
