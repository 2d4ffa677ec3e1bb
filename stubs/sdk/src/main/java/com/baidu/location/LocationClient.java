// Stand-in for the Baidu location SDK (com.baidu.location): locates through Android's own LocationManager
// (newest last known fix of any provider) and android.location.Geocoder (address, province, city).
// Results reach the listeners on the main thread, again every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationClient {
    private final Context context;
    private final Set<BDLocationListener> listeners = new LinkedHashSet<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            BDLocation result = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(result);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(request);
        handler.post(request);
    }

    public void stop() {
        handler.removeCallbacks(request);
    }

    /**
     * Reads only the last fix each provider has cached and never asks for a new one, unlike the
     * SDK, which runs its own positioning; with no cached fix the result is TypeCriteriaException.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException noPermission) {
            // Without the location permission there is no fix, as with the SDK.
        }
        if (best == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        // Every provider other than GPS (network, passive or fused) is reported as
        // TypeNetWorkLocation.
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.addrStr = address.getAddressLine(0);
                    result.country = address.getCountryName();
                    result.province = address.getAdminArea();
                    result.city = address.getLocality();
                    if (option.isNeedLocationDescribe) {
                        result.locationDescribe = address.getFeatureName();
                    }
                }
            } catch (IOException noGeocoder) {
                // The fix stays without an address, as the SDK gives it when its address lookup fails.
            }
        }
        return result;
    }
}
