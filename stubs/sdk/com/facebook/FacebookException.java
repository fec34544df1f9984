/** Stand-in for a Facebook SDK error. The Facebook sign-in stand-in never reports one. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
