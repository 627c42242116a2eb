// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). The device's position is the
// system property baidu.location ("lat,lng,address"); without it (or unreadable) every fix fails
// (latitude and longitude Double.MIN_VALUE). Each start() reports one fix to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    /**
     * The context is ignored in this stub, unlike the SDK's client, which uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = fix();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation fix() {
        String place = System.getProperty("baidu.location");
        if (place != null) {
            String[] parts = place.split(",", 3);
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                String address = parts.length > 2 && option.isNeedAddress ? parts[2].trim() : null;
                return new BDLocation(lat, lng, address);
            } catch (RuntimeException e) {
                Log.e("LocationClient", "bad baidu.location: " + place);
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
    }
}
