/*
 * Shares one device compass reading with any number of listeners. getInstance creates the single
 * instance lazily, and start registers it with the platform's orientation sensor. From then on,
 * each sensor event stores values[0] as the azimuth and passes it to every registered listener in
 * the order they were added. stop unregisters it, and listeners may be added before or after
 * start.
 */
package app.drone.alerts;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.flight.DroneApplication;

import java.util.ArrayList;
import java.util.List;

public class OrientationSensor {

    private static OrientationSensor instance;
    private SensorManager sensorManager;
    private float azimuth = 0f; // 当前方位角
    private List<OrientationListener> listeners = new ArrayList<>();

    private OrientationSensor() {
        sensorManager = (SensorManager) DroneApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    public static OrientationSensor getInstance() {
        if (instance == null) {
            instance = new OrientationSensor();
        }
        return instance;
    }

    // 监听器接口，用于通知方位角变化
    public interface OrientationListener {
        void onOrientationChanged(float azimuth);
    }

    /**
     * Only this one sensor listener object is registered, so stop detaches the class from every
     * sensor at once.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            azimuth = event.values[0]; // 更新方位角
            // 通知所有监听器
            for (OrientationListener listener : listeners) {
                listener.onOrientationChanged(azimuth);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void start() {
        // On a device without an orientation sensor nothing is registered and the listeners are
        // never called.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
    }

    public void addListener(OrientationListener listener) {
        // Adding the same listener twice makes it receive each update twice; removeListener
        // removes one occurrence.
        listeners.add(listener);
    }

    public void removeListener(OrientationListener listener) {
        listeners.remove(listener);
    }
}
