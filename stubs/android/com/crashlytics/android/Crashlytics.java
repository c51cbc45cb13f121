/*
 * Stand-in for Crashlytics (crash reporting, a service that can't be had here): the kit the app hands to
 * Fabric.with. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
