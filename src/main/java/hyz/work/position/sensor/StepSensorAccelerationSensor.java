package hyz.work.position.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Counts the user's steps and reports the running total to its callback after each step. The
 * total starts at 0 when this object is made and keeps counting across unregister/register; steps
 * taken while unregistered are not counted.
 * <p>
 * It uses the step counter sensor when the phone has one (and, from Android 10, the
 * ACTIVITY_RECOGNITION permission is granted). Otherwise it counts peaks of the acceleration
 * magnitude: a peak at least PEAK_RISE above the trough before it, at least MIN_STEP_INTERVAL_NS
 * after the last step, is one step. Events arrive on the main thread.
 */
public class StepSensorAccelerationSensor implements SensorEventListener {

    public interface StepCallBack {
        void onStep(int stepNum);
    }

    // Rise from trough to peak, in m/s², of the smoothed acceleration magnitude.
    private static final float PEAK_RISE = 1.5f;
    // Smoothing of the magnitude: weight of the newest sample.
    private static final float SMOOTHING = 0.5f;
    // At most about four steps a second.
    private static final long MIN_STEP_INTERVAL_NS = 250_000_000L;

    private final Context context;
    private final SensorManager sensorManager;
    private final StepCallBack callBack;

    private int stepCount = 0;

    // Step counter: its value when this registration began, and the total before it.
    private float counterBase = -1;
    private int countBeforeRegister = 0;

    // Acceleration peak detection.
    private float smoothed = -1;
    private float trough;
    private boolean rising;
    private long lastStepTime;

    public StepSensorAccelerationSensor(Context context, StepCallBack callBack) {
        this.context = context;
        this.sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callBack = callBack;
    }

    public void registerStep() {
        if (sensorManager == null) return;
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null && mayCountSteps()
                && sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_UI)) {
            counterBase = -1;
            countBeforeRegister = stepCount;
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            smoothed = -1;
            rising = false;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterStep() {
        if (sensorManager == null) return;
        sensorManager.unregisterListener(this);
    }

    private boolean mayCountSteps() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_STEP_COUNTER) {
            // The sensor counts since boot; the first value of a registration is the base.
            float total = event.values[0];
            if (counterBase < 0) {
                counterBase = total;
                return;
            }
            int steps = countBeforeRegister + (int) (total - counterBase);
            if (steps != stepCount) {
                stepCount = steps;
                callBack.onStep(stepCount);
            }
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
            if (smoothed < 0) {
                smoothed = magnitude;
                trough = magnitude;
                return;
            }
            float last = smoothed;
            smoothed = last + SMOOTHING * (magnitude - last);
            if (rising && smoothed < last) {
                // last was a peak.
                rising = false;
                if (last - trough >= PEAK_RISE && event.timestamp - lastStepTime >= MIN_STEP_INTERVAL_NS) {
                    lastStepTime = event.timestamp;
                    stepCount++;
                    callBack.onStep(stepCount);
                }
            } else if (!rising && smoothed > last) {
                // last was a trough.
                rising = true;
                trough = last;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
