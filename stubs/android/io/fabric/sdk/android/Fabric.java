/*
 * Stand-in for Fabric, which starts the Crashlytics crash reporter: with() keeps the kits it is given and
 * sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        // New each call; the library's keeps one.
        return new Fabric(kits);
    }
}
