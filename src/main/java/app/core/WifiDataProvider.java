/*
 * Answers numeric request codes with byte responses about Wi-Fi: radio state, toggling, signal
 * summary, network list, scan start, connection details and address settings. Each handler that
 * calls currentState uses the ConfigHolder status unless there is no holder or its mode is
 * DISABLED. When that gives null, the handler falls back to the WifiManager, and answers
 * unavailable if there is no manager. Integer results go out little-endian. The volatile
 * cachedInfo is shared by the list and connection-detail handlers, which refresh it from the
 * session provider and fall back to it when loading fails.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WifiDataProvider extends ResponseDecoder {

    public final Context context;
    public final ConfigHolder stateHolder;
    /**
     * Set only by the constructor from an AddressConfigProvider argument, so the cast back in code
     * 5636 matches whatever non-null value it holds.
     */
    public final Callback5 addressSource;
    /**
     * Set only by the constructor from a SessionProvider argument, which is why the handlers can
     * cast it back to load connection info.
     */
    public final SessionSource sessionSource;
    public final MessageEnvelope fallbackInfo;
    /**
     * Starts as fallbackInfo and is rewritten by codes 5633 and 5635. It is volatile so that a
     * value stored while answering one request is visible to another thread that reads it as a
     * fallback.
     */
    public volatile MessageEnvelope cachedInfo;

    public final WifiManager wifiManager;

    public WifiDataProvider(Context context, WifiManager wifiManager,
                            ConfigHolder stateHolder, MessageEnvelope fallbackInfo,
                            SessionProvider sessionSource,
                            AddressConfigProvider addressSource) {
        // The single Track is flagged by whether either data source exists, so a provider built
        // with neither a manager nor a holder passes false.
        super(new Decoder.Track[]{
            new Decoder.Track(0x20L, wifiManager != null || stateHolder != null, new int[]{})
        });
        this.context = context;
        this.wifiManager = wifiManager;
        this.stateHolder = stateHolder;
        this.fallbackInfo = fallbackInfo;
        this.sessionSource = sessionSource;
        this.addressSource = addressSource;
        this.cachedInfo = fallbackInfo;
    }

    public interface SessionSource {
    }

    /**
     * Gives the holder's status only when it is usable. Null means there is no holder or its mode
     * is DISABLED, and the callers then switch to the WifiManager path.
     */
    public final ConfigHolder.WifiStatus currentState() {
        if (stateHolder == null) return null;
        ConfigHolder.WifiStatus s = stateHolder.wifiStatus();
        return s.mode == ConfigHolder.Mode.DISABLED ? null : s;
    }

    /**
     * Codes 12 and 13 return a single int, while 5632 to 5636 return structured payloads. Only
     * code 13 reads the payload.
     */
    @Override
    public final Response decodeSupported(int code, byte[] payload) {
        return switch (code) {
            case 12 -> {
                ConfigHolder.WifiStatus state = currentState();
                if (state != null) {
                    // same codes as WifiManager.getWifiState(): 1 = disabled, 3 = enabled
                    yield ResponseDecoder.toLittleEndianBytes(!state.radio.active ? 1 : 3);
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                yield ResponseDecoder.toLittleEndianBytes(wifiManager.getWifiState());
            }
            case 13 -> {
                // The payload must be exactly one 4-byte little-endian int holding 0 or 1.
                // Anything else, including null, throws instead of returning a response.
                if (payload == null || payload.length != 4) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                int flag = ResponseDecoder.readLittleEndianInt(0, payload);
                if (flag != 0 && flag != 1) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                boolean on = flag != 0;
                // Without a holder, the legacy toggle result (0, 1 or 2) is returned, or
                // unavailable when there is no manager either.
                if (stateHolder == null) {
                    yield wifiManager == null
                            ? Response.unavailable() : ResponseDecoder.toLittleEndianBytes(requestToggleLegacy(on));
                }
                // Reads the holder directly rather than through currentState, so a DISABLED mode
                // answers 0 here instead of falling back to the WifiManager. Only ENABLED mode
                // lets applyEnabled run.
                ConfigHolder.WifiStatus status = stateHolder.wifiStatus();
                if (status.mode != ConfigHolder.Mode.ENABLED) {
                    yield ResponseDecoder.toLittleEndianBytes(0);
                }
                boolean ok = stateHolder.applyEnabled(on);
                yield ResponseDecoder.toLittleEndianBytes(ok ? 1 : 0);
            }
            // Both paths fill the same four positions: slot, level, rank and band from the
            // holder's channel, or network id, RSSI, link speed and frequency from WifiInfo.
            case 5632 -> {
                ConfigHolder.WifiStatus state = currentState();
                if (state != null) {
                    RadioChannel channel = state.radio;
                    yield Response.success(PayloadCodec.encodeSize(
                            channel.slot,
                            channel.level,
                            channel.rank,
                            channel.band));
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info == null) {
                    yield Response.unavailable();
                }
                yield Response.success(PayloadCodec.encodeSize(
                        info.getNetworkId(),
                        info.getRssi(),
                        info.getLinkSpeed(),
                        info.getFrequency()));
            }
            case 5633 -> {
                ConfigHolder.WifiStatus state = currentState();
                if (state != null) {
                    // An inactive radio lists nothing, even when saved entries exist.
                    if (!state.radio.active) {
                        yield Response.success(PayloadCodec.encodeEntries(Collections.emptyList()));
                    }
                    if (stateHolder != null) {
                        ArrayList<PayloadCodec.EntryRecord> entries = stateHolder.savedEntries();
                        // A non-negative slot marks a connection, so the connection info is loaded
                        // to be merged into the saved list.
                        if (state.radio.slot >= 0) {
                            MessageEnvelope info = fallbackInfo;
                            // on failure the last known connection is used and not cached again
                            try {
                                // With no session source, fallbackInfo is used and cached. A load
                                // that returns null leaves info null, so the merge is skipped and
                                // the ready check below decides, without touching the cache.
                                if (sessionSource != null) {
                                    info = ((SessionProvider) sessionSource).load();
                                }
                                if (info != null) {
                                    cachedInfo = info;
                                }
                            } catch (RuntimeException ignored) {
                                info = cachedInfo;
                            }
                            if (info != null) {
                                RadioChannel channel = state.radio;
                                // Uses the connection info plus the channel's level and band.
                                // Capabilities are empty and the timestamp is 0.
                                PayloadCodec.EntryRecord connected = new PayloadCodec.EntryRecord(
                                        info.envelope, info.body, "", channel.level, channel.band, 0L);
                                // the connected network is added when it is missing from the saved list
                                boolean listed = false;
                                for (PayloadCodec.EntryRecord entry : entries) {
                                    // Matching compares the loaded body with each entry's subtitle
                                    // and skips null entries.
                                    if (entry != null && info.body.equals(entry.subtitle)) {
                                        listed = true;
                                        break;
                                    }
                                }
                                if (!listed) {
                                    // Copies the list before adding, so the list object returned
                                    // by savedEntries is not changed here.
                                    entries = new ArrayList<>(entries);
                                    entries.add(connected);
                                }
                                yield Response.success(PayloadCodec.encodeEntries(entries));
                            }
                        }
                        boolean ready;
                        // scanResultsReady is read under the holder's own monitor. Until it is
                        // set, an empty list is sent instead of the saved entries.
                        synchronized (stateHolder) {
                            ready = stateHolder.scanResultsReady;
                        }
                        if (ready) {
                            yield Response.success(PayloadCodec.encodeEntries(entries));
                        }
                    }
                    yield Response.success(PayloadCodec.encodeEntries(Collections.emptyList()));
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                // The WifiManager path lists live scan results rather than saved networks.
                List<ScanResult> results = wifiManager.getScanResults();
                if (results == null) {
                    yield Response.unavailable();
                }
                List<ScanResult> items = new ArrayList<>();
                for (ScanResult r : results) {
                    if (r != null) {
                        items.add(r);
                    }
                }
                // Strongest signal first: levels -70, -40 and -55 come out as -40, -55, -70.
                items.sort(Comparator.comparingInt((ScanResult r) -> r.level).reversed());
                List<PayloadCodec.EntryRecord> out = new ArrayList<>();
                for (ScanResult r : items) {
                    // Fields fill the same six positions as the holder path's records, with live
                    // SSID, BSSID, capabilities, level, frequency and timestamp.
                    out.add(new PayloadCodec.EntryRecord(
                            r.SSID,
                            r.BSSID,
                            r.capabilities,
                            r.level,
                            r.frequency,
                            r.timestamp));
                }
                yield Response.success(PayloadCodec.encodeEntries(out));
            }
            case 5634 -> {
                ConfigHolder.WifiStatus state = currentState();
                if (state != null) {
                    RadioChannel channel = state.radio;
                    // Reports 1 only for ENABLED mode with an active radio. The holder path starts
                    // no scan, while the manager path returns whether startScan was accepted.
                    yield ResponseDecoder.toLittleEndianBytes(state.mode == ConfigHolder.Mode.ENABLED
                            && channel.active ? 1 : 0);
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                yield ResponseDecoder.toLittleEndianBytes(wifiManager.startScan() ? 1 : 0);
            }
            case 5635 -> {
                ConfigHolder.WifiStatus state = currentState();
                String envelope = "";
                String body = "";
                if (state != null) {
                    RadioChannel channel = state.radio;
                    // Names are filled only when the radio is enabled, active and connected.
                    // Otherwise the channel numbers are sent with empty strings.
                    if (state.mode == ConfigHolder.Mode.ENABLED && channel.active && channel.slot >= 0) {
                        MessageEnvelope info = fallbackInfo;
                        if (sessionSource != null) {
                            // Unlike 5633, a failed load falls back to cachedInfo even when there
                            // is no session source to fail.
                            try {
                                info = ((SessionProvider) sessionSource).load();
                            } catch (RuntimeException ignored) {
                                info = cachedInfo;
                            }
                        }
                        // A null load result also falls back to cachedInfo, and any usable result
                        // is cached. Only when both are null is the answer unavailable.
                        if (info == null) {
                            info = cachedInfo;
                        }
                        if (info == null) {
                            yield Response.unavailable();
                        }
                        cachedInfo = info;
                        envelope = info.envelope;
                        body = info.body;
                    }
                    yield Response.success(PayloadCodec.encodeInfo(
                            channel.slot,
                            channel.level,
                            channel.rank,
                            channel.band,
                            envelope,
                            body));
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info == null) {
                    yield Response.unavailable();
                }
                int netId = info.getNetworkId();
                int rssi = info.getRssi();
                int speed = info.getLinkSpeed();
                int freq = info.getFrequency();
                String legacySsid = info.getSSID();
                // An SSID that is null, empty or equal to the decoded constant is sent as an empty
                // string.
                if (legacySsid == null || legacySsid.isEmpty() || StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}).equals(legacySsid)) {
                    legacySsid = "";
                } else if (legacySsid.length() >= 2
                        && legacySsid.charAt(0) == '"'
                        && legacySsid.charAt(legacySsid.length() - 1) == '"') {
                    // A name wrapped in double quotes is passed to trimEnds with one character at
                    // each end.
                    legacySsid = StringUtils.trimEnds(legacySsid, 1, 1);
                }
                String bssid = info.getBSSID();
                // Accepts only the 17-character colon form: positions 2, 5, 8, 11 and 14 must be
                // ':' and every other character a hex digit. So aa:bb:cc:dd:ee:ff passes, while
                // aa-bb-cc-dd-ee-ff or a shorter value is sent as an empty string.
                if (bssid != null && bssid.length() == 0x11) {
                    boolean valid = true;
                    for (int i = 0; i < bssid.length(); i++) {
                        if (i % 3 == 2
                                ? bssid.charAt(i) != ':'
                                : Character.digit(bssid.charAt(i), 0x10) < 0) {
                            valid = false;
                            break;
                        }
                    }
                    bssid = valid ? bssid : "";
                } else {
                    bssid = "";
                }
                // Same six positions as the holder path: four channel numbers, then the network
                // name and the BSSID.
                yield Response.success(PayloadCodec.encodeInfo(
                        netId,
                        rssi,
                        speed,
                        freq,
                        legacySsid,
                        bssid));
            }
            case 5636 -> {
                ConfigHolder.WifiStatus state = currentState();
                if (state != null) {
                    RadioChannel channel = state.radio;
                    // Address data comes from the address provider only for an active, connected
                    // radio. A read failure, checked or runtime, answers unavailable.
                    if (channel.active && channel.slot >= 0) {
                        if (addressSource != null) {
                            try {
                                yield Response.success(packAddresses(
                                        ((AddressConfigProvider) addressSource).loadConfig()));
                            } catch (IOException | RuntimeException e) {
                                yield Response.unavailable();
                            }
                        }
                    }
                    // Otherwise the response is seven zero ints, the same 28 bytes as the other
                    // address layouts.
                    yield Response.success(ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(0)
                            .putInt(0)
                            .putInt(0)
                            .putInt(0)
                            .putInt(0)
                            .putInt(0)
                            .putInt(0)
                            .array());
                }
                if (wifiManager == null) {
                    yield Response.unavailable();
                }
                DhcpInfo dhcp = wifiManager.getDhcpInfo();
                if (dhcp == null) {
                    yield Response.unavailable();
                }
                // Seven little-endian ints in DhcpInfo field order: address, gateway, netmask,
                // both DNS servers, server address and lease duration.
                yield Response.success(ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(dhcp.ipAddress)
                        .putInt(dhcp.gateway)
                        .putInt(dhcp.netmask)
                        .putInt(dhcp.dns1)
                        .putInt(dhcp.dns2)
                        .putInt(dhcp.serverAddress)
                        .putInt(dhcp.leaseDuration)
                        .array());
            }
            // Any code not listed answers unsupported rather than throwing.
            default -> Response.unsupported();
        };
    }

    /**
     * Builds the 28-byte address block from a filter config, counting only 4-byte addresses. The
     * order is the first allowed address, the first trusted address, the subnet mask, then gateway
     * and two DNS servers from the excluded list, then a zero int. Any value not found stays 0.
     */
    public static byte[] packAddresses(AddressFilterConfig cfg) {
        int localAddress = 0;
        for (InetAddress addr : cfg.allowedAddresses) {
            if (addr.getAddress().length == 4) {
                localAddress = ipv4ToInt(addr);
                break;
            }
        }
        int peerAddress = 0;
        for (InetAddress addr : cfg.trustedAddresses) {
            if (addr.getAddress().length == 4) {
                peerAddress = ipv4ToInt(addr);
                break;
            }
        }
        int subnetMask = 0;
        for (int i = 0; i < cfg.allowedAddresses.length; i++) {
            if (cfg.allowedAddresses[i].getAddress().length != 4) continue;
            // prefixLengths is read at the index of the first IPv4 allowed address, so it must be
            // at least that long.
            int plen = cfg.prefixLengths[i];
            // Worked in long, then cut to int. A plen of 24 gives 0xFFFFFF00, which reverseBytes
            // turns into 0x00FFFFFF; the little-endian buffer then writes FF FF FF 00, the byte
            // order of 255.255.255.0.
            long mask = plen == 0 ? 0L : (0xFFFFFFFFL << (32 - plen));
            subnetMask = Integer.reverseBytes((int) mask);
            break;
        }
        int gateway = 0;
        int dns1 = 0;
        int dns2 = 0;
        int found = 0;
        // Excluded IPv4 addresses fill gateway, then dns1, then dns2 in list order. A fourth and
        // any later ones are ignored.
        for (InetAddress addr : cfg.excludedAddresses) {
            if (addr.getAddress().length != 4) continue;
            if (found == 0) {
                gateway = ipv4ToInt(addr);
                found++;
            } else if (found == 1) {
                dns1 = ipv4ToInt(addr);
                found++;
            } else if (found == 2) {
                dns2 = ipv4ToInt(addr);
                found++;
            }
        }
        byte[] out = ByteBuffer.allocate(28)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(localAddress)
                .putInt(peerAddress)
                .putInt(subnetMask)
                .putInt(gateway)
                .putInt(dns1)
                .putInt(dns2)
                .putInt(0)
                .array();
        return out;
    }

    public static int ipv4ToInt(InetAddress addr) {
        byte[] b = addr.getAddress();
        return ((b[0] & 0xFF)
                | ((b[1] & 0xFF) << 8)
                | ((b[2] & 0xFF) << 16)
                | ((b[3] & 0xFF) << 24));
    }

    /**
     * Returns 1 when the radio is already in the target state or setWifiEnabled accepts the
     * change, 2 when the settings screen opens, and 0 otherwise. Only an exact enabled or disabled
     * match counts as done, so an enabling or disabling state goes on to request the change.
     */
    private int requestToggleLegacy(boolean on) {
        int state = wifiManager.getWifiState();
        int target = on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        if (state == target) return 1;
        try {
            // A SecurityException is swallowed so the code can fall back to the settings screen.
            if (wifiManager.setWifiEnabled(on)) return 1;
        } catch (SecurityException ignored) {
        }
        Intent panel;
        // The action string is picked by SDK level, with one branch for Android Q and later and
        // one for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            panel = new Intent(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        } else {
            panel = new Intent(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
        }
        if (context == null) return 0;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
        panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(panel);
            // 2: the user was sent to the system settings to change the state
            return 2;
        } catch (RuntimeException ignored) {
            return 0;
        }
    }
}
