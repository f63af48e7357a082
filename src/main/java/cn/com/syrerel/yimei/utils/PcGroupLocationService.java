/*
 * Picks the newest last known location from the enabled providers. If there is none, it asks the
 * network provider for a single fix on the main looper. The chosen location goes to geocode, which
 * runs the blocking Geocoder lookup on a worker thread and posts the result back. When there is no
 * fix and no network provider, or permission is missing, the listener gets null at once.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the city the device is in, such as "上海市": the last known or next location, turned into
 * a city by the Geocoder. The listener is called on the main thread, with null when no city is
 * found.
 */
public class PcGroupLocationService {

    public interface LocationSuccessListener {
        void onLocationResult(LocationResult result);
    }

    public static class LocationResult {
        /**
         * Only built with a non-null city; a failed lookup gives a null result instead of an empty
         * one.
         */
        private final String city;

        LocationResult(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }
    }

    public static void startLocation(final Context context, final LocationSuccessListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // getProviders(true) returns only enabled providers, and their cached fixes are
            // compared against each other.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the largest getTime wins: given fixes at times 100 and 250, the one
                // at 250 is kept.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                geocode(context, last, listener);
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // A one-shot request whose callback arrives on the main looper; after the first
                // fix no further updates come.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                    public void onLocationChanged(Location location) {
                        geocode(context, location, listener);
                    }

                    // The interface requires these methods, but provider status doesn't matter for
                    // a single fix.
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            } else {
                listener.onLocationResult(null);
            }
        } catch (SecurityException e) {
            listener.onLocationResult(null);
        }
    }

    private static void geocode(final Context context, final Location location, final LocationSuccessListener listener) {
        // Created on the calling thread but bound to the main looper, so the callback always lands
        // on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    // Locale.CHINA asks for place names in Chinese, which gives city names like
                    // 上海市; at most one address is requested.
                    List<Address> addresses = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // getLocality can itself be null, which also ends in a null result.
                        city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    // An unavailable network or geocoding service ends here, with city still null.
                    e.printStackTrace();
                }
                final LocationResult result = city == null ? null : new LocationResult(city);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationResult(result);
                    }
                });
            }
        }).start();
    }
}
