/*
 * Keeps the newest position in a static field shared by getLocation, its update listener and
 * getDistanceFromUser. getLocation checks permission, seeds the field from each enabled provider's
 * last fix, and then registers one listener on every enabled provider. That listener overwrites
 * the field and reports each update. Only one listener is held at a time: each getLocation call
 * stops the previous one, so only the latest response keeps receiving updates until stopUpdate.
 */
package com.evsafen.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieResponse;

/**
 * The device's position from Android's LocationManager.
 */
public class JieLocationTools {

    /**
     * The newest fix seen, from a provider's last known location or from a live update; it stays
     * null until one arrives.
     */
    private static Location lastLocation = null;
    /**
     * Kept so that stopUpdate or the next getLocation can unregister it.
     */
    private static LocationListener listener = null;

    private static LocationManager getManager() {
        return (LocationManager) JieResource.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports "lastLocation" once a known position is at hand, then "changedLocation" for each
     * update until stopUpdate().
     */
    @SuppressWarnings("MissingPermission")
    public static void getLocation(JieResponse response) {
        // Without permission, this asks the current activity for it and fails at once; the caller
        // must call again after the user grants it.
        if (!hasPermission()) {
            if (JieActivity.currentActivity != null) {
                JieActivity.currentActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
            response.onFailure("請允許存取您的位置");
            return;
        }
        readLastKnownLocation();
        if (lastLocation != null) {
            response.onSuccess("lastLocation");
        }
        // Unregisters the earlier caller's listener before the new one replaces it.
        stopUpdate();
        listener = location -> {
            lastLocation = location;
            response.onSuccess("changedLocation");
        };
        LocationManager manager = getManager();
        boolean requested = false;
        // Each enabled provider gets the same listener, asking for updates at most once a second
        // and with no minimum distance, so fixes from several providers can interleave.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            requested = true;
        }
        // Fails only when no provider is enabled and no position is known; if a last known
        // position exists, success was already reported.
        if (!requested && lastLocation == null) {
            response.onFailure("無法取得您的位置");
        }
    }

    private static boolean hasPermission() {
        Context context = JieResource.getContext();
        // Either the fine or the coarse permission is enough.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private static void readLastKnownLocation() {
        LocationManager manager = getManager();
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Across providers, keeps the fix with the latest time and never replaces a held
            // position with an older one.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
    }

    public static void stopUpdate() {
        if (listener != null) {
            getManager().removeUpdates(listener);
            listener = null;
        }
    }

    /** Metres from the user's last known position, read from the device if none is held yet; 0 when it is unknown. */
    public static double getDistanceFromUser(double lat, double lng) {
        // Reads the device's last fixes only when nothing is held yet.
        if (lastLocation == null && hasPermission()) {
            readLastKnownLocation();
        }
        if (lastLocation == null) {
            // Unknown position returns 0, which callers cannot tell apart from a true zero
            // distance.
            return 0;
        }
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng, result);
        return result[0];
    }
}
