/*
 * Detects shakes by registering itself for game-rate accelerometer updates as soon as it is
 * constructed. It handles only samples at least 70 ms apart, scales the change from the last
 * handled reading by elapsed time, and calls the OnShakeListener when the result reaches the
 * threshold. stop unregisters it and start registers it again.
 */
package com.rensavan.schurter.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private static final int SHAKE_THRESHOLD = 2000; // shake threshold
    private static final int MIN_INTERVAL_MS = 70; // minimum interval between updates

    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private OnShakeListener listener;

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Registration happens here, so events can arrive before setOnShakeListener is called.
     */
    public ShakeDetector(final Context context) {
        this.context = context;
        start();
    }

    public void setOnShakeListener(final OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // Without an accelerometer, nothing is registered and onShake never fires.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first event passes the check; its huge interval makes
        // the speed tiny, even though the last readings start at zero.
        long timeInterval = currentTime - lastUpdateTime;

        if (timeInterval >= MIN_INTERVAL_MS) {
            lastUpdateTime = currentTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // The speed is the change magnitude divided by milliseconds, times 10000; a change of
            // 14 over 70 ms gives exactly 2000 and triggers a shake.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ)
                    / timeInterval * 10000;

            if (speed >= SHAKE_THRESHOLD) {
                // The listener must be set by now, because a null listener throws
                // NullPointerException here.
                listener.onShake();
            }
        }
    }
}
