/**
 * Stand-in for a Facebook access token. The sign-in stand-in issues tokens whose text is the
 * signed-in user's Graph data (JSON), so the Graph stand-in can answer "me" from the token alone.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private final String token;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Collection<String> expiredPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime,
                       Date dataAccessExpirationTime) {
        // Keeps only the token text, unlike the Facebook SDK.
        this.token = accessToken;
    }

    public String getToken() {
        return token;
    }
}
