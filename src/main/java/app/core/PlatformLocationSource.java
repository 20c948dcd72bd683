/*
 * Adapts LocationManager to LocationProvider. Each query checks for a missing manager and catches
 * runtime exceptions, returning false, null or 0 instead of throwing. requestUpdates is
 * synchronized and keeps at most one stored subscription, closing the previous one before
 * subscribing again.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Location source backed by the device location manager. */
public final class PlatformLocationSource implements LocationProvider {
  /**
   * Candidate provider names, tried in list order by requestUpdates.
   */
  public static final List<String> providers;
  static {
    StringDecoder.decode(new byte[0], new byte[0]);
    String[] rawProviders = {};
    providers = Arrays.asList(rawProviders);
  }

  public final Context context;
  public final LocationManager locationManager;
  public final Handler handler;
  public LocationSubscription subscription;

  public PlatformLocationSource(
      Context context,
      LocationManager locationManager,
      Handler handler) {
    this.context = context;
    this.locationManager = locationManager;
    this.handler = handler;
  }

  @Override public boolean isAvailable() {
    return locationManager != null;
  }

  @Override public boolean isProviderEnabled(String provider) {
    if (locationManager == null || provider == null || provider.isEmpty()) {
      return false;
    }
    try {
      return locationManager.isProviderEnabled(provider);
    } catch (RuntimeException exception) {
      StringDecoder.decode(new byte[0], new byte[0]);
      return false;
    }
  }

  @Override public boolean isLocationEnabled() {
    if (locationManager == null) {
      return false;
    }
    try {
      // API 28+ asks the manager. Older versions read an integer secure setting, where nonzero
      // means enabled. A missing context or a failure gives false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return locationManager.isLocationEnabled();
      }
      if (context != null) {
        return Settings.Secure.getInt(
            context.getContentResolver(),
            StringDecoder.decode(new byte[0], new byte[0]),
            0) != 0;
      }
    } catch (RuntimeException exception) {
      StringDecoder.decode(new byte[0], new byte[0]);
    }
    return false;
  }

  @Override public LocationRecord getLastKnownLocation(String provider) {
    if (locationManager == null) {
      return null;
    }
    Location location;
    try {
      location = locationManager.getLastKnownLocation(provider);
    } catch (RuntimeException exception) {
      StringDecoder.decode(new byte[0], new byte[0]);
      return null;
    }
    // Fixes with a non-positive wall or elapsed time, or with no accuracy, are rejected.
    if (location == null || location.getTime() <= 0L
        || location.getElapsedRealtimeNanos() <= 0L
        || !location.hasAccuracy()) {
      return null;
    }
    // Set only on API 29+ with uncertainty present; otherwise the record gets 0.0 with the flag
    // false.
    boolean elapsedNanosAccuracy =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && location.hasElapsedRealtimeUncertaintyNanos();
    // API 31+ uses isMock, older versions use isFromMockProvider.
    boolean mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        ? location.isMock()
        : location.isFromMockProvider();
    String resolvedProvider = location.getProvider();
    // Falls back to the requested provider name when the fix names none.
    if (resolvedProvider == null || resolvedProvider.isEmpty()) {
      resolvedProvider = provider;
    }
    return new LocationRecord(
        location.getTime(),
        location.getElapsedRealtimeNanos(),
        location.getLatitude(),
        location.getLongitude(),
        location.hasAltitude(),
        location.getAltitude(),
        location.hasSpeed(),
        location.getSpeed(),
        location.hasBearing(),
        location.getBearing(),
        location.getAccuracy(),
        location.hasVerticalAccuracy(),
        location.getVerticalAccuracyMeters(),
        location.hasSpeedAccuracy(),
        location.getSpeedAccuracyMetersPerSecond(),
        location.hasBearingAccuracy(),
        location.getBearingAccuracyDegrees(),
        mock,
        elapsedNanosAccuracy,
        elapsedNanosAccuracy
            ? location.getElapsedRealtimeUncertaintyNanos()
            : 0.0,
        resolvedProvider);
  }

  @Override public synchronized LocationSubscription requestUpdates(
      LocationConsumer consumer) {
    // The previous subscription is closed first. A failure is rethrown unchanged through rethrow,
    // and no new subscription is made.
    if (subscription != null) {
      try {
        subscription.close();
      } catch (Exception exception) {
        throw rethrow(exception);
      }
    }
    if (locationManager == null || handler == null) {
      return new ResourceCloser(0);
    }
    // One callback is shared by every provider subscribed below.
    LocationCallback callback = new LocationCallback(consumer);
    HashSet<String> enabledProviders;
    try {
      enabledProviders = new HashSet<>(locationManager.getProviders(true));
    } catch (RuntimeException exception) {
      StringDecoder.decode(new byte[0], new byte[0]);
      return new ResourceCloser(0);
    }
    boolean subscribed = false;
    for (String candidateProvider : providers) {
      if (!enabledProviders.contains(candidateProvider)) {
        continue;
      }
      try {
        // Minimum interval 1000 ms and no minimum distance, with delivery on the handler's looper.
        locationManager.requestLocationUpdates(
            candidateProvider,
            1000L,
            0.0f,
            callback,
            handler.getLooper());
        // One successful provider is enough to count as subscribed; a provider that fails is
        // skipped.
        subscribed = true;
      } catch (RuntimeException exception) {
        StringDecoder.decode(new byte[0], new byte[0]);
      }
    }
    if (!subscribed) {
      return new ResourceCloser(0);
    }
    subscription = new LocationUpdateHandle(this, callback);
    return subscription;
  }

  /**
   * Returns 1 if the state already matches enable, 2 if the settings screen was launched, and 0
   * otherwise.
   */
  @Override public int requestLocationSettings(boolean enable) {
    if (locationManager == null) {
      return 0;
    }
    if (isLocationEnabled() == enable) {
      return 1;
    }
    if (context == null) {
      return 0;
    }
    Intent intent = new Intent(
        StringDecoder.decode(new byte[0], new byte[0]))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return 2;
    } catch (RuntimeException exception) {
      return 0;
    }
  }

  /** Rethrows any throwable, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable is thrown as is. The
    // RuntimeException return type lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
