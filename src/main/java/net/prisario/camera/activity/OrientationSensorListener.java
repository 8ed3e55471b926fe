/*
 * Converts each accelerometer event into a device rotation and posts it to the given Handler, one
 * message per event.
 */
package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns the accelerometer's reading into the device's rotation in degrees, 0 upright, and sends
 * it as a message with what 888 and the angle in arg1 (-1 while the device lies flat).
 */
public class OrientationSensorListener implements SensorEventListener {

    private final Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Stays -1 unless the in-plane part of gravity is at least half the z part, a tilt of
        // about 27 degrees or more from flat.
        int angle = -1;
        // Only when gravity lies mostly in the screen's plane does the turn tell.
        if ((x * x + y * y) * 4 >= z * z) {
            // Held upright, the sensor reads y near +9.8, so y here is -9.8 and x is 0: atan2(9.8,
            // 0) is 90 degrees, giving angle 0.
            angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
            // Wraps the result into 0..359, so -90 becomes 270.
            angle = (angle % 360 + 360) % 360;
        }
        handler.obtainMessage(888, angle, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
