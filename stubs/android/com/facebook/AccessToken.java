/*
 * Stand-in for the Facebook SDK's AccessToken: a token made on the device for the profile a test
 * handed to LoginManager.setTestProfile; GraphRequest's me-request answers with that profile.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private final String token;
    final JSONObject profile;

    /**
     * The SDK's constructor takes app and user ids, not a profile.
     */
    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }
}
