/*
 * Converts orientation sensor readings into a rounded azimuth and holds back repeats.
 * registerOrient picks the sensor path once. onSensorChanged then fills one shared rotation
 * matrix, either straight from a rotation vector or from the cached gravity and geomagnetic copies
 * once both exist, and reads the azimuth out of it. lastOrient and the two caches persist between
 * events, and unregisterOrient clears them so that a later registerOrient starts afresh.
 */
package hyz.work.position.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's heading (azimuth, degrees 0..359 clockwise from magnetic north) to its
 * callback, each time the whole-degree value changes. It uses the rotation vector sensor, or the
 * accelerometer and magnetometer together when there is none. Nothing is reported without
 * these sensors. Events arrive on the main thread.
 */
public class OrientSensor implements SensorEventListener {

    public interface OrientCallBack {
        void Orient(int orient);
    }

    /**
     * Null when constructed with a null context; register and unregister then return at once, so
     * nothing is ever reported.
     */
    private final SensorManager sensorManager;
    private final OrientCallBack callBack;

    /**
     * Scratch matrix, refilled on each usable event and read by getOrientation in the same call.
     */
    private final float[] rotationMatrix = new float[9];
    /**
     * getOrientation fills this with azimuth, pitch and roll in radians; only index 0 is read.
     */
    private final float[] orientation = new float[3];
    /**
     * Holds the latest accelerometer reading between events, because each event brings only one
     * sensor's values; it stays null until the first reading after registration.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * -1 matches no result of the 0..359 formula, so the first heading is always passed on.
     */
    private int lastOrient = -1;

    public OrientSensor(Context context, OrientCallBack callBack) {
        this.sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callBack = callBack;
    }

    public void registerOrient() {
        if (sensorManager == null) return;
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A rotation matrix needs both readings, so if either sensor is missing, neither is
        // registered.
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterOrient() {
        if (sensorManager == null) return;
        sensorManager.unregisterListener(this);
        // Dropping the caches keeps a stale reading from being paired with fresh ones after
        // registering again.
        gravity = null;
        geomagnetic = null;
        lastOrient = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        } else {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
            // Skips the event until both readings have arrived, or when getRotationMatrix cannot
            // build a matrix from them.
            if (gravity == null || geomagnetic == null
                    || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
                return;
            }
        }
        SensorManager.getOrientation(rotationMatrix, orientation);
        // Example: -1.5708 rad is -90°, and (-90 + 360) % 360 = 270; 0.1 rad rounds to 6, and (6 +
        // 360) % 360 = 6.
        int degrees = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        if (degrees != lastOrient) {
            lastOrient = degrees;
            callBack.Orient(degrees);
        }
    }

    /**
     * Accuracy changes are ignored; headings are reported whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
