/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest, its JSON object.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
