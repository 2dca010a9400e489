/*
 * Picks the most recent last-known fix across all enabled location providers. It does not ask for
 * a new fix, so the result can be old or null.
 */
package ru.pelraro.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the newest fix any provider holds; null when there is
 * none or the location permission is missing.
 */
public class LocationProvider {

    private final Context context;

    public LocationProvider(Context context) {
        // Keeps the application context, so this object never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // A newer fix wins by getTime; on a tie the provider listed first is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A missing permission makes the whole result null, even if an earlier provider
                // already gave a fix.
                return null;
            }
        }
        return best;
    }
}
