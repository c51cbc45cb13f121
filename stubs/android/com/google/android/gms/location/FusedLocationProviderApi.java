/*
 * Stand-in for Google Play services' fused location provider: it hands on what Android's own
 * LocationManager has. The last location is the GPS provider's last known one, else the network
 * provider's (a Robolectric test sets it with ShadowLocationManager.simulateLocation or
 * setLastKnownLocation). requestLocationUpdates delivers that location on the main looper and then
 * forwards the GPS provider's updates until removeLocationUpdates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location location = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Unlike the library's, which returns a PendingResult<Status>, this returns nothing; so does
     * removeLocationUpdates.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final Location last = getLastLocation(client);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (forwarders.containsKey(listener)) listener.onLocationChanged(last);
                }
            });
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
    }
}
