/*
 * Listens to the accelerometer while the game is resumed and keeps its latest reading.
 */
package org.elroro.cocos3.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CocosSensorHandler implements SensorEventListener {

    private final SensorManager mSensorManager;
    /**
     * Null on a device without an accelerometer; onResume then registers nothing and the values
     * stay at zero.
     */
    private final Sensor mAcceleration;
    /**
     * Latest x, y and z readings, overwritten in place by each event.
     */
    private final float[] mAccelerationValues = new float[3];

    public CocosSensorHandler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAcceleration = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void onResume() {
        if (mAcceleration != null) {
            mSensorManager.registerListener(this, mAcceleration, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        // Unregisters this listener from all sensors it joined, which is none when no
        // accelerometer exists.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copied because the framework may reuse the event's array; only the first three values
        // are kept.
        System.arraycopy(event.values, 0, mAccelerationValues, 0, mAccelerationValues.length);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
