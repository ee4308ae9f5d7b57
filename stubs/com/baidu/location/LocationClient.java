// Stand-in for the Baidu location client (the device's position source). start() reports once,
// on the main looper, the place set by setTestLocation; with none set it reports a
// TypeServerError fix with no city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Test hook: the place every client reports from now on. */
    public static void setTestLocation(double latitude, double longitude, String city) {
        testLocation = new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, city);
    }

    /** Test hook: back to reporting failure. */
    public static void clearTestLocation() {
        testLocation = null;
    }

    /** The options do not change what the stand-in reports. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The real Baidu client, given a scan span of 1000 ms or more, keeps reporting at that
     * interval until stop; this stub reports once for each start call.
     */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = testLocation != null ? testLocation
                        : new BDLocation(BDLocation.TypeServerError, 0, 0, null);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
