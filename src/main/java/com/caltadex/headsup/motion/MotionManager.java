/*
 * Gets the system sensor service and its default accelerometer, then registers this object as a
 * listener at the normal delay rate. Accelerometer events are then delivered to onSensorChanged
 * and onAccuracyChanged. The service reference is kept so that unregister can detach the listener
 * later.
 */
package com.caltadex.headsup.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers for accelerometer updates from the moment it is constructed, until unregister is
 * called.
 */
public class MotionManager implements SensorEventListener {

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;
    private Context context;


    public MotionManager(Context context) {
        this.context = context;
        senSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
    }



    /**
     * Calling unregisterListener with only the listener removes it from every sensor it was
     * registered for, so no more events arrive.
     */
    public void unregister() {
        senSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
