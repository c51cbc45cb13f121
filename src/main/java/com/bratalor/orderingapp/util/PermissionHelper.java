/*
 * Handles one runtime permission request at a time for an activity. requestPermissions drops the
 * permissions already held, keeps the callback and asks the system. The activity must pass its
 * onRequestPermissionsResult to this helper, which then calls either onGranted or onDenied exactly
 * once. The callback is kept only between the request and its answer.
 */
package com.bratalor.orderingapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity. The activity forwards its
 * onRequestPermissionsResult here; only this helper's own request code is answered.
 */
public class PermissionHelper {

    // LocationBaseActivity uses 10 (location permission) and 201 (settings dialog).
    private static final int requestCode = 301;

    private Activity activity;
    /**
     * Set only while a request is waiting; a second request before the answer replaces it, and the
     * first callback is then never called.
     */
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls onGranted at once when every permission is already held; otherwise asks for the
     * missing ones and answers from onRequestPermissionsResult.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Checks every permission; with an empty array nothing is missing and onGranted runs
            // at once.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        // Only the missing names are asked for; for example, of a camera and a storage permission,
        // only the one not yet held.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PermissionHelper.requestCode || callback == null) {
            return;
        }
        // The field is cleared before the call back, so a callback that starts a new request keeps
        // its own callback, and a repeated result is ignored.
        PermissionCallback pending = callback;
        callback = null;
        // An empty result (an interrupted request) counts as denied.
        boolean granted = grantResults.length > 0;
        // A single denied entry makes the whole request denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            pending.onGranted();
        } else {
            pending.onDenied();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
