/*
 * Function whose apply casts its argument by kind. Kinds 2 to 7 return a field or getter of it:
 * title, Bluetooth address, stringType, wake-up flag, vendor or name. Kinds 0, 1, 8 and default
 * return a new object instead: an empty HashSet, a random UUID string, a BleScanner or a
 * JsonCacheStore.Bucket.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import java.util.HashSet;
import java.util.UUID;

/**
 * Selects one of several mapping functions by {@code kind}.
 */
public final class TypedMapper implements java.util.function.Function {
    public final int kind;
    public TypedMapper(int kind) { this.kind = kind; }

    @Override
    public final Object apply(Object p0) {
        // Every branch casts p0, so a wrong argument type throws ClassCastException in any kind.
        // Values outside 0 to 8 use default.
        switch (kind) {
            case 0: {
                SharedPreferences customerPrefs = (SharedPreferences) p0;
                return new HashSet<>();
            }
            case 1: {
                String it = (String) p0;
                return UUID.randomUUID().toString();
            }
            case 2: {
                PackageDescriptor it = (PackageDescriptor) p0;
                return it.title;
            }
            case 3: {
                BluetoothDevice it = (BluetoothDevice) p0;
                return it.getAddress();
            }
            case 4: {
                Measurements.SensorInfo it = (Measurements.SensorInfo) p0;
                return it.stringType;
            }
            case 5: {
                Sensor it = (Sensor) p0;
                // The boolean result is returned boxed as a Boolean.
                return it.isWakeUpSensor();
            }
            case 6: {
                Sensor it = (Sensor) p0;
                return it.getVendor();
            }
            case 7: {
                Measurements.SensorInfo it = (Measurements.SensorInfo) p0;
                return it.name;
            }
            case 8: {
                String alphabet = (String) p0;
                return new BleScanner(new ElapsedRealtimeSupplier(), new ElapsedClock());
            }
            default: {
                String it = (String) p0;
                return new JsonCacheStore.Bucket();
            }
        }
    }
}
