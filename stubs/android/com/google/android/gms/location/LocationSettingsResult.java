/*
 * Stand-in for Google Play services' LocationSettingsResult: always status 0 (SUCCESS).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

    public Status getStatus() {
        return new Status(0);
    }
}
