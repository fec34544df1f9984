/** Stand-in for the source of a Facebook access token: the stand-in's sign-in is a web login. */
package com.facebook;

public enum AccessTokenSource {
    WEB_VIEW
}
