/*
 * Stand-in for the Baidu Location SDK's LocationClient (no location device here): each start()
 * posts one fix on the main Looper to the listeners registered when it runs, unless stop() came
 * first. The fix is read from the system property youli.location ("lat,lng", default
 * "30.274084,120.155070", Hangzhou) as a network fix (locType 161, radius 40 m); a malformed
 * value gives a failed fix (locType 167, at 0,0). A listener registered after that fix went out
 * gets the fix of the next start().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is not kept, because no location service is reached here; the Baidu client needs
     * it to start its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // Only getLocOption reads the option, and fixes ignore it; the Baidu client reads how and
        // how often to locate from it.
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = readFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (listeners.contains(listener)) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation readFix() {
        String value = System.getProperty("youli.location", "30.274084,120.155070");
        try {
            String[] parts = value.split(",");
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    BDLocation.TypeNetWorkLocation, 40f);
        } catch (RuntimeException e) {
            return new BDLocation(0, 0, BDLocation.TypeServerError, 0f);
        }
    }
}
