/*
 * Stand-in for Google Play services' LocationSettingsStates: the app fetches it and reads nothing.
 */
package com.google.android.gms.location;

public class LocationSettingsStates {
}
