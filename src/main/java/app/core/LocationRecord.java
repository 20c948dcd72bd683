package app.core;

/** One location fix as a LocationProvider gives it; each optional value comes with whether it is there. */
public record LocationRecord(long time, long elapsedRealtimeNanos, double latitude, double longitude,
                             boolean hasAltitude, double altitude, boolean hasSpeed, float speed,
                             boolean hasBearing, float bearing, float accuracy,
                             boolean hasVerticalAccuracy, float verticalAccuracy,
                             boolean hasSpeedAccuracy, float speedAccuracy,
                             boolean hasBearingAccuracy, float bearingAccuracy, boolean mock,
                             boolean hasElapsedRealtimeUncertainty, double elapsedRealtimeUncertaintyNanos,
                             String provider) {
}
