/*
 * Stand-in for the Facebook SDK's LoginManager. A login reports, on the main looper, to the callback
 * last registered: onCancel, unless the run handed it a profile with setTestProfile (the stand-in's
 * test hook, not the SDK's); then onSuccess with a new AccessToken for that profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static JSONObject profile;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: the user the next logins sign in as; a null id makes them cancel again. */
    public static void setTestProfile(String id, String name, String email) {
        try {
            profile = id == null ? null : new JSONObject().put("id", id).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager is ignored; the SDK ties the callback to it and calls it from
        // onActivityResult.
        this.callback = callback;
    }

    /**
     * Activity and permissions go unused; the SDK opens its login screen asking for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        final JSONObject user = profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (user == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), user)));
                }
            }
        });
    }
}
