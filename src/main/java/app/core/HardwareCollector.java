/*
 * Builds JSON snapshots of a device's Bluetooth adapter, vibrators, NFC adapter and attached USB
 * devices from Android system services. The four public collectors stand alone and need no call
 * order. They share only the constructor's context, flags and error reporter. Most platform calls
 * go through reportError or one of the safe* helpers, so a throwing call is reported under a
 * dotted operation key and replaced by a fallback value instead of aborting the whole snapshot.
 * The includeDetails flag gates identifying data such as adapter and device names, bonded-device
 * addresses and USB serial numbers.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcAntennaInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects extended hardware information: Bluetooth, vibrators, NFC and USB.
 *
 * <p>The collector never pairs, connects, opens sockets, reads NFC tags or claims USB
 * interfaces. It only inspects locally-visible capabilities, registered devices and
 * permissions.</p>
 */
public final class HardwareCollector {
    /**
     * Source of system services and permission checks for every collector.
     */
    public final Context context;
    /**
     * When false, bluetoothInfo returns only enabledCollection false and a reason, touching no
     * Bluetooth API.
     */
    public final boolean bluetoothEnabled;
    /**
     * When false, usbInfo returns early in the same way, without reaching UsbManager.
     */
    public final boolean usbEnabled;
    /**
     * Gates names, addresses and serial numbers; counts, states and capabilities are reported
     * either way.
     */
    public final boolean includeDetails;
    /**
     * Receives each caught failure through reportError, keyed by an operation string such as
     * "bluetooth.state".
     */
    public final ErrorReporter errorReporter;

    /**
     * Stores the arguments as given; nothing is queried until a collector method runs.
     */
    public HardwareCollector(Context context,
                             boolean bluetoothEnabled,
                             boolean usbEnabled,
                             boolean includeDetails,
                             DefaultErrorReporter errorReporter) {
        this.context = context;
        this.bluetoothEnabled = bluetoothEnabled;
        this.usbEnabled = usbEnabled;
        this.includeDetails = includeDetails;
        this.errorReporter = errorReporter;
    }

    // ------------------------------------------------------------------
    // Bluetooth
    // ------------------------------------------------------------------

    public final JSONObject bluetoothInfo() throws JSONException {
        // Each returned section starts with enabledCollection, so a consumer can tell a
        // config-disabled section from one that failed later.
        JSONObject object = new JSONObject().put("enabledCollection", bluetoothEnabled);
        if (!bluetoothEnabled) {
            return object.put("reason", "disabled_by_config");
        }

        // Android 12 (S) and later gate adapter queries behind BLUETOOTH_CONNECT, while earlier
        // releases use the BLUETOOTH permission, so the permission checked follows the running
        // SDK.
        boolean permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionGranted = context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT")
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            permissionGranted = context.checkSelfPermission("android.permission.BLUETOOTH")
                    == PackageManager.PERMISSION_GRANTED;
        }
        object.put("permissionGranted", permissionGranted);
        // A missing permission is reported as a SecurityException and ends collection here with
        // available false, before any adapter call is made.
        if (!permissionGranted) {
            reportError("bluetooth.permission",
                    new SecurityException("Bluetooth connect permission is required"));
            return object.put("available", false)
                    .put("reason", "permission_required");
        }

        // Prefers the adapter from BluetoothManager and falls back to the static default adapter.
        // Any throw on either path leaves adapter null, which is then reported as
        // adapter_unavailable.
        BluetoothAdapter adapter = null;
        try {
            Object service = context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothManager manager = service instanceof BluetoothManager
                    ? (BluetoothManager) service : null;
            adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
        } catch (Throwable throwable) {
            reportError("bluetooth.adapter", throwable);
            adapter = null;
        }
        object.put("available", adapter != null);
        if (adapter == null) {
            return object.put("reason", "adapter_unavailable");
        }

        // STATE_OFF is the value recorded if getState throws.
        int state = BluetoothAdapter.STATE_OFF;
        try {
            state = adapter.getState();
        } catch (Throwable throwable) {
            reportError("bluetooth.state", throwable);
        }
        // Each getter is wrapped on its own, so one failing call yields false or the given
        // fallback for that key only, while the other keys are still filled.
        object.put("state", state)
                .put("enabled", safeBoolean("bluetooth.enabled", adapter::isEnabled))
                .put("discovering", safeBoolean("bluetooth.discovering", adapter::isDiscovering))
                .put("scanMode", safeInt("bluetooth.scanMode", adapter::getScanMode,
                        BluetoothAdapter.SCAN_MODE_NONE));
        // The adapter name is added only in detail mode and only when non-null, so a throw or a
        // null name simply omits the key.
        if (includeDetails) {
            String adapterName = safeString("bluetooth.name", adapter::getName);
            if (adapterName != null) {
                object.put("name", adapterName);
            }
        }

