package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calibration source: the sensor calibration saved from the calibration form, per sensor mode; tells its subscribers
 * when it changes (CancelableSession).
 */
public final class Calibration {
    /** The device's calibration, saved by its calibration page. */
    public static final Calibration DEVICE = new Calibration();

    public final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    public SensorMode mode;
    public Data data;

    /** Offsets of the three motion sensors (x, y, z each), bias and scale. */
    public static final class Data {
        public final float[] accel;
        public final float[] gyro;
        public final float[] mag;
        public final float bias;
        public final float scale;

        public Data(float[] accel, float[] gyro, float[] mag, float bias, float scale) {
            this.accel = accel;
            this.gyro = gyro;
            this.mag = mag;
            this.bias = bias;
            this.scale = scale;
        }
    }

    public LocationProvider.LocationSubscription subscribe(Runnable callback) {
        listeners.add(callback);
        return () -> listeners.remove(callback);
    }

    public void save(SensorMode mode, Data data) {
        synchronized (this) {
            this.mode = mode;
            this.data = data;
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
