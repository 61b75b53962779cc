/*
 * Runs the step counter as a bound, sticky service. onCreate registers for step-counter events,
 * and onSensorChanged turns each cumulative reading into steps since the first reading. The one
 * registered callback receives every update. Clients bind, take the service from
 * LcBinder.getService() and call registerCallback, which pushes the current count at once.
 * startCount and step live only in this instance, so a recreated service counts from zero again.
 */
package com.alvatix.youli.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * 计步服务：监听计步传感器（Sensor.TYPE_STEP_COUNTER），以服务启动后收到的第一个读数为起点，
 * 把之后走的步数通过 UpdateUiCallBack.updateUi(step) 回调给绑定者。设备没有计步传感器时不计数。
 */
public class BindService extends Service implements SensorEventListener {

    /**
     * Hands back the service object itself, so it is usable only by clients in the same process.
     */
    private final LcBinder lcBinder = new LcBinder();
    private SensorManager sensorManager;
    /**
     * Holds only one listener at a time; registering another replaces it.
     */
    private UpdateUiCallBack callBack;
    /** 计步传感器是开机以来的累计值，记下第一个读数作为起点 */
    private float startCount = -1;
    /**
     * Steps since startCount, and 0 until the first sensor event arrives.
     */
    private int step = 0;

    public class LcBinder extends Binder {
        public BindService getService() {
            return BindService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // Without a step counter no listener is registered, so step stays 0.
            if (counter != null) {
                // Registered without a Handler, so events, and with them the callback, arrive on
                // the main thread.
                sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return lcBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The new instance starts with
        // startCount at -1 again.
        return START_STICKY;
    }

    /** 注册回调，注册时先把当前步数告诉对方 */
    public void registerCallback(UpdateUiCallBack callBack) {
        this.callBack = callBack;
        // Passing null simply removes the callback.
        if (callBack != null) {
            callBack.updateUi(step);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Ignores events from any other sensor that might share this listener.
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        float count = event.values[0];
        if (startCount < 0) {
            // 第一次读数作为起点
            startCount = count;
        }
        // Example: a first reading of 1200 sets startCount to 1200 and step to 0, and a later
        // reading of 1250 gives step 50.
        step = (int) (count - startCount);
        if (callBack != null) {
            callBack.updateUi(step);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            // unregisterListener(this) drops every sensor registration of this listener.
            sensorManager.unregisterListener(this);
        }
        // Drops the callback so no update reaches a client after destruction.
        callBack = null;
        super.onDestroy();
    }
}
