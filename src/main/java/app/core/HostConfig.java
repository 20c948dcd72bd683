/*
 * Builds a host configuration from string resources, turns Bundle contents into JSON, and produces
 * JSON snapshots of device memory and power state. fromContext parses the API and verification
 * origins, adds the API host to HostPolicy.allowedHosts, reuses or creates one VerificationClient
 * for that host, and splits the pin resource into a read-only list. The three public Object slots
 * serve both uses. fromContext fills them with an HttpUrl, a String and a List. memoryReport and
 * powerReport instead cast origin to Context, and recordError passes failures to spkiPins as an
 * ErrorReporter inside a catch-all.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;

import com.renvivel.android.R;

import okhttp3.HttpUrl;

import java.lang.reflect.Array;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HostConfig {
    /**
     * The parsed API origin; the reports use this slot for the {@link Context}.
     */
    public Object origin;
    /**
     * Set by fromContext to the tenant id string from resources; neither report reads it.
     */
    public Object tenantId;
    /**
     * The SPKI pins; the reports use this slot for the {@link ErrorReporter}.
     */
    public Object spkiPins;

    /**
     * Stores the three values as given, with no type checks, so what each slot holds depends on
     * whether the instance backs fromContext results or the reports.
     */
    public HostConfig(Object origin, Object tenantId, Object spkiPins) {
        this.origin = origin;
        this.tenantId = tenantId;
        this.spkiPins = spkiPins;
    }

    /**
     * Converts a value to a form {@link JSONObject} accepts. Bundles, arrays and
     * iterables are converted recursively, non-finite floats and doubles become
     * JSON null, and any other type falls back to {@code toString()}.
     *
     * @throws JSONException if a nested value cannot be converted
     */
    public static Object toJsonValue(Object value) throws JSONException {
        // Null maps to JSONObject.NULL so that JSONObject.put keeps the key instead of removing
        // it.
        if (value == null) {
            value = JSONObject.NULL;
        } else if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            if (value instanceof Bundle) {
                value = bundleToJson((Bundle) value);
            } else if (!(value instanceof Boolean) && !(value instanceof Byte) && !(value instanceof Short)
                    && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof String)) {
                // JSON cannot hold NaN or infinity, so those become null while finite values stay
                // boxed; e.g. Float.NaN gives JSONObject.NULL and 2.5f stays 2.5f.
                if (value instanceof Float) {
                    float floatValue = ((Number) value).floatValue();
                    if (Float.isInfinite(floatValue) || Float.isNaN(floatValue)) {
                        value = JSONObject.NULL;
                    }
                } else if (value instanceof Double) {
                    double doubleValue = ((Number) value).doubleValue();
                    if (Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
                        value = JSONObject.NULL;
                    }
                } else if (value instanceof CharSequence) {
                    value = value.toString();
                } else {
                    JSONArray array;
                    // Object arrays convert each element recursively, so {1, null, Double.NaN}
                    // becomes [1, null, null].
                    if (value instanceof Object[]) {
                        array = new JSONArray();
                        for (Object element : (Object[]) value) {
                            array.put(toJsonValue(element));
                        }
                    } else if (value instanceof Iterable) {
                        array = new JSONArray();
                        for (Object element : (Iterable<?>) value) {
                            array.put(toJsonValue(element));
                        }
                    } else {
                        // Remaining non-array objects, such as a Character or a BigDecimal, are
                        // stringified and returned at once, skipping the assignment below.
                        if (!value.getClass().isArray()) {
                            return value.toString();
                        }
                        // Primitive arrays are read through reflection.
                        array = new JSONArray();
                        // Array.get boxes each primitive element, so int[]{4, 5} becomes [4, 5]
                        // and a NaN inside a double[] becomes null.
                        int length = Array.getLength(value);
                        for (int i = 0; i < length; i++) {
                            array.put(toJsonValue(Array.get(value, i)));
                        }
                    }
                    value = array;
                }
            }
        }
        return value;
    }

    /**
     * Each key maps to its converted value, so nested Bundles become nested objects; a
     * JSONException from any nested value aborts the whole conversion.
     */
    public static JSONObject bundleToJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    /**
     * Fails fast: a null context, a malformed URL, or a pin resource with no usable pins each
     * throw before any HostConfig is returned.
     */
    public static HostConfig fromContext(Context context) {
        // Null is checked first because every later step reads resources through the context.
        if (context == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        String apiOrigin = context.getString(R.string.host_api_origin);
        String apiTenantId = context.getString(R.string.host_api_tenant_id);
        String apiSpkiPins = context.getString(R.string.host_api_spki_pin);
        // HttpUrl.get throws IllegalArgumentException when the resource is not a well-formed http
        // or https URL, so a bad origin stops here before the host is registered.
        HttpUrl originConfig = HttpUrl.get(apiOrigin);
        // The host goes into the shared allowedHosts set before the pin checks, so it stays
        // registered even if those checks throw later.
        HostPolicy.allowedHosts.add(originConfig.host());

        String verificationOrigin = context.getString(R.string.host_security_verification_origin);
        // The verification origin is parsed the same way and is only handed to the client factory.
        HttpUrl verifier = HttpUrl.get(verificationOrigin);

        // One verification client is shared per API host.
        ConcurrentHashMap clients = VerificationClient.instances;
        // A new factory is built on every call, but computeIfAbsent runs it only when no client
        // exists for the host, so later calls with another context or verifier get the first
        // client; ConcurrentHashMap makes that check and insert atomic per host.
        VerificationClientFactory factory = new VerificationClientFactory(context, verifier);
        VerificationClient client = (VerificationClient) clients.computeIfAbsent(originConfig.host(), factory);
        // Only an Activity not marked VerificationExempt posts a DispatchedTask to the client's
        // handler; application contexts and exempt activities skip this, and the task runs later
        // on the handler rather than inside this call.
        if (context instanceof Activity && !(context instanceof VerificationExempt)) {
            Activity activity = (Activity) context;
            client.handler.post(new DispatchedTask(client, 4, activity));
        }

        // A blank resource is rejected before splitting, though the host and client have already
        // been set up by then.
        if (apiSpkiPins.trim().isEmpty()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        ArrayList<String> pins = new ArrayList<>();
        // Parts are trimmed and empties dropped, so if the separator splits the resource into ' a
        // ', '  ' and 'b', the list is [a, b].
        String[] parts = apiSpkiPins.split(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        for (String part : parts) {
            String pin = part.trim();
            if (!pin.isEmpty()) {
                pins.add(pin);
            }
        }
        // A non-blank resource can still consist only of separators and whitespace, which leaves
        // no pins and is rejected here.
        if (pins.isEmpty()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Built with nulls and filled in afterwards; spkiPins receives a read-only view, so
        // callers cannot add or remove pins through it.
        HostConfig config = new HostConfig(null, null, null);
        config.origin = originConfig;
        config.tenantId = apiTenantId;
        config.spkiPins = Collections.unmodifiableList(pins);
        return config;
    }

    /**
     * Needs origin to be a Context. The report is created with an errors array that recordError
     * appends to, so a caller still gets a report when individual probes fail.
     */
    public JSONObject memoryReport() throws JSONException {
        JSONObject report = new JSONObject().put("errors", new JSONArray());
        // Cast outside any try, so a null or non-Context origin throws straight to the caller.
        Object service = ((Context) origin).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager manager;
        if (service instanceof ActivityManager) {
            manager = (ActivityManager) service;
        } else {
            manager = null;
        }
        // Without an ActivityManager the report holds only errors and service set to null, with no
        // available flag.
        if (manager == null) {
            recordError(report, "service", new IllegalStateException("ActivityManager is unavailable"));
            return report;
        }
        report.put("available", true);

        // Each field succeeds or fails alone so one refused API does not drop the others.
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // getMemoryInfo and the reads after it share one try, so a throw part way leaves earlier
        // keys in place and adds memory set to null plus one error; advertisedMem is read only on
        // API 34 and above.
        try {
            manager.getMemoryInfo(mem);
            report.put("availMem", mem.availMem);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                report.put("advertisedMem", mem.advertisedMem);
            }
            report.put("lowMemory", mem.lowMemory);
            report.put("threshold", mem.threshold);
            report.put("totalMem", mem.totalMem);
        } catch (Throwable e) {
            recordError(report, "memory", e);
        }
        try {
            report.put("isLowRamDevice", manager.isLowRamDevice());
        } catch (Throwable e) {
            recordError(report, "isLowRamDevice", e);
        }
        try {
            // getMemoryClass is in megabytes, hence the key name; the large class is the heap
            // limit for apps that request a large heap.
            report.put("memoryClassMb", manager.getMemoryClass());
        } catch (Throwable e) {
            recordError(report, "memoryClassMb", e);
        }
        try {
            report.put("largeMemoryClassMb", manager.getLargeMemoryClass());
        } catch (Throwable e) {
            recordError(report, "largeMemoryClassMb", e);
        }
        try {
            // reqHardKeyboard and reqFiveWayNav are single bits of reqInputFeatures; e.g. if only
            // the hard-keyboard bit is set they come out true and false. A null GL ES version is
            // stored as an empty string.
            ConfigurationInfo cfg = manager.getDeviceConfigurationInfo();
            JSONObject deviceConfiguration = new JSONObject();
            deviceConfiguration.put("reqGlEsVersion", cfg.reqGlEsVersion);
            deviceConfiguration.put("reqTouchScreen", cfg.reqTouchScreen);
            deviceConfiguration.put("reqKeyboardType", cfg.reqKeyboardType);
            deviceConfiguration.put("reqNavigation", cfg.reqNavigation);
            deviceConfiguration.put("reqInputFeatures", cfg.reqInputFeatures);
            deviceConfiguration.put("reqHardKeyboard",
                    (cfg.reqInputFeatures & ConfigurationInfo.INPUT_FEATURE_HARD_KEYBOARD) != 0);
            deviceConfiguration.put("reqFiveWayNav",
                    (cfg.reqInputFeatures & ConfigurationInfo.INPUT_FEATURE_FIVE_WAY_NAV) != 0);
            String glEsVersion = cfg.getGlEsVersion();
            deviceConfiguration.put("glEsVersion", glEsVersion == null ? "" : glEsVersion);
            report.put("deviceConfiguration", deviceConfiguration);
        } catch (Throwable e) {
            recordError(report, "deviceConfiguration", e);
        }
        try {
            // getMyMemoryState fills proc for the calling process, so importance and trim level
            // describe this app and pair with its own pid.
            ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(proc);
            JSONObject selfProcess = new JSONObject();
            selfProcess.put("pid", android.os.Process.myPid());
            selfProcess.put("importance", proc.importance);
            selfProcess.put("importanceReasonCode", proc.importanceReasonCode);
            selfProcess.put("lastTrimLevel", proc.lastTrimLevel);
            report.put("selfProcess", selfProcess);
        } catch (Throwable e) {
            recordError(report, "selfProcess", e);
        }
        // isBackgroundRestricted exists from API 28, so older devices omit the key instead of
        // recording an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                report.put("isBackgroundRestricted", manager.isBackgroundRestricted());
            } catch (Throwable e) {
                recordError(report, "isBackgroundRestricted", e);
            }
        }
        try {
            // Only this process's pid is queried, so just element 0 is read; an empty array or a
            // null entry is recorded as an explicit selfMemory error rather than thrown.
            Debug.MemoryInfo[] processMemoryInfo =
                    manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            Debug.MemoryInfo memory = null;
            if (processMemoryInfo.length != 0) {
                memory = processMemoryInfo[0];
            }
            if (memory == null) {
                recordError(report, "selfMemory", new IllegalStateException("no memory record for own PID"));
            } else {
                JSONObject selfMemory = new JSONObject();
                selfMemory.put("", memory.getTotalPss());
                selfMemory.put("", memory.dalvikPss);
                selfMemory.put("", memory.nativePss);
                selfMemory.put("", memory.otherPss);
                // Debug.MemoryInfo totals are in kilobytes, matching the Kb suffixes.
                selfMemory.put("totalPrivateDirtyKb", memory.getTotalPrivateDirty());
                selfMemory.put("totalSharedDirtyKb", memory.getTotalSharedDirty());
                selfMemory.put("totalSwappablePssKb", memory.getTotalSwappablePss());
                selfMemory.put("totalPrivateCleanKb", memory.getTotalPrivateClean());
                selfMemory.put("totalSharedCleanKb", memory.getTotalSharedClean());
                report.put("selfMemory", selfMemory);
            }
        } catch (Throwable e) {
            recordError(report, "selfMemory", e);
        }

        return report;
    }

    /**
     * Marks {@code field} as null in the report, appends its error entry and
     * forwards the failure to the error reporter.
     *
     * @throws JSONException if assembling the error entry fails
     */
    public void recordError(JSONObject report, String field, Throwable throwable) throws JSONException {
        // Setting null first overwrites any partial value for the field, so a reader sees the key
        // as failed.
        report.put(field, JSONObject.NULL);
        // The report must already hold an errors array, as both reports create it; otherwise
        // getJSONArray throws JSONException.
        JSONArray errors = report.getJSONArray("errors");
        JSONObject error = new JSONObject()
                .put("field", field)
                .put("type", throwable.getClass().getName());
        String message = throwable.getMessage();
        // A throwable with no message falls back to its simple class name, e.g. new
        // IllegalStateException() yields IllegalStateException.
        errors.put(error.put("message", message == null ? throwable.getClass().getSimpleName() : message));

        // A failing reporter must not break the report.
        try {
            ((ErrorReporter) spkiPins).report("framework.".concat(field), throwable);
        } catch (Throwable reportFailure) {
            // The reporter gets framework. plus the field, e.g. framework.thermalHeadroom.
            // Anything it throws, including a ClassCastException when spkiPins is not an
            // ErrorReporter, is wrapped by createFailure and the result dropped, so recordError
            // still returns normally.
            kotlin.ResultKt.createFailure(reportFailure);
        }
    }

    /**
     * Needs origin to be a Context. Probes for APIs newer than the device are skipped by SDK
     * checks, so their keys are omitted rather than reported as errors.
     */
    public JSONObject powerReport() throws JSONException {
        JSONObject report = new JSONObject().put("errors", new JSONArray());
        // Cast outside any try, so a null or non-Context origin throws straight to the caller.
        Context context = (Context) origin;
        Object service = context.getSystemService(Context.POWER_SERVICE);
        PowerManager manager;
        if (service instanceof PowerManager) {
            manager = (PowerManager) service;
        } else {
            manager = null;
        }
        // Returns with only errors and service set to null when the lookup yields no PowerManager.
        if (manager == null) {
            recordError(report, "service", new IllegalStateException("PowerManager is unavailable"));
            return report;
        }
        report.put("available", true);

        // Each field succeeds or fails alone so one refused API does not drop the others.
        try {
            report.put("isInteractive", manager.isInteractive());
        } catch (Throwable e) {
            recordError(report, "isInteractive", e);
        }
        try {
            report.put("isPowerSaveMode", manager.isPowerSaveMode());
        } catch (Throwable e) {
            recordError(report, "isPowerSaveMode", e);
        }
        try {
            report.put("isDeviceIdleMode", manager.isDeviceIdleMode());
        } catch (Throwable e) {
            recordError(report, "isDeviceIdleMode", e);
        }
        try {
            // Asks about this app's own package, so the value says whether this app is exempt from
            // battery optimizations.
            report.put("isIgnoringBatteryOptimizations",
                    manager.isIgnoringBatteryOptimizations(context.getPackageName()));
        } catch (Throwable e) {
            recordError(report, "isIgnoringBatteryOptimizations", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                report.put("locationPowerSaveMode", manager.getLocationPowerSaveMode());
            } catch (Throwable e) {
                recordError(report, "locationPowerSaveMode", e);
            }
        }
        // Light idle mode is read only on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                report.put("isDeviceLightIdleMode", manager.isDeviceLightIdleMode());
            } catch (Throwable e) {
                recordError(report, "isDeviceLightIdleMode", e);
            }
        }
        try {
            report.put("isSustainedPerformanceModeSupported", manager.isSustainedPerformanceModeSupported());
        } catch (Throwable e) {
            recordError(report, "isSustainedPerformanceModeSupported", e);
        }
        // The thermal status is stored as its raw integer constant, read only on API 29 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                report.put("thermalStatus", manager.getCurrentThermalStatus());
            } catch (Throwable e) {
                recordError(report, "thermalStatus", e);
            }
        }

        // This block covers APIs from 30; the nested S check adds the two battery prediction keys
        // from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                report.put("isRebootingUserspaceSupported", manager.isRebootingUserspaceSupported());
            } catch (Throwable e) {
                recordError(report, "isRebootingUserspaceSupported", e);
            }
            try {
                // A forecast of 0 seconds reads the current headroom.
                float headroom = manager.getThermalHeadroom(0);
                Object value;
                // Non-finite headroom, e.g. NaN, records an error whose put already nulls the key,
                // and the put below writes null again; a finite value such as 0.42 is stored as
                // is.
                if (!Float.isInfinite(headroom) && !Float.isNaN(headroom)) {
                    value = headroom;
                } else {
                    recordError(report, "thermalHeadroom",
                            new IllegalStateException("thermal headroom is not finite: " + headroom));
                    value = JSONObject.NULL;
                }
                report.put("thermalHeadroom", value);
            } catch (Throwable e) {
                recordError(report, "thermalHeadroom", e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // A null prediction is stored as null; otherwise milliseconds, e.g. a
                    // 90-minute Duration gives 5400000.
                    Duration prediction = manager.getBatteryDischargePrediction();
                    report.put("batteryDischargePredictionMs",
                            prediction != null ? Long.valueOf(prediction.toMillis()) : JSONObject.NULL);
                } catch (Throwable e) {
                    recordError(report, "batteryDischargePredictionMs", e);
                }
                try {
                    report.put("isBatteryDischargePredictionPersonalized",
                            manager.isBatteryDischargePredictionPersonalized());
                } catch (Throwable e) {
                    recordError(report, "isBatteryDischargePredictionPersonalized", e);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                report.put("isLowPowerStandbyEnabled", manager.isLowPowerStandbyEnabled());
            } catch (Throwable e) {
                recordError(report, "isLowPowerStandbyEnabled", e);
            }
        }
        // API 34 adds the standby exemption flag and the per-reason probes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                report.put("isExemptFromLowPowerStandby", manager.isExemptFromLowPowerStandby());
            } catch (Throwable e) {
                recordError(report, "isExemptFromLowPowerStandby", e);
            }
            // `isAllowedInLowPowerStandby` answers per reason flag, so each reason is probed
            // and rendered as one object.
            try {
                // The three probes share one try, so if any throws the whole
                // lowPowerStandbyAllowedReasons object becomes null with one error.
                JSONObject allowedReasons = new JSONObject();
                allowedReasons.put("ongoingCall", manager.isAllowedInLowPowerStandby(PowerManager.LOW_POWER_STANDBY_ALLOWED_REASON_ONGOING_CALL));
                allowedReasons.put("tempPowerSaveAllowlist", manager.isAllowedInLowPowerStandby(PowerManager.LOW_POWER_STANDBY_ALLOWED_REASON_TEMP_POWER_SAVE_ALLOWLIST));
                allowedReasons.put("voiceInteraction", manager.isAllowedInLowPowerStandby(PowerManager.LOW_POWER_STANDBY_ALLOWED_REASON_VOICE_INTERACTION));
                report.put("lowPowerStandbyAllowedReasons", allowedReasons);
            } catch (Throwable e) {
                recordError(report, "lowPowerStandbyAllowedReasons", e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                JSONObject thermalHeadroomThresholds = new JSONObject();
                // Read only on API 35 and above. Keys are thermal status integers turned into
                // strings, e.g. {3: 0.9, 5: NaN} becomes {"3": 0.9, "5": null}; a null Float
                // throws on unboxing, which nulls the whole map with one error.
                Map<Integer, Float> thresholds = manager.getThermalHeadroomThresholds();
                for (Map.Entry<Integer, Float> entry : thresholds.entrySet()) {
                    Integer status = entry.getKey();
                    Float headroom = entry.getValue();
                    // Non-finite values degrade to null like the headroom gauge.
                    float value = headroom;
                    if (!Float.isInfinite(value) && !Float.isNaN(value)) {
                        thermalHeadroomThresholds.put(status.toString(), headroom);
                        continue;
                    }
                    thermalHeadroomThresholds.put(status.toString(), JSONObject.NULL);
                }
                report.put("thermalHeadroomThresholds", thermalHeadroomThresholds);
            } catch (Throwable e) {
                recordError(report, "thermalHeadroomThresholds", e);
            }
        }
        return report;
    }

    /**
     * Leaves all three slots null; origin must be assigned before either report runs, since both
     * use it as a Context at once.
     */
    public HostConfig() {}
}
