/*
 * Keeps one shared, lazily created holder for the device's last reported location and returns it
 * as a semicolon-delimited string. init checks location permissions on Android 6.0 and later,
 * picks an enabled provider (network before GPS), and builds a listener. That listener stores each
 * fix in mLocation and moves to another provider when the current one is disabled. Updates only
 * flow after resume registers the listener, and pause and destroy unregister it. The other
 * instance methods do nothing or return false until init has succeeded.
 */
package com.privolin.game.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.privolin.game.main.Q2;

import java.util.List;

public class QLocationTool {
    /**
     * Created by the first getInstance call and reused by every later caller, including the static
     * getCurrentCoord.
     */
    private static QLocationTool instance = null;
    /**
     * Last fix delivered to the listener. It stays null until the first onLocationChanged, which
     * getCurrentCoord reports as type 2.
     */
    private Location mLocation = null;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private String currentProvider = null;
    /**
     * Set only once a manager and an enabled provider have been found, so it guards every later
     * use of locationManager and currentProvider.
     */
    private boolean hasInit = false;
    private static final String TAG = "QLocationTool";

    /**
     * 1000 * 60 * 10 ms = 600000 ms, so updates come at most every ten minutes; UPDATE_DISTANCE is
     * the minimum move in metres.
     */
    private static final long UPDATE_TIME = 1000 * 60 * 10;
    private static final float UPDATE_DISTANCE = 500;

    public static QLocationTool getInstance() {
        if (instance == null) {
            instance = new QLocationTool();
        }
        return instance;
    }

    public void init(Context context) {
        // Below API 23 permissions are granted at install, so the runtime check is skipped. From
        // 23 on, both coarse and fine must be granted, or init returns with hasInit still false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != Q2.instance.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    PackageManager.PERMISSION_GRANTED != Q2.instance.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (null == locationManager) {
            Log.i(TAG, "Get locationManager Fail");
            return;
        }

        // getProviders(true) lists only enabled providers. Network is tried first, then GPS; with
        // neither, init stops before hasInit is set.
        List<String> allProviders = locationManager.getProviders(true);
        if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            currentProvider = LocationManager.NETWORK_PROVIDER;
        } else if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
            currentProvider = LocationManager.GPS_PROVIDER;
        } else {
            Log.i(TAG, "No location currentProvider to use");
            return;
        }
        Log.i(TAG, "currentProvider = " + currentProvider);
        hasInit = true;

        // The listener is built but not registered here, so resume must be called before any
        // location arrives.
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged currentProvider = " + provider + ",status = " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "onProviderEnabled currentProvider = " + provider);
                if (provider.equals(currentProvider)) {
                    return;
                }
                // A newly enabled provider is adopted only when the current one is off, so an
                // enabled current provider is kept.
                boolean hasCurrentProvider = locationManager.isProviderEnabled(currentProvider);
                if (!hasCurrentProvider) {
                    updateProvider(provider);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "onProviderDisabled currentProvider = " + provider);
                if (!provider.equals(currentProvider)) {
                    return;
                }
                // When both are enabled, the GPS request runs first and the network request
                // second, so currentProvider ends as network, matching the preference in init.
                if (isGPSEnable()) {
                    updateProvider(LocationManager.GPS_PROVIDER);
                }
                if (isNetEnable()) {
                    updateProvider(LocationManager.NETWORK_PROVIDER);
                }
            }

            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG, "onLocationChanged latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude());
                mLocation = location;
            }
        };
    }

    public Location getLocation() {
        return mLocation;
    }

    public boolean isGPSEnable() {
        if (!hasInit) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetEnable() {
        if (!hasInit) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void updateProvider(String provider) {
        if (!hasInit) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, UPDATE_TIME, UPDATE_DISTANCE, locationListener);
            // currentProvider changes only after the request succeeds; on an exception it keeps
            // its old value.
            currentProvider = provider;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "requestLocationUpdates Exception");
        }
    }

    public void resume() {
        if (!hasInit) {
            return;
        }
        try {
            // Registers with whatever provider is current now, which after provider switches may
            // differ from the one chosen in init.
            locationManager.requestLocationUpdates(currentProvider, UPDATE_TIME, UPDATE_DISTANCE, locationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "requestLocationUpdates Exception");
        }
    }

    public void pause() {
        if (!hasInit) {
            return;
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "removeUpdates Exception");
        }
    }

    public void destroy() {
        if (!hasInit) {
            return;
        }
        // Unlike pause, this call is not wrapped in a try, so an exception from removeUpdates
        // reaches the caller.
        locationManager.removeUpdates(locationListener);
        locationListener = null;
    }

    // Result format: "<type>;<info>;<latitude>;<longitude>", type 1 = OK, 2 = no location yet
    public static String getCurrentCoord() {
        // Example: with no fix the result is "2;Error;0.0;0.0", and with a fix at 51.5, -0.12 it
        // is "1;OK;51.5;-0.12". The initial 0 is always overwritten.
        int errType = 0;
        String errInfo = "";
        double latitude = 0.0;
        double longitude = 0.0;
        // Reads the shared instance, so anything but type 2 needs init and resume to have run on
        // that same instance.
        Location location = QLocationTool.getInstance().getLocation();
        if (location != null) {
            errType = 1;
            errInfo = "OK";
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            errType = 2;
            errInfo = "Error";
        }

        String coord = errType + ";" + errInfo + ";" + latitude + ";" + longitude;
        Log.i(TAG, "getCurrentCoord = " + coord);
        return coord;
    }
}
