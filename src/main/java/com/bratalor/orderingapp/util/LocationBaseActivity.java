/*
 * Base activity that gets the device location for subclasses. ensureLocationAccess requests fine
 * location permission if it is missing; once it is held, a GoogleApiClient is built and connected.
 * onConnected checks location settings, may show a dialog to enable them, and only then starts
 * high-accuracy fused updates. Each update is stored in lastLocation and passed to
 * onLocationReceived, and updates stop after the first fix that reports an accuracy. onDestroy
 * removes updates and disconnects the client.
 */
package com.bratalor.orderingapp.util;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bratalor.orderingapp.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationBaseActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Used as a switch case label in onRequestPermissionsResult, which requires it to stay final
     * with a constant initialiser.
     */
    public final int locationPermissionRequestCode = 10;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Latest fix from getLastLocation or onLocationChanged; null until one arrives.
     */
    protected Location lastLocation;

    public abstract void onLocationReceived(Location location);

    public abstract void onLocationPermissionDenied();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When a permission dialog was launched, the client is built later from
     * onRequestPermissionsResult instead of here.
     */
    public void ensureLocationAccess() {
        if (!requestLocationPermissionIfNeeded()) {
            buildGoogleApiClient();
        }
    }

    /**
     * Returns true only when a permission dialog was launched; coarse location is never requested
     * here.
     */
    public boolean requestLocationPermissionIfNeeded() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissions.size() == 0) return false;
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), locationPermissionRequestCode);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denied fine-location result calls onLocationPermissionDenied. An empty result
            // array, as when the request is interrupted, contains no denial and so builds the
            // client; startLocationUpdates then finds no permission and starts nothing.
            case locationPermissionRequestCode: {
                String needUseLocationPermission = "";
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        needUseLocationPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
                    }
                }
                if (!TextUtils.isEmpty(needUseLocationPermission)) {
                    onLocationPermissionDenied();
                } else {
                    buildGoogleApiClient();
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Every call builds and connects a new client and replaces the stored reference, after the
     * previous client's updates are removed and it is disconnected. Build errors are only logged.
     */
    private synchronized void buildGoogleApiClient() {
        try {
            // The old client's updates are removed and it is disconnected first, so repeated calls
            // don't leave an earlier client delivering fixes to this listener.
            stopLocationUpdates();
            if (googleApiClient != null) googleApiClient.disconnect();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            if (googleApiClient != null) {
                googleApiClient.connect();
                AppLogger.debug("connect ");
            }
        } catch (Exception e) {
            AppLogger.debug("buildGoogleApiClient "+e);
        }
    }


    /**
     * OnConnectionFailedListener
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are not started here; they start only after the settings check succeeds.
        setupLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    private void setupLocationRequest() {
        AppLogger.debug("setupLocationClient");
        locationRequest = LocationRequest.create();
        // Ask for a fix every 5 s, but accept fixes as often as every 2 s when they are available
        // sooner.
        locationRequest.setInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(2000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Shows the enable-location dialog without the option to never ask again.
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Status codes other than the two below are ignored, and no updates start for them.
                switch (status.getStatusCode()) {
                    // location settings are satisfied
                    case LocationSettingsStatusCodes.SUCCESS:
                        AppLogger.verbose("GPS is Enabled in your device");
                        startLocationUpdates();
                        break;

                    // location settings can be fixed by asking the user
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Request code 201 must match the case in onActivityResult, which
                            // starts updates if the user accepts.
                            status.startResolutionForResult(LocationBaseActivity.this, 201);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        });
    }

    /**
     * start Listen for the Location
     */
    private void startLocationUpdates() {
        AppLogger.debug("startLocationUpdates init");

        // locationRequest stays null until onConnected runs; either fine or coarse permission is
        // enough to start.
        if (locationRequest != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,this);
                AppLogger.debug("startLocationUpdates requestLocationUpdates");
                // The cached fix, possibly null, is stored but not passed to onLocationReceived,
                // so subclasses first hear of a location through onLocationChanged.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if (lastLocation != null) {
                    AppLogger.debug("startLocationUpdates  getLatitude >> " + lastLocation.getLatitude() + " getLongitude >> " + lastLocation.getLongitude());
                }
            }
        }
    }

    // stopLocationUpdates stop  update Listen Location callback
    public void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, so calls before connecting or after
        // disconnecting do nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        AppLogger.debug("onLocationChanged  getLatitude >> " + lastLocation.getLatitude() + " getLongitude >> " + lastLocation.getLongitude());
        onLocationReceived(location);
        // Fixes without an accuracy value keep updates running; the first one with it ends them,
        // and only ensureLocationAccess or an accepted settings dialog starts them again.
        if (location.hasAccuracy()) {
            AppLogger.debug("onLocationChanged hasAccuracy");
            stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        // Disconnect only after updates are removed, since removal needs a connected client.
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the location settings resolution dialog
            case 201:
                // Any other result leaves updates stopped, so no onLocationReceived call follows.
                if (resultCode == RESULT_OK) {
                    AppLogger.verbose("GPS is Enabled in your device");
                   startLocationUpdates();

                } else {
                    AppLogger.verbose("GPS is Disabled in your device");
                }
                break;
        }
    }


}
