/*
 * Background worker that deletes the Firebase instance ID, blanks the device token saved under
 * PrefKeys.deviceToken, then fetches a new token and saves it. The steps run in order on the
 * IntentService worker thread, which the blocking deleteInstanceId call needs.
 */
package com.bratalor.orderingapp.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTokenService extends IntentService {
    public static final String serviceName = DeleteTokenService.class.getSimpleName();

    public DeleteTokenService() {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            AppLogger.debug("Token before deletion: " + readSavedToken());
            FirebaseInstanceId.getInstance().deleteInstanceId();
            // The token is blanked before a new one is fetched, so if getToken returns null,
            // readers get their default rather than the deleted token.
            saveToken("");
            AppLogger.debug("Token deleted. Proof: " + readSavedToken());

            AppLogger.debug("Getting new token");
            saveToken(FirebaseInstanceId.getInstance().getToken());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveToken(String token) {
        BratalorApplication.getInstance().getPreferences().putString(PrefKeys.deviceToken, token);
    }

    private String readSavedToken() {
        PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
        return prefs.getString(PrefKeys.deviceToken, "");
    }
}
