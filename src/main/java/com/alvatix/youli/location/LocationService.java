/*
 * Wraps one LocationClient, created for the given context and configured with a lazily built
 * default option. Listeners are added to and removed from that client, and null listeners are
 * ignored. start and stop pass straight through, but setLocationOption stops a running client
 * before swapping options, so start must be called again to resume updates.
 */
package com.alvatix.youli.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：封装一个百度 LocationClient，在 MyApplication 中创建
 */
public class LocationService {

    private final LocationClient client;
    /**
     * Created on the first call to getDefaultLocationClientOption; the same instance is returned
     * on every later call.
     */
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * Returns false for null without touching the client, and true once the listener has been
     * handed over.
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * Returns false and leaves the client running for a null option.
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
        }
        return defaultOption;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
