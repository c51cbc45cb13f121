/*
 * Runs a Facebook login and passes the user's profile JSON to a listener. The constructor
 * initialises the SDK and creates a callback manager. registerCallback attaches success, cancel
 * and error handlers to LoginManager and returns that manager, and loginWithPermissions starts the
 * login for public_profile and email. On success a Graph "me" request fetches a few profile fields
 * asynchronously, and its JSON, as a string, goes to the ResultCallback given to setListener.
 * registerCallback must run before the login starts, and the activity's results must be forwarded
 * to the returned manager, or the handlers never run.
 */
package com.bratalor.orderingapp.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bratalor.orderingapp.callback.ResultCallback;
import com.bratalor.orderingapp.util.AppLogger;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginHelper {
    /**
     * Must be an Activity for loginWithPermissions, which casts it; it is also used for every
     * Toast.
     */
    private Context context;
    private CallbackManager callbackManager;
    private ResultCallback listener;

    public FacebookLoginHelper(Context context, CallbackManager callbackManager) {
        this.context = context;
        this.callbackManager = callbackManager;

        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
        // Replaces the manager passed in; registerCallback registers on this new one and returns
        // it.
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The listener is read only when the Graph response arrives, so it can be set any time before
     * then.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public CallbackManager registerCallback() {

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(context, "LOGIN SUCCESS", Toast.LENGTH_SHORT).show();

                AppLogger.debug(loginResult.getAccessToken().getToken());

                AppLogger.debug(loginResult.getAccessToken().toString());

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // With no JSON object, an error toast is shown and the listener is
                                // not called.
                                if (object == null) {
                                    Toast.makeText(context, "LOGIN ERROR", Toast.LENGTH_SHORT).show();
                                } else if (listener != null) {
                                    listener.onResult(object.toString());
                                } else {
                                    Toast.makeText(context, "Login Successful. Finish Listener callback is missing.", Toast.LENGTH_LONG).show();
                                }
                                AppLogger.debug("JSONObject : " + object);
                                AppLogger.debug("Response : " + response);
                            }
                        });
                Bundle parameters = new Bundle();
                // The listener's JSON holds only these requested fields, and email is returned
                // only when the user has granted that permission.
                parameters.putString("fields", "id, name, link, email");
                request.setParameters(parameters);
                // The request runs off the calling thread; onCompleted is delivered later on the
                // main thread.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "LOGIN CANCEL", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                AppLogger.verbose("registerCallback FacebookException " + exception.getMessage());
                Toast.makeText(context, "LOGIN ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        return callbackManager;
    }

    public void loginWithPermissions() {
        // Throws ClassCastException if the constructor was given a context that is not an
        // Activity.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
    }
}
