/*
 * Checks, under Robolectric, which fix LocationUtil returns and how its update listener behaves. A
 * shadowed LocationManager is given enabled providers and last-known fixes, and each check then
 * reads through a new singleton. The tests share that shadow and the two fixture fixes. The After
 * hook tears the singleton down, so every test starts from a new instance.
 */
package com.zalvidor.shentu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager shadow =
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Latitudes 1 and 2 tell the fixtures apart when read back, though assertSame compares object
     * identity.
     */
    private final Location gps = fix(LocationManager.GPS_PROVIDER, 1);
    private final Location network = fix(LocationManager.NETWORK_PROVIDER, 2);

    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        return location;
    }

    /** The singleton outlives a test: reset it through its own stop job. */
    @After
    public void reset() {
        LocationUtil util = LocationUtil.getInstance(context);
        util.getLocation();
        util.removeLocationUpdatesListener();
    }

    /**
     * Tearing down first makes the next getInstance build a new instance, so the read reflects the
     * shadow's current providers and fixes.
     */
    private Location freshLocation() {
        reset();
        return LocationUtil.getInstance(context).getLocation();
    }

    @Test
    public void getLocationPrefersGpsThenNetwork() {
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        assertSame(gps, freshLocation());

        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertSame(network, freshLocation());

        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // A stored GPS fix is passed over once its provider is disabled, so network wins.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertSame(network, freshLocation());

        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With no enabled provider left, no fix is returned at all.
        assertNull(freshLocation());
    }

    @Test
    public void listenerKeepsFixCurrentUntilRemoved() {
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        LocationUtil util = LocationUtil.getInstance(context);
        assertSame(gps, util.getLocation());

        Location moved = fix(LocationManager.GPS_PROVIDER, 3);
        shadow.simulateLocation(moved);
        // Running the main looper's pending work hands the simulated fix to the listener before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, util.getLocation().getLatitude(), 0);

        util.removeLocationUpdatesListener();
        // Removing the listener must leave no GPS request registered with the shadow.
        assertTrue(shadow.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        LocationUtil next = LocationUtil.getInstance(context);
        assertNotSame(util, next);
        // Storing the network object as the GPS fix shows the new instance reads last-known fixes
        // again.
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, network);
        assertSame(network, next.getLocation());
    }
}
