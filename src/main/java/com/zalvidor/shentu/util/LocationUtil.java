/*
 * Keeps one shared instance that caches the device's latest location. getLocation queries the
 * enabled providers only while nothing is cached, preferring GPS's last-known fix and falling back
 * to network. It then registers the listener, whose callbacks overwrite the cached fix.
 * removeLocationUpdatesListener only acts after getLocation has set up the manager; it stops
 * updates and drops the instance so the next getInstance builds a fresh one.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationUtil {
    private Context mContext;
    private LocationManager locationManager;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile LocationUtil uniqueInstance;

    private LocationUtil(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is stored; later contexts are ignored until the instance is
     * reset.
     */
    public static LocationUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (LocationUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LocationUtil(context);
                }
            }
        }

        return uniqueInstance;
    }

    /**
     * Only onLocationChanged changes state, replacing the cached fix with each new one.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            Tools.log("onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Tools.log("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Tools.log("onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            Tools.log("onLocationChanged");
            setLocation(location);
        }
    };

    private void showLocation() {
        // 1.连接定位服务
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Passing true lists enabled providers only, so a disabled GPS falls through to the
        // network branch.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // 2.获取GPS定位信息，没有获取到使用NET
        Location location;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            Tools.log("GPS定位");
            locationProvider = LocationManager.GPS_PROVIDER;
            location = locationManager.getLastKnownLocation(locationProvider);
            // When GPS is enabled but has no last fix, the provider switches to network, and
            // updates are then requested from network rather than GPS.
            if (location == null
                    && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                Tools.log("网络定位");
                locationProvider = LocationManager.NETWORK_PROVIDER;
                location = locationManager.getLastKnownLocation(locationProvider);
            }
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            Tools.log("网络定位");
            locationProvider = LocationManager.NETWORK_PROVIDER;
            location = locationManager.getLastKnownLocation(locationProvider);
        } else {
            Tools.log("没有可用的位置提供器");
            return;
        }
        // Updates come at most every 1000 ms and after at least 1 m of movement; registration
        // happens even without a last-known fix, so the listener can fill the cache later.
        locationManager.requestLocationUpdates(locationProvider, 1000, 1, locationListener);
        // 3.保存获取到的地理位置信息
        if (location != null) {
            setLocation(location);
        } else {
            Tools.log("location is null");
        }
    }

    private Location location;

    private void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Queries the providers only while nothing is cached; afterwards the listener keeps the
     * cached fix current. Returns null when no provider is enabled or none has a last-known fix.
     */
    public Location getLocation() {
        if (location == null) {
            showLocation();
        }

        return location;
    }

    /**
     * 停止位置更新并重置单例
     */
    public void removeLocationUpdatesListener() {
        if (locationManager != null) {
            // If getLocation was never called, the manager is null and the instance is kept.
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
        }
    }
}
