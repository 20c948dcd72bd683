package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivel.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static byte[] uuidBytes(UUID id) {
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    private static OpcodeRegistry bridge(InMemoryDataSource blobs) {
        OpcodeRegistry registry = OpcodeRegistry.buildRegistry(new NoopEventSink());
        registry.dataSource = new HandlerProvider(new MultiSourceIndex(List.of(blobs)));
        return registry;
    }

    private static InMemoryDataSource blobSource(UUID id, byte[] blob) {
        InMemoryDataSource source = new InMemoryDataSource(new Decoder.Track[]{
                new Decoder.Track(1024L, true, new int[]{0x1400, 0x1401, 0x1402})});
        HashMap<UUID, byte[]> map = new HashMap<>();
        map.put(id, blob);
        source.blobs = map;
        return source;
    }

    @Test
    public void opcodeFrameRoundTrip() {
        UUID id = UUID.randomUUID();
        byte[] blob = new byte[40];
        for (int i = 0; i < blob.length; i++) {
            blob[i] = (byte) i;
        }
        OpcodeRegistry registry = bridge(blobSource(id, blob));
        Response answer = registry.invoke(0x1402, uuidBytes(id));
        assertEquals(0, answer.status);
        assertArrayEquals(blob, (byte[]) answer.payload);
        assertEquals(1024L, registry.getStartTime() & 1024L);

        // The reserved opcode describes a registered one: code, category, present, shapes.
        byte[] target = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x1402).array();
        ByteBuffer d = ByteBuffer.wrap((byte[]) registry.invoke(0x0100, target).payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x1402, d.getInt());
        assertEquals(0x14, d.getInt());
        assertEquals(1, d.getInt());
        assertEquals(9, d.getInt());
        assertEquals(72, d.getInt());
    }

    @Test
    public void opcodeOutsideTheMaskOrWithAWrongShapeIsRefused() {
        UUID id = UUID.randomUUID();
        OpcodeRegistry registry = bridge(blobSource(id, new byte[40]));
        // Capability 8 (0x1000) has no provider: its answer is empty, shorter than allowed.
        assertEquals(5, registry.invoke(0x1000, new byte[0]).status);
        assertEquals(0L, registry.getStartTime() & 8L);
        // Wrong argument shapes.
        assertEquals(2, registry.invoke(0x1402, new byte[8]).status);
        assertEquals(2, registry.invoke(0x1400, new byte[1]).status);
        assertEquals(2, registry.invoke(0x0100, new byte[3]).status);
        // Unknown opcode, unknown blob, provider without blobs.
        assertEquals(Response.NOT_FOUND, registry.invoke(0x7777, new byte[0]).status);
        assertEquals(Response.NOT_FOUND, registry.invoke(0x1402, uuidBytes(UUID.randomUUID())).status);
        InMemoryDataSource empty = blobSource(id, new byte[40]);
        empty.close();
        assertEquals(Response.UNAVAILABLE, bridge(empty).invoke(0x1402, uuidBytes(id)).status);
    }

    @Test
    public void providerSetsMustMatchTheMaskIndexWithoutOverlap() {
        UUID id = UUID.randomUUID();
        // Opcodes that do not make up the mask's whole set.
        assertThrows(IllegalArgumentException.class, () -> new MultiSourceIndex(List.of(new InMemoryDataSource(
                new Decoder.Track[]{new Decoder.Track(1024L, true, new int[]{0x1400, 0x1401})}))));
        // Two providers of one mask.
        assertThrows(IllegalArgumentException.class,
                () -> new MultiSourceIndex(List.of(blobSource(id, new byte[1]), blobSource(id, new byte[1]))));
        // A mask of two bits.
        assertThrows(IllegalArgumentException.class, () -> new MultiSourceIndex(List.of(new InMemoryDataSource(
                new Decoder.Track[]{new Decoder.Track(3L, true, new int[]{2})}))));
        assertThrows(IllegalArgumentException.class, () -> new MultiSourceIndex(Collections.emptyList()));
    }

    @Test
    public void hardwareReportIsJsonWithTheDevicesFeatures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.NFC");
        HardwareCollector collector = new HardwareCollector(app, true, true, true, new DefaultErrorReporter());
        JSONObject bluetooth = new JSONObject(collector.bluetoothInfo().toString());
        assertEquals(true, bluetooth.getBoolean("available"));
        assertEquals(true, bluetooth.getJSONObject("profileConnectionState").has("a2dp"));
        assertEquals(0, bluetooth.getInt("bondedDeviceCount"));
        JSONObject vibrators = new JSONObject(collector.collectVibrators().toString());
        assertEquals(vibrators.getJSONArray("vibrators").length(), vibrators.getInt("count"));
        JSONObject nfc = new JSONObject(collector.nfcInfo().toString());
        assertEquals(true, nfc.getBoolean("permissionGranted"));
        assertEquals("adapter_unavailable", nfc.getString("reason"));
        JSONObject usb = new JSONObject(collector.usbInfo().toString());
        assertEquals(true, usb.getBoolean("enabledCollection"));
    }

    @Test
    public void hardwareReportWithoutPermissionOrConfigStopsEarly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No Bluetooth permission: the report says so; a missing (failing) reporter does not abort it.
        JSONObject bluetooth = new HardwareCollector(app, true, false, false, null).bluetoothInfo();
        assertEquals(false, bluetooth.getBoolean("available"));
        assertEquals("permission_required", bluetooth.getString("reason"));
        HardwareCollector off = new HardwareCollector(app, false, false, false, new DefaultErrorReporter());
        assertEquals("disabled_by_config", off.bluetoothInfo().getString("reason"));
        assertEquals("disabled_by_config", off.usbInfo().getString("reason"));
        assertEquals(false, off.nfcInfo().getBoolean("permissionGranted"));
    }

    @Test
    public void memoryAndPowerReportsAreJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostConfig reports = new HostConfig(app, null, new DefaultErrorReporter());
        JSONObject memory = new JSONObject(reports.memoryReport().toString());
        assertEquals(true, memory.getBoolean("available"));
        assertEquals(true, memory.getLong("totalMem") >= 0);
        assertEquals(true, memory.has("deviceConfiguration"));
        JSONObject power = new JSONObject(reports.powerReport().toString());
        assertEquals(true, power.getBoolean("available"));
        assertEquals(true, power.has("isPowerSaveMode"));
    }

    @Test
    public void reportWithoutTheServiceRecordsTheErrorEvenIfTheReporterFails() throws Exception {
        ContextWrapper noServices = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };
        java.util.List<String> reported = new java.util.ArrayList<>();
        ErrorReporter failing = (operation, throwable) -> {
            reported.add(operation);
            throw new IllegalStateException("reporter down");
        };
        JSONObject memory = new HostConfig(noServices, null, failing).memoryReport();
        assertEquals(JSONObject.NULL, memory.get("service"));
        assertEquals("service", memory.getJSONArray("errors").getJSONObject(0).getString("field"));
        assertEquals(false, memory.has("available"));
        JSONObject power = new HostConfig(noServices, null, failing).powerReport();
        assertEquals("java.lang.IllegalStateException", power.getJSONArray("errors").getJSONObject(0).getString("type"));
        assertEquals(List.of("framework.service", "framework.service"), reported);
    }

    private static void select(Spinner spinner, Enum<?> value) {
        spinner.setSelection(value.ordinal());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void profileFormEnablesFieldsBySpinnerChoiceAndAppliesProfile() {
        DeviceInfo page = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        Spinner mode = page.findViewById(R.id.profile_mode);
        Spinner level = page.findViewById(R.id.profile_level);
        Spinner kind = page.findViewById(R.id.profile_kind);
        Spinner view = page.findViewById(R.id.profile_view);
        CheckBox enabled = page.findViewById(R.id.profile_enabled);
        CheckBox announce = page.findViewById(R.id.profile_announce);
        CheckBox overlay = page.findViewById(R.id.profile_overlay);
        EditText overlayValue = page.findViewById(R.id.profile_overlay_value);
        List<Long> events = new java.util.ArrayList<>();
        CallbackSubscription subscription = new CallbackSubscription(page.controller);
        subscription.subscribe(0x22L, (code, flags) -> events.add(flags));

        // Standard mode keeps the custom controls shut; the ENABLED position opens them.
        assertFalse(level.isEnabled());
        select(mode, ConfigHolder.ConfigMode.ENABLED);
        assertTrue(level.isEnabled());
        // Level NONE or kind CUSTOM leave no own choice: the boxes stay shut.
        select(kind, Profile.Kind.CUSTOM);
        assertFalse(enabled.isEnabled());
        select(level, Profile.Level2.HIGH);
        select(kind, Profile.Kind.ACTIVE);
        select(view, Profile.ViewMode.GRID);
        assertTrue(enabled.isEnabled());
        assertTrue(overlay.isEnabled());
        assertFalse(overlayValue.isEnabled());
        overlay.setChecked(true);
        assertTrue(overlayValue.isEnabled());

        enabled.setChecked(true);
        announce.setChecked(true);
        overlayValue.setText("7");
        // Only CUSTOM mode builds the profile from the chosen values (ConfigApplyTask).
        select(mode, ConfigHolder.ConfigMode.CUSTOM);
        page.findViewById(R.id.profile_apply).performClick();
        Profile applied = page.controller.currentProfile();
        assertEquals(Profile.Level2.HIGH, applied.level);
        assertEquals(Profile.ViewMode.GRID, applied.viewMode);
        assertTrue(applied.enabled);
        assertEquals(Profile.ViewMode.GRID.code, page.controller.overlay.viewCode);
        assertEquals(7, page.controller.overlay.value);
        assertEquals(List.of(ConfigHolder.PROFILE_CHANGED), events);

        // A locked level forces the fallback view and an unannounced apply tells no one.
        select(level, Profile.Level2.LOCKED);
        announce.setChecked(false);
        page.findViewById(R.id.profile_apply).performClick();
        assertEquals(Profile.ViewMode.FALLBACK, page.controller.currentProfile().viewMode);
        assertEquals(1, events.size());
        subscription.close();
    }

    @Test
    public void profileFormOnPhoneStaysStandard() {
        DeviceInfo page = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        select(page.findViewById(R.id.profile_mode), ConfigHolder.ConfigMode.CUSTOM);
        assertFalse(page.findViewById(R.id.profile_level).isEnabled());
        assertEquals("Custom", ((TextView) page.findViewById(R.id.profile_summary)).getText().toString());
    }

    @Test
    public void deviceFormChecksFieldsAndDrivesWifiBridge() throws Exception {
        DeviceInfo page = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        EditText rate = page.findViewById(R.id.device_rate);
        TextView result = page.findViewById(R.id.device_result);
        select(page.findViewById(R.id.device_mode), ConfigHolder.Mode.CUSTOM);
        assertTrue(rate.isEnabled());
        ((EditText) page.findViewById(R.id.device_offset)).setText("5");
        ((EditText) page.findViewById(R.id.device_timeout)).setText("30");
        rate.setText("0");
        page.findViewById(R.id.device_save).performClick();
        assertEquals("Out of range", result.getText().toString());
        rate.setText("x");
        page.findViewById(R.id.device_save).performClick();
        assertEquals("", result.getText().toString());
        rate.setText("10");
        page.findViewById(R.id.device_save).performClick();
        assertEquals("Missing id", result.getText().toString());
        ((EditText) page.findViewById(R.id.device_id)).setText(" dev-1 ");
        page.findViewById(R.id.device_save).performClick();
        assertEquals("Custom", result.getText().toString());
        assertEquals("dev-1", ((EditText) page.findViewById(R.id.device_id)).getText().toString());

        // The Wi-Fi bridge answers from the passthrough state: toggling is refused unless it is enabled.
        WifiDataProvider wifi = new WifiDataProvider(page, null, page.controller, null, null, null);
        byte[] on = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array();
        // (Its track lists no opcodes, so the rule is reached through decodeSupported.)
        assertEquals(0, ByteBuffer.wrap((byte[]) wifi.decodeSupported(13, on).payload).order(ByteOrder.LITTLE_ENDIAN).getInt());
        select(page.findViewById(R.id.device_mode), ConfigHolder.Mode.ENABLED);
        page.findViewById(R.id.device_save).performClick();
        assertEquals(1, ByteBuffer.wrap((byte[]) wifi.decodeSupported(13, on).payload).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(3, ByteBuffer.wrap((byte[]) wifi.decodeSupported(12, null).payload).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Its address block packs the gateway and both name servers.
        java.net.InetAddress[] hops = {java.net.InetAddress.getByName("10.0.2.2"), java.net.InetAddress.getByName("10.0.2.3"),
                java.net.InetAddress.getByName("10.0.2.4")};
        byte[] block = WifiDataProvider.packAddresses(new AddressFilterConfig(hops, new int[]{24, 24, 24}, hops, hops));
        assertEquals(WifiDataProvider.ipv4ToInt(hops[2]), ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).getInt(20));
    }

    @Test
    public void calibrationFormSavesParsedValues() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        int[] told = new int[1];
        page.target.subscribe(() -> told[0]++);
        TextView result = page.findViewById(R.id.calibration_result);
        page.findViewById(R.id.calibration_save).performClick();
        assertEquals(0, told[0]);
        assertEquals("", result.getText().toString());

        EditText accelX = page.findViewById(R.id.calibration_accel);
        android.view.ViewGroup column = (android.view.ViewGroup) accelX.getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof EditText) {
                ((EditText) column.getChildAt(i)).setText(String.valueOf(i));
            }
        }
        select(page.findViewById(R.id.calibration_mode), SensorMode.FIXED);
        page.findViewById(R.id.calibration_save).performClick();
        assertEquals(1, told[0]);
        assertEquals(SensorMode.FIXED, page.target.mode);
        assertEquals(column.indexOfChild(accelX), page.target.data.accel[0], 0f);
        assertEquals("Fixed", result.getText().toString());
    }

    @Test
    public void kind11ReappliesCurrentSettingsInStandardModeAndAnnouncesActiveProfiles() {
        ConfigHolder holder = new ConfigHolder();
        Profile active = new Profile(Profile.Level2.HIGH, Profile.Kind.ACTIVE, Profile.ViewMode.GRID, true);
        holder.apply(ConfigHolder.ConfigMode.CUSTOM, new SlotProfiles(0, List.of(new SlotProfiles.Entry("", 0, active))), false, null);
        List<Long> events = new java.util.ArrayList<>();
        holder.register(new BufferReleaser(new CallbackSubscription(holder), 0x22L, (code, flags) -> events.add(flags), 0L));

        new ActionRunnable2(11, holder).run();
        assertEquals(ConfigHolder.ConfigMode.STANDARD, holder.mode);
        assertEquals(active, holder.currentProfile());
        assertEquals(List.of(ConfigHolder.PROFILE_CHANGED), events);

        // An inactive profile is re-applied without a word.
        holder.apply(ConfigHolder.ConfigMode.CUSTOM, new SlotProfiles(0, List.of(new SlotProfiles.Entry("", 0, ConfigHolder.DEFAULT_PROFILE))), false, null);
        new ActionRunnable2(11, holder).run();
        assertEquals(1, events.size());
    }

    @Test
    public void mainPageLinksOpenTheDeviceAndCalibrationPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        android.view.View page = main.buildMainPage();
        java.util.ArrayList<android.view.View> links = new java.util.ArrayList<>();
        page.findViewsWithText(links, main.getString(R.string.device_page), android.view.View.FIND_VIEWS_WITH_TEXT);
        page.findViewsWithText(links, main.getString(R.string.calibration_page), android.view.View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        assertEquals(DeviceInfo.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        links.get(1).performClick();
        assertEquals(SettingsPage.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
