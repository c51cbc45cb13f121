/*
 * Keeps the saved push token current whenever Firebase issues a new one.
 */
package com.bratalor.orderingapp.fcm;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Writes the current token to PrefKeys.deviceToken, the same key DeleteTokenService writes, each
 * time onTokenRefresh() runs.
 */
public class RefreshInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // getToken can return null; it is stored as is, and a null put removes the key, so readers
        // then get their default.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLogger.debug("Refreshed token: " + refreshedToken);
        saveToken(refreshedToken);
    }

    private void saveToken(String refreshedToken) {
        BratalorApplication.getInstance().getPreferences().putString(PrefKeys.deviceToken, refreshedToken);
        AppLogger.debug("Token : " + refreshedToken);
    }
}