        // A capability query that throws is recorded as false, the same value as an unsupported
        // feature, or as 0 for the maximum advertising data length.
        JSONObject capabilities = new JSONObject()
                .put("multipleAdvertisement", safeBoolean(
                        "bluetooth.capabilities.multipleAdvertisement",
                        adapter::isMultipleAdvertisementSupported))
                .put("offloadedFiltering", safeBoolean(
                        "bluetooth.capabilities.offloadedFiltering",
                        adapter::isOffloadedFilteringSupported))
                .put("offloadedScanBatching", safeBoolean(
                        "bluetooth.capabilities.offloadedScanBatching",
                        adapter::isOffloadedScanBatchingSupported))
                .put("le2MPhy", safeBoolean(
                        "bluetooth.capabilities.le2MPhy", adapter::isLe2MPhySupported))
                .put("leCodedPhy", safeBoolean(
                        "bluetooth.capabilities.leCodedPhy", adapter::isLeCodedPhySupported))
                .put("leExtendedAdvertising", safeBoolean(
                        "bluetooth.capabilities.leExtendedAdvertising",
                        adapter::isLeExtendedAdvertisingSupported))
                .put("lePeriodicAdvertising", safeBoolean(
                        "bluetooth.capabilities.lePeriodicAdvertising",
                        adapter::isLePeriodicAdvertisingSupported))
                .put("leMaximumAdvertisingDataLength", safeInt(
                        "bluetooth.capabilities.leMaximumAdvertisingDataLength",
                        adapter::getLeMaximumAdvertisingDataLength, 0));
        // On Android 13 (TIRAMISU) and later the LE Audio queries return int status codes rather
        // than booleans, hence safeInt with -1 marking a failed call. These keys are absent on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            capabilities.put("leAudio", safeInt(
                            "bluetooth.capabilities.leAudio",
                            adapter::isLeAudioSupported, -1))
                    .put("leAudioBroadcastSource", safeInt(
                            "bluetooth.capabilities.leAudioBroadcastSource",
                            adapter::isLeAudioBroadcastSourceSupported, -1))
                    .put("leAudioBroadcastAssistant", safeInt(
                            "bluetooth.capabilities.leAudioBroadcastAssistant",
                            adapter::isLeAudioBroadcastAssistantSupported, -1))
                    .put("maxConnectedAudioDevices", safeInt(
                            "bluetooth.capabilities.maxConnectedAudioDevices",
                            adapter::getMaxConnectedAudioDevices, 0));
        }
        object.put("capabilities", capabilities);

        JSONObject profileState = new JSONObject();
        // Ordered list of JSON key and BluetoothProfile constant pairs. LE_AUDIO is appended only
        // where the constant exists, so the output keys vary with the SDK.
        ArrayList<Pair<String, Integer>> profiles = kotlin.collections.CollectionsKt.arrayListOf(
                new Pair<>("a2dp", BluetoothProfile.A2DP),
                new Pair<>("headset", BluetoothProfile.HEADSET),
                new Pair<>("gatt", BluetoothProfile.GATT),
                new Pair<>("gattServer", BluetoothProfile.GATT_SERVER),
                new Pair<>("health", BluetoothProfile.HEALTH),
                new Pair<>("hearingAid", BluetoothProfile.HEARING_AID),
                new Pair<>("hidDevice", BluetoothProfile.HID_DEVICE),
                new Pair<>("sap", BluetoothProfile.SAP)
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            profiles.add(new Pair<>("leAudio", BluetoothProfile.LE_AUDIO));
        }
        // Records the raw BluetoothProfile state code for each profile. A throwing query is
        // reported under "bluetooth.profile." plus the key and recorded as STATE_DISCONNECTED.
        for (Pair<String, Integer> profile : profiles) {
            String key = profile.getFirst();
            int code = profile.getSecond();
            int connectionState;
            try {
                connectionState = adapter.getProfileConnectionState(code);
            } catch (Throwable throwable) {
                reportError("bluetooth.profile." + key, throwable);
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
            }
            profileState.put(key, connectionState);
        }
        object.put("profileConnectionState", profileState);

        // Both a throw and a null return end in an empty set, so bondedDeviceCount becomes 0
        // rather than the method failing.
        Set<BluetoothDevice> bonded = safeObject("bluetooth.bondedDevices",
                adapter::getBondedDevices, Collections.<BluetoothDevice>emptySet());
        if (bonded == null) {
            bonded = Collections.emptySet();
        }
        object.put("bondedDeviceCount", bonded.size());
        // Per-device entries appear only in detail mode. putOpt drops a null name or address, so
        // an entry may carry just bondState and type.
        if (includeDetails) {
            JSONArray devices = new JSONArray();
            for (BluetoothDevice device : bonded) {
                devices.put(new JSONObject()
                        .put("bondState", safeInt("bluetooth.bondedDevice.bondState",
                                device::getBondState, 0))
                        .put("type", safeInt("bluetooth.bondedDevice.type",
                                device::getType, BluetoothDevice.DEVICE_TYPE_UNKNOWN))
                        .putOpt("name", safeString("bluetooth.bondedDevice.name", device::getName))
                        .putOpt("address", safeString("bluetooth.bondedDevice.address",
                                device::getAddress)));
            }
            object.put("bondedDevices", devices);
        }
        return object;
    }

    // ------------------------------------------------------------------
    // Vibrators (unified Vibrator / VibratorManager)
    // ------------------------------------------------------------------

    public final JSONObject collectVibrators() throws JSONException {
        // Unlike Bluetooth and USB there is no config flag here, so enabledCollection is always
        // true.
        JSONObject object = new JSONObject().put("enabledCollection", true);
        JSONArray vibrators = new JSONArray();
        // Android 12 (S) added VibratorManager, which can expose several vibrators by id; older
        // releases offer only the single VIBRATOR_SERVICE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager manager = null;
            try {
                Object service = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                manager = service instanceof VibratorManager ? (VibratorManager) service : null;
            } catch (Throwable throwable) {
                reportError("vibrator.manager", throwable);
                manager = null;
            }
            if (manager != null) {
                // A throwing getVibratorIds becomes an empty array, which then takes the
                // default-vibrator branch below.
                int[] ids = safeObject("vibrator.ids", manager::getVibratorIds, new int[0]);
                object.put("managerAvailable", true);
                JSONArray idArray = new JSONArray();
                for (int id : ids) {
                    idArray.put(id);
                }
                object.put("vibratorIds", idArray);
                // Each vibrator is labeled "id:" plus its id, and that label feeds its error keys.
                // For ids [0, 1] the result holds entries "id:0" and "id:1" with count 2. An id
                // whose lookup throws or returns null is still listed in vibratorIds but not in
                // vibrators.
                for (int id : ids) {
                    Vibrator vibrator;
                    try {
                        vibrator = manager.getVibrator(id);
                    } catch (Throwable throwable) {
                        reportError(StringUtils.appendInt(id, "vibrator."), throwable);
                        vibrator = null;
                    }
                    if (vibrator != null) {
                        vibrators.put(describeVibrator(vibrator, "id:" + id));
                    }
                }
                // With no ids, the manager's default vibrator is described under the label
                // "default", giving count 1.
                if (ids.length == 0) {
                    Vibrator defaultVibrator = manager.getDefaultVibrator();
                    vibrators.put(describeVibrator(defaultVibrator, "default"));
                }
            } else {
                object.put("managerAvailable", false);
            }
        } else {
            // Pre-S path: at most one entry, labeled "default", and no managerAvailable key.
            Vibrator vibrator = null;
            try {
                Object service = context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator = service instanceof Vibrator ? (Vibrator) service : null;
            } catch (Throwable throwable) {
                reportError("vibrator.service", throwable);
            }
            if (vibrator != null) {
                vibrators.put(describeVibrator(vibrator, "default"));
            }
        }
        // count is the number of described vibrators, not the number of ids.
        return object.put("vibrators", vibrators).put("count", vibrators.length());
    }

    /**
     * Describes one vibrator under the given label. The label is embedded in every error key, for
     * example "vibrator.default.hasVibrator".
     */
    public final JSONObject describeVibrator(Vibrator vibrator,
                                             String label) throws JSONException {
        JSONObject object = new JSONObject()
                .put("label", label)
                .put("hasVibrator", safeBoolean("vibrator." + label + ".hasVibrator",
                        vibrator::hasVibrator))
                .put("hasAmplitudeControl", safeBoolean(
                        "vibrator." + label + ".hasAmplitudeControl", vibrator::hasAmplitudeControl));
        // Asks about four predefined effects in a fixed order, so each element of effectsSupported
        // lines up with click, tick, heavy click and double click. A throw leaves the array empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int[] supported = safeObject("vibrator." + label + ".effects",
                    () -> vibrator.areEffectsSupported(
                            VibrationEffect.EFFECT_CLICK,
                            VibrationEffect.EFFECT_TICK,
                            VibrationEffect.EFFECT_HEAVY_CLICK,
                            VibrationEffect.EFFECT_DOUBLE_CLICK), new int[0]);
            JSONArray effects = new JSONArray();
            for (int value : supported) {
                effects.put(value);
            }
            object.put("effectsSupported", effects);
        }
        // A throwing getId is recorded as -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            object.put("id", safeInt("vibrator." + label + ".id",
                    vibrator::getId, -1));
        }
        // safeFloat yields NaN on failure. The NaN checks below then skip the key, because
        // org.json rejects NaN numbers with a JSONException that would otherwise escape this
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            float resonant = safeFloat("vibrator." + label + ".resonantFrequency",
                    vibrator::getResonantFrequency);
            float q = safeFloat("vibrator." + label + ".qFactor", vibrator::getQFactor);
            if (!Float.isNaN(resonant)) {
                object.put("resonantFrequency", Float.valueOf(resonant));
            }
            if (!Float.isNaN(q)) {
                object.put("qFactor", Float.valueOf(q));
            }
        }
        return object;
    }

    // ------------------------------------------------------------------
    // NFC
    // ------------------------------------------------------------------

    public final JSONObject nfcInfo() throws JSONException {
        // Always true here, since NFC collection has no config flag.
        JSONObject object = new JSONObject().put("enabledCollection", true);
        // The permission result is only recorded; unlike Bluetooth, collection carries on whether
        // or not it is granted.
        boolean permissionGranted = context.checkSelfPermission("android.permission.NFC")
                == PackageManager.PERMISSION_GRANTED;
        object.put("permissionGranted", permissionGranted);

        // The null fallback means a missing adapter and a throwing lookup both end in available
        // false with reason adapter_unavailable.
        NfcAdapter adapter = safeObject("nfc.adapter",
                () -> NfcAdapter.getDefaultAdapter(context), null);
        object.put("available", adapter != null);
        if (adapter == null) {
            return object.put("enabled", false).put("reason", "adapter_unavailable");
        }
        // enabled stays false if isEnabled throws.
        boolean enabled = false;
        try {
            enabled = adapter.isEnabled();
        } catch (Throwable throwable) {
            reportError("nfc.enabled", throwable);
        }
        object.put("enabled", enabled);

        JSONObject capabilities = new JSONObject();
        // Each capability group is added only on the SDK level where its API exists, so the
        // capabilities object can be empty on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            capabilities.put("secureNfcSupported", safeBoolean("nfc.secureNfcSupported",
                    adapter::isSecureNfcSupported))
                    .put("secureNfcEnabled", safeBoolean("nfc.secureNfcEnabled",
                            adapter::isSecureNfcEnabled));
        }
        // Antenna details are added only when getNfcAntennaInfo returns non-null; count is the
        // size of the reported antenna list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NfcAntennaInfo antenna = safeObject("nfc.antennaInfo",
                    adapter::getNfcAntennaInfo, null);
            if (antenna != null) {
                capabilities.put("antenna", new JSONObject()
                        .put("deviceWidth", antenna.getDeviceWidth())
                        .put("deviceHeight", antenna.getDeviceHeight())
                        .put("deviceFoldable", antenna.isDeviceFoldable())
                        .put("count", antenna.getAvailableNfcAntennas().size()));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            capabilities.put("observeModeSupported", safeBoolean("nfc.observeModeSupported",
                    adapter::isObserveModeSupported))
                    .put("readerOptionSupported", safeBoolean("nfc.readerOptionSupported",
                            adapter::isReaderOptionSupported));
        }
        // Records that no tag was read, matching the class contract.
        object.put("capabilities", capabilities)
                .put("tagRead", false)
                .put("note", "NFC tag data is not read during collection");
        return object;
    }

    // ------------------------------------------------------------------
    // USB
    // ------------------------------------------------------------------

    public final JSONObject usbInfo() throws JSONException {
        // Same disabled-by-config shape as bluetoothInfo.
        JSONObject object = new JSONObject().put("enabledCollection", usbEnabled);
        if (!usbEnabled) {
            return object.put("reason", "disabled_by_config");
        }
        UsbManager manager = null;
        try {
            Object service = context.getSystemService(Context.USB_SERVICE);
            manager = service instanceof UsbManager ? (UsbManager) service : null;
        } catch (Throwable throwable) {
            reportError("usb.manager", throwable);
            manager = null;
        }
        object.put("available", manager != null);
        if (manager == null) {
            return object.put("reason", "service_unavailable");
        }

        JSONArray devices = new JSONArray();
        // A throw or a null return both end in an empty map, giving deviceCount 0 and an empty
        // devices array.
        Map<String, UsbDevice> deviceList = safeObject("usb.deviceList",
                manager::getDeviceList, Collections.<String, UsbDevice>emptyMap());
        if (deviceList == null) {
            deviceList = Collections.emptyMap();
        }
        // Ordered by device key.
        for (Map.Entry<String, UsbDevice> entry : new TreeMap<>(deviceList).entrySet()) {
            // The map key identifies the device in every error key, for example "usb." plus the
            // key plus ".vendorId".
            String name = entry.getKey();
            UsbDevice device = entry.getValue();
            // A failed permission query counts as no permission, which also withholds the serial
            // number below.
            boolean hasPermission;
            try {
                hasPermission = manager.hasPermission(device);
            } catch (Throwable throwable) {
                reportError("usb." + name + ".permission", throwable);
                hasPermission = false;
            }
            // Falls back to the map key if getDeviceName throws.
            String deviceName;
            try {
                deviceName = device.getDeviceName();
            } catch (Throwable throwable) {
                reportError("usb." + name + ".deviceName", throwable);
                deviceName = name;
            }
            // vendorId, productId, class, subclass and protocol fall back to 0 when their getters
            // throw, and deviceId falls back to -1.
            JSONObject item = new JSONObject()
                    .put("key", name)
                    .put("deviceName", deviceName)
                    .put("deviceId", safeInt("usb." + name + ".deviceId",
                            device::getDeviceId, -1))
                    .put("vendorId", safeInt("usb." + name + ".vendorId",
                            device::getVendorId, 0))
                    .put("productId", safeInt("usb." + name + ".productId",
                            device::getProductId, 0))
                    .put("deviceClass", safeInt("usb." + name + ".deviceClass",
                            device::getDeviceClass, 0))
                    .put("deviceSubclass", safeInt("usb." + name + ".deviceSubclass",
                            device::getDeviceSubclass, 0))
                    .put("deviceProtocol", safeInt("usb." + name + ".deviceProtocol",
                            device::getDeviceProtocol, 0))
                    .put("hasPermission", hasPermission);
            // putOpt omits each of these strings when its getter returns null or throws.
            item.putOpt("manufacturerName", safeString(
                            "usb." + name + ".manufacturerName", device::getManufacturerName))
                    .putOpt("productName", safeString(
                            "usb." + name + ".productName", device::getProductName))
                    .putOpt("version", safeString(
                            "usb." + name + ".version", device::getVersion));
            // The serial number is read only when details are on and permission is held for the
            // device. The conditions are checked in that order, so with details off the reason is
            // disabled_by_config even if permission is held.
            JSONObject serialObject = new JSONObject()
                    .put("requested", includeDetails);
            if (!includeDetails) {
                serialObject.put("available", false).put("reason", "disabled_by_config");
            } else if (!hasPermission) {
                serialObject.put("available", false).put("reason", "no_permission");
            } else {
                String serial = safeString("usb." + name + ".serialNumber",
                        device::getSerialNumber);
                serialObject.put("available", serial != null);
                if (serial != null) {
                    serialObject.put("value", serial);
                }
            }
            item.put("serial", serialObject);
            JSONArray interfaces = new JSONArray();
            // A throwing count gives 0 and an empty interfaces array.
            int interfaceCount = safeInt("usb." + name + ".interfaceCount",
                    device::getInterfaceCount, 0);
            // Interfaces whose lookup throws or returns null are skipped rather than recorded.
            for (int index = 0; index < interfaceCount; index++) {
                UsbInterface usbInterface;
                try {
                    usbInterface = device.getInterface(index);
                } catch (Throwable throwable) {
                    reportError("usb." + name + ".interface." + index, throwable);
                    usbInterface = null;
                }
                if (usbInterface == null) {
                    continue;
                }
                // name uses an empty string when the interface has none, so the key is always
                // present.
                interfaces.put(new JSONObject()
                        .put("id", usbInterface.getId())
                        .put("alternateSetting", usbInterface.getAlternateSetting())
                        .put("name", coalesce(usbInterface.getName(), ""))
                        .put("interfaceClass", usbInterface.getInterfaceClass())
                        .put("interfaceSubclass", usbInterface.getInterfaceSubclass())
                        .put("interfaceProtocol", usbInterface.getInterfaceProtocol())
                        .put("endpointCount", usbInterface.getEndpointCount()));
            }
            // interfaceCount is the number of interfaces actually described. If getInterfaceCount
            // returns 3 and index 1 throws, it is 2.
            item.put("interfaceCount", interfaces.length()).put("interfaces", interfaces);
            devices.put(item);
        }
        return object.put("deviceCount", devices.length()).put("devices", devices);
    }

    // ------------------------------------------------------------------
    // Shared guarded accessors
    // ------------------------------------------------------------------

    private static String coalesce(String value, String fallback) {
        // Returns the fallback only for null; an empty string passes through unchanged.
        return value == null ? fallback : value;
    }

    /**
     * Forwards a failure to the error reporter. Anything the reporter itself throws is caught and
     * discarded, so reporting never interrupts a collector.
     */
    public final void reportError(String operation, Throwable throwable) {
        try {
            errorReporter.report(operation, throwable);
        } catch (Throwable failure) {
            kotlin.ResultKt.createFailure(failure);
        }
    }

    /**
     * Returns false whenever the supplier throws, after reporting under the given operation key.
     */
    private boolean safeBoolean(String operation,
                                ThrowingBooleanSupplier supplier) {
        try {
            return supplier.getAsBoolean();
        } catch (Throwable throwable) {
            reportError(operation, throwable);
            return false;
        }
    }

    /**
     * The caller picks the fallback, so -1 can mark a failed query where 0 is a real value.
     */
    private int safeInt(String operation,
                        ThrowingIntSupplier supplier,
                        int fallback) {
        try {
            return supplier.getAsInt();
        } catch (Throwable throwable) {
            reportError(operation, throwable);
            return fallback;
        }
    }

    /**
     * NaN signals failure, so callers can test Float.isNaN and omit the key.
     */
    private float safeFloat(String operation,
                            ThrowingFloatSupplier supplier) {
        try {
            return supplier.getAsFloat();
        } catch (Throwable throwable) {
            reportError(operation, throwable);
            return Float.NaN;
        }
    }

    /**
     * null covers both a thrown exception and a genuine null result. Callers pair it with putOpt
     * or a null check.
     */
    private String safeString(String operation,
                              ThrowingSupplier<String> supplier) {
        try {
            return supplier.get();
        } catch (Throwable throwable) {
            reportError(operation, throwable);
            return null;
        }
    }

    /**
     * The fallback applies only to a throw; a null result is returned as is, which is why callers
     * add their own null checks.
     */
    private <T> T safeObject(String operation,
                             ThrowingSupplier<T> supplier,
                             T fallback) {
        try {
            return supplier.get();
        } catch (Throwable throwable) {
            reportError(operation, throwable);
            return fallback;
        }
    }

    /**
     * Lets method references to APIs that throw checked exceptions be passed to the safe* helpers.
     */
    private interface ThrowingSupplier<T> {
        T get() throws Exception;
    }

    /**
     * Primitive variant matching safeBoolean, so results are returned without boxing.
     */
    private interface ThrowingBooleanSupplier {
        boolean getAsBoolean() throws Exception;
    }

    /**
     * Primitive variant used by safeInt.
     */
    private interface ThrowingIntSupplier {
        int getAsInt() throws Exception;
    }

    /**
     * Primitive variant used by safeFloat.
     */
    private interface ThrowingFloatSupplier {
        float getAsFloat() throws Exception;
    }
}
