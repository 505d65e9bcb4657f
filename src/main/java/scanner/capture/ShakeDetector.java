/*
 * Turns accelerometer readings into shake and settle events for a ShakeListener. Each reading is
 * truncated to whole numbers and compared with the previous one; a change larger than 1.5 reports
 * onShake, and one larger than 2.3 marks the device as shaking. After a shaking mark,
 * onStillAfterShake is reported once when calm readings continue for more than 200 ms. start
 * registers the listener and resets the state, stop unregisters it, and pause makes each reading
 * reset the state until resume.
 */
package scanner.capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ellevik.scannerhd.core.base.BaseApplication;

public class ShakeDetector implements SensorEventListener {
    /**
     * pause lowers this by one and resume raises it by one; resetState and clearGuard set it back
     * to 1.
     */
    private int guardCount = 1;

    private Sensor accelerometer;
    private SensorManager sensorManager;
    private static ShakeDetector instance;

    private ShakeDetector() {
        // Uses the application context, so the singleton is not tied to any one activity.
        sensorManager = (SensorManager) BaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            instance = new ShakeDetector();
        }
        return instance;
    }

    private long lastShakeTime = 0L;
    boolean paused = false;
    boolean waitingForStill = false;

    private int lastX;
    private int lastY;
    private int lastZ;
    boolean registered = false;
    private ShakeListener listener;

    private void resetState() {
        motionState = 0;
        waitingForStill = false;
        paused = false;
        guardCount = 1;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void pause() {
        paused = true;
        // Only the counter changes here; the sensor stays registered and readings are dropped in
        // onSensorChanged.
        guardCount--;
    }

    public void start() {
        resetState();
        registered = true;
        // The state is reset before registering so that the first reading starts from the idle
        // state.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
        registered = false;
    }

    public void clearGuard() {
        guardCount = 1;
    }

    public void setShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void resume() {
        paused = false;
        guardCount++;
    }

    private int motionState = 0; // 0 - 空闲状态 1 - 静止 2 - 晃动

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor == null) {
            return;
        }
        if (paused) {
            // resetState clears paused, so it is set again; after resume the first reading is
            // treated as a fresh start.
            resetState();
            paused = true;
            return;
        }
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            // Truncating to int ignores changes smaller than one unit on each axis.
            int x = (int) values[0];
            int y = (int) values[1];
            int z = (int) values[2];
            long currentTimeMillis = System.currentTimeMillis();
            switch (motionState) {
                // The first reading only records values, so the zeros left by resetState do not
                // count as a large jump.
                case 0:
                    lastShakeTime = currentTimeMillis;
                    motionState = 1;
                    break;
                default:
                    int deltaX = lastX - x;
                    int deltaY = lastY - y;
                    int deltaZ = lastZ - z;
                    // Example: (0, 9, 0) followed by (3, 9, 0) gives a magnitude of 3, which
                    // reports onShake and sets the shaking state.
                    double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                    if (magnitude > 1.5) {
                        if (listener != null) {
                            listener.onShake();
                        }
                        // A change between 1.5 and 2.3 reports onShake but leaves the state
                        // unchanged and does not start the settle timer.
                        if (magnitude > 2.3f) {
                            motionState = 2;
                        }
                    } else {
                        // The timer starts at the first calm reading after shaking, not at the
                        // last shaking reading.
                        if (motionState == 2) {
                            lastShakeTime = currentTimeMillis;
                            waitingForStill = true;
                        }
                        // Continuing the example, calm readings more than 200 ms after that first
                        // calm one report onStillAfterShake once, then waitingForStill is cleared.
                        if (waitingForStill && currentTimeMillis - lastShakeTime > 200 && !paused) {
                            waitingForStill = false;
                            if (listener != null) {
                                listener.onStillAfterShake();
                            }
                        }
                        motionState = 1;
                    }
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();

        /**
         * Called when the device has become still again after a shake.
         */
        void onStillAfterShake();
    }
}
