/*
 * Stand-in for the Facebook SDK's GraphRequest: the me-request answers, on the main looper, with the
 * fields named in the "fields" parameter (id and name when none is given) that the token's profile has,
 * or with none while a test makes it fail.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Test hook, not the SDK's: while set, me-requests fail (no network, expired token) with a null object. */
    public static boolean failing;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK's, which returns a GraphRequestAsyncTask, this returns nothing.
     */
    public void executeAsync() {
        final JSONObject object = new JSONObject();
        String fields = parameters.getString("fields");
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                if (accessToken.profile.has(field.trim())) {
                    object.put(field.trim(), accessToken.profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final JSONObject answer = failing ? null : object;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A failed SDK response also carries a FacebookRequestError from getError; this
                // one has none.
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }
}
