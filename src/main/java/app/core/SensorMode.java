package app.core;

/** Where the virtual device's motion sensors read from; the calibration form's spinner lists these in order. */
public enum SensorMode {
    PASSTHROUGH, CALIBRATED, FIXED
}
