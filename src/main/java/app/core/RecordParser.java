/*
 * Converts between a JSON configuration, an immutable-list Table of address pairs and aliases, and
 * a fixed 1240-byte little-endian binary image of that table. loadConfig reads the configuration
 * and builds Endpoint objects through fromText. It pairs each one with a free candidate from a
 * caller-supplied list via findAvailable, and returns a Table whose version marks whether it is
 * usable. toBinary writes the pairs as a 24-byte header plus 16 fixed 76-byte slots; isValid
 * checks such an image field by field, and parseTable rebuilds a Table from it, so the offsets in
 * these three methods must stay in step. The Endpoint constructor and the byte-level helpers
 * enforce similar rules for names, ports, prefixes and addresses.
 */
package app.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordParser {
    /**
     * Links a local endpoint with the remote one chosen for it; toBinary writes both into one slot
     * and stores only the local side's family for the two.
     */
    public static final class AddressPair {
        public final Endpoint local;
        public final Endpoint remote;

        public AddressPair(final Endpoint local, final Endpoint remote) {
            this.local = local;
            this.remote = remote;
        }
    }

    /**
     * Every instance has passed the constructor checks: a 1 to 15 character name, a positive port,
     * a 4- or 16-byte address and a prefix within the address width; otherwise
     * IllegalArgumentException is thrown.
     */
    public static final class Endpoint {
        // Address family: 2 for 4-byte addresses, 10 for 16-byte addresses.
        public final int family;
        public final int port;
        public final int prefixLength;
        public final String name;
        /**
         * Holds a clone of the array passed in, so later changes to the caller's array don't reach
         * it.
         */
        public final byte[] address;

        public Endpoint(final String name, final int port, final byte[] address, final int prefixLength) {
            // Names are limited to 15 characters so that, in a 16-byte slot written by toBinary,
            // at least one zero byte remains for readName and isValidName to find.
            if (name == null || name.isEmpty() || name.length() > 15 || port <= 0) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            for (int index = 0; index < name.length(); index++) {
                // Rejects space, control characters and anything from DEL upward, leaving 0x21 to
                // 0x7E, the same range isValidName accepts.
                if (name.charAt(index) <= ' ' || name.charAt(index) >= 0x7F) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                }
            }
            // The prefix is bounded by the address width: 0 to 32 for 4 bytes, 0 to 128 for 16.
            // create checks for a null address before reaching this dereference.
            if ((address.length != 4 && address.length != 16) || prefixLength < 0 || prefixLength > address.length * 8) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            try {
                // The address is classified here: wildcard, loopback, multicast and the 4-byte
                // all-ones broadcast are refused.
                final InetAddress resolved = InetAddress.getByAddress(address);
                if (resolved.isAnyLocalAddress() || resolved.isLoopbackAddress() || resolved.isMulticastAddress() || (address.length == 4 && Arrays.equals(address, new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}))) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                }
            } catch (final UnknownHostException exception) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}), exception);
            }
            this.name = name;
            this.port = port;
            this.prefixLength = prefixLength;
            // Family follows the length alone, so a 16-byte address is 10 even when it holds an
            // IPv4-mapped value.
            this.family = address.length != 4 ? 10 : 2;
            this.address = address.clone();
        }

        public static Endpoint create(final String name, final int port, final byte[] address, final int prefixLength) {
            if (address == null) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            return new Endpoint(name, port, address, prefixLength);
        }

        /**
         * Turns text into address bytes, then leaves every other check to the constructor. Text
         * containing a colon takes the 16-byte path; anything else must be four separated parts
         * parsed with Integer.parseInt.
         */
        public static Endpoint fromText(final int port, final int prefixLength, final String name, final String text) {
            if (text == null || text.isEmpty()) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            final byte[] bytes;
            if (text.indexOf(':') >= 0) {
                if (!text.matches(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                }
                try {
                    // Java returns an IPv4-mapped literal as a 4-byte address, so the length check
                    // below refuses it.
                    bytes = InetAddress.getByName(text).getAddress();
                } catch (final UnknownHostException exception) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}), exception);
                }
                if (bytes.length != 16) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                }
            } else {
                // The limit of -1 keeps trailing empty strings, so text ending in a separator
                // yields an extra part and fails the count of four.
                final String[] parts = text.split(StringDecoder.decode(new byte[] {}, new byte[] {}), -1);
                if (parts.length != 4) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                }
                bytes = new byte[4];
                for (int index = 0; index < bytes.length; index++) {
                    if (!parts[index].matches(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    }
                    final int value = Integer.parseInt(parts[index]);
                    // Values above 255 are refused, so the byte cast below never wraps; for
                    // example 200 is stored as the byte 0xC8 and read back unsigned as 200.
                    if (value > 255) {
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    }
                    bytes[index] = (byte) value;
                }
            }
            return new Endpoint(name, port, bytes, prefixLength);
        }

        /**
         * getByAddress throws only for an illegal length, which the constructor already excluded,
         * hence the AssertionError.
         */
        public final InetAddress toInetAddress() {
            try {
                return InetAddress.getByAddress(this.address);
            } catch (final UnknownHostException exception) {
                throw new AssertionError(exception);
            }
        }

        // True for link-local IPv6 addresses (fe80::/10).
        public final boolean isLinkLocal() {
            return this.family == 10 && this.address[0] == (byte) 0xFE && (this.address[1] & 0xC0) == 0x80;
        }

        /**
         * Same family and identical bytes collide; for link-local addresses the port must match
         * too, so fe80::1 on ports 5 and 6 can coexist, while two equal global addresses never
         * can. conflicts applies the same rule to raw slots.
         */
        public final boolean overlaps(final Endpoint other) {
            return this.family == other.family && Arrays.equals(this.address, other.address) && (!this.isLinkLocal() || this.port == other.port);
        }
    }

    /**
     * Wraps one endpoint; toAliasBinary writes its family, port and address.
     */
    public static final class Alias {
        public final Endpoint endpoint;

        public Alias(final Endpoint endpoint) {
            this.endpoint = endpoint;
        }
    }

    /**
     * Result of a parse: version, non-negative serial, pairs, aliases and messages. The main
     * constructor copies each list and wraps the copy as unmodifiable, so later changes to the
     * caller's lists don't affect the table.
     */
    public static final class Table {
        public final int version;
        public final long serial;
        public final List<AddressPair> pairs;
        public final List<Alias> aliases;
        public final List<String> messages;

        /**
         * Casts the ArrayList so the call resolves to the List constructor below instead of back
         * to this one.
         */
        public Table(final int version, final long serial, final List<AddressPair> pairs, final List<Alias> aliases, final ArrayList<String> messages) {
            this(version, serial, pairs, aliases, (List<String>) messages);
        }

        /**
         * Shorthand with no aliases, used by createSingle and parseTable.
         */
        public Table(final int version, final long serial, final List<AddressPair> pairs, final List<String> messages) {
            this(version, serial, pairs, Collections.emptyList(), messages);
        }

        public Table(final int version, final long serial, final List<AddressPair> pairs, final List<Alias> aliases, final List<String> messages) {
            if (serial < 0) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            this.version = version;
            this.serial = serial;
            this.pairs = Collections.unmodifiableList(new ArrayList<>(pairs));
            this.aliases = Collections.unmodifiableList(new ArrayList<>(aliases));
            this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
        }

        public final List<Endpoint> getEndpoints() {
            final List<Endpoint> endpoints = new ArrayList<>(this.pairs.size());
            for (final AddressPair pair : this.pairs) {
                endpoints.add(pair.local);
            }
            return Collections.unmodifiableList(endpoints);
        }

        // 24-byte header followed by up to 16 entries of 76 bytes each.
        public final byte[] toBinary() {
            // 1240 is the 24-byte header plus 16 slots of 76 bytes. allocate zero-fills, so unused
            // slots and padding stay zero, as isValid requires. A seventeenth pair would throw
            // BufferOverflowException; loadConfig caps endpoints at 16.
            final ByteBuffer buffer = ByteBuffer.allocate(1240).order(ByteOrder.LITTLE_ENDIAN);
            // Header: magic 1, version, serial, pair count, then a zero reserved word, which
            // isValid reads at offsets 0, 4, 8, 16 and 20.
            buffer.putInt(1).putInt(this.version).putLong(this.serial).putInt(this.pairs.size()).putInt(0);
            for (final AddressPair pair : this.pairs) {
                // Slot layout: family at 0, local and remote prefix at 2 and 3, ports at 4 and 8,
                // then the local and remote addresses and names in 16-byte fields at 12, 28, 44
                // and 60, for 76 bytes in total.
                buffer.putShort((short) pair.local.family);
                buffer.put((byte) pair.local.prefixLength).put((byte) pair.remote.prefixLength);
                buffer.putInt(pair.local.port).putInt(pair.remote.port);
                putPadded(buffer, pair.local.address);
                putPadded(buffer, pair.remote.address);
                putPadded(buffer, pair.local.name.getBytes(StandardCharsets.US_ASCII));
                putPadded(buffer, pair.remote.name.getBytes(StandardCharsets.US_ASCII));
            }
            return buffer.array();
        }

        public final byte[] toAliasBinary() {
            // 120 bytes is the same 24-byte header plus room for four 24-byte alias entries
            // (family, two zero bytes, port, 16-byte address); a fifth alias would overflow, but
            // loadConfig adds at most one.
            final ByteBuffer buffer = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(1).putInt(this.version).putLong(this.serial).putInt(this.aliases.size()).putInt(0);
            for (final Alias alias : this.aliases) {
                buffer.putShort((short) alias.endpoint.family).put((byte) 0).put((byte) 0).putInt(alias.endpoint.port);
                putPadded(buffer, alias.endpoint.address);
            }
            return buffer.array();
        }

        // Writes the value and skips to the end of its 16-byte slot.
        public static void putPadded(final ByteBuffer buffer, final byte[] value) {
            // The value must be at most 16 bytes; callers pass 4- or 16-byte addresses and names
            // of at most 15 ASCII characters. Skipped bytes keep the buffer's zero fill, so a
            // 4-byte address leaves 12 zero bytes behind it.
            buffer.put(value);
            ((Buffer) buffer).position(buffer.position() + 16 - value.length);
        }
    }

    /**
     * Builds a table with no pairs and at most one message; an empty message gives none. Version 1
     * is refused because isValid accepts version 1 only with a non-zero pair count.
     */
    public static Table createSingle(final long serial, final int version, final String message) {
        if (version != 0 && version != 2 && version != 3) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        return new Table(
                version,
                serial,
                Collections.emptyList(),
                message.isEmpty() ? Collections.emptyList() : Collections.singletonList(message)
        );
    }

    // Returns the first candidate of the same family and link-local kind that no existing pair already uses as its remote side.
    public static Endpoint findAvailable(final Endpoint endpoint, final List<Endpoint> candidates, final List<AddressPair> pairs) {
        // The labelled continue drops a candidate as soon as any pair's remote side overlaps it.
        // Null entries are skipped, and null is returned when nothing fits. With an empty pair
        // list the first candidate of matching family and link-local kind wins, which is how
        // loadConfig checks cellLocals.
        search:
        for (final Endpoint candidate : candidates) {
            if (candidate != null && candidate.family == endpoint.family && candidate.isLinkLocal() == endpoint.isLinkLocal()) {
                for (final AddressPair pair : pairs) {
                    if (candidate.overlaps(pair.remote)) {
                        continue search;
                    }
                }
                return candidate;
            }
        }
        return null;
    }

    /**
     * Structural errors throw IllegalArgumentException, with JSONException wrapped in it.
     * Recoverable problems become messages and may mark the result degraded.
     */
    public static Table loadConfig(final byte[] configuration, final ArrayList<Endpoint> wifiLocals, final List<Endpoint> cellLocals, final long serial, final boolean allowTransportUpdate) {
        // The input must be between 1 byte and 8 MiB (8,388,608 bytes).
        if (configuration == null || configuration.length == 0 || configuration.length > 8 * 1024 * 1024) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        if (cellLocals == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        final List<AddressPair> pairs = new ArrayList<>();
        final List<Alias> aliases = new ArrayList<>();
        final List<Endpoint> endpoints = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        boolean degraded = false;
        try {
            final JSONObject envelope = new JSONObject(new String(configuration, StandardCharsets.UTF_8)).getJSONObject(StringDecoder.decode(new byte[] {}, new byte[] {}));
            final JSONObject settings = envelope.getJSONObject(StringDecoder.decode(new byte[] {}, new byte[] {}));
            final JSONObject overrides = envelope.optJSONObject(StringDecoder.decode(new byte[] {}, new byte[] {}));
            // The mode fixes the service tag that routes must carry and the port every endpoint
            // below is built with.
            final Mode mode = parseMode(envelope);
            final String expectedCellRoute;
            // When an overrides object is present, it supplies both the expected route and the DNS
            // server instead of settings.
            if (overrides == null) {
                expectedCellRoute = settings.getString(StringDecoder.decode(new byte[] {}, new byte[] {}));
            } else {
                expectedCellRoute = overrides.getString(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            // In PLAIN mode the expected route must also equal two further settings strings, so
            // disagreeing sources are refused before any route is read.
            if (mode == Mode.PLAIN && (!expectedCellRoute.equals(settings.getString(StringDecoder.decode(new byte[] {}, new byte[] {})))
                    || !expectedCellRoute.equals(settings.getString(StringDecoder.decode(new byte[] {}, new byte[] {}))))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            final JSONArray services = envelope.getJSONArray(StringDecoder.decode(new byte[] {}, new byte[] {}));
            int cellServices = 0;
            for (int service = 0; service < services.length(); service++) {
                final JSONObject data = services.getJSONObject(service);
                final String serviceName = data.getString(StringDecoder.decode(new byte[] {}, new byte[] {}));
                // One service name is skipped without a message; names that differ from the mode's
                // tag are recorded as messages and ignored.
                if (StringDecoder.decode(new byte[] {}, new byte[] {}).equals(serviceName)) {
                    continue;
                }
                if (!mode.tag.equals(serviceName)) {
                    messages.add(StringDecoder.decode(new byte[] {}, new byte[] {}) + serviceName);
                    continue;
                }
                final JSONArray routes = data.getJSONArray(StringDecoder.decode(new byte[] {}, new byte[] {}));
                for (int route = 0; route < routes.length(); route++) {
                    final JSONObject current = routes.getJSONObject(route);
                    final String part = current.getString(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    // The service name becomes the endpoint name, so it must meet Endpoint's name
                    // rules; each route brings its own prefix, while the port comes from the mode.
                    final Endpoint cell = Endpoint.fromText(
                        mode.port,
                        current.getInt(StringDecoder.decode(new byte[] {}, new byte[] {})),
                        serviceName,
                        part
                    );
                    // Exactly one 4-byte endpoint is allowed and it must be the expected one.
                    if (cell.family == 2) {
                        cellServices++;
                        if (cellServices != 1 || !part.equals(expectedCellRoute)) {
                            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}) + serviceName + StringDecoder.decode(new byte[] {}, new byte[] {}) + part + StringDecoder.decode(new byte[] {}, new byte[] {}) + expectedCellRoute + StringDecoder.decode(new byte[] {}, new byte[] {}) + cellServices);
                        }
                    }
                    // Each new endpoint is checked against every earlier one across all services,
                    // with the same overlap rule isValid applies to the binary form.
                    for (final Endpoint existing : endpoints) {
                        if (cell.overlaps(existing)) {
                            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}) + part);
                        }
                    }
                    endpoints.add(cell);
                    // Sixteen matches the slot count of toBinary, which keeps the output within
                    // its buffer.
                    if (endpoints.size() > 16) {
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    }
                    // Candidates already used as the remote side of earlier pairs are skipped, so
                    // each one is paired at most once; an endpoint with no free candidate is
                    // reported and left unpaired rather than failing.
                    final Endpoint remote = findAvailable(cell, wifiLocals, pairs);
                    if (remote == null) {
                        messages.add(StringDecoder.decode(new byte[] {}, new byte[] {}) + serviceName + " " + part);
                    } else {
                        pairs.add(new AddressPair(cell, remote));
                    }
                }
            }
            // Also fails when no route produced a 4-byte endpoint.
            if (cellServices != 1) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            // Without overrides the DNS server is an optional settings string; with overrides it
            // is the first element of a required array, or empty if the array is empty.
            final String selectedDnsServer;
            if (overrides == null) {
                selectedDnsServer = settings.optString(StringDecoder.decode(new byte[] {}, new byte[] {}), "").trim();
            } else {
                selectedDnsServer = overrides.getJSONArray(StringDecoder.decode(new byte[] {}, new byte[] {})).optString(0, "").trim();
            }
            // If updates are allowed but there are no cell locals, the table is degraded. If cell
            // locals exist, the server needs a same-family candidate of the same link-local kind,
            // or the table is degraded. An empty server, or disallowed updates with no cell
            // locals, changes nothing.
            if (allowTransportUpdate && !selectedDnsServer.isEmpty() && cellLocals.isEmpty()) {
                messages.add(StringDecoder.decode(new byte[] {}, new byte[] {}) + selectedDnsServer);
                degraded = true;
            } else if (!selectedDnsServer.isEmpty() && !cellLocals.isEmpty()) {
                // Built with prefix 0 and the mode's tag as name; server text that doesn't parse
                // throws like any other bad address.
                final Endpoint local = Endpoint.fromText(mode.port, 0, mode.tag, selectedDnsServer);
                if (findAvailable(local, cellLocals, Collections.emptyList()) == null) {
                    messages.add(StringDecoder.decode(new byte[] {}, new byte[] {}) + selectedDnsServer);
                    degraded = true;
                } else {
                    aliases.add(new Alias(local));
                }
            }
        } catch (final JSONException exception) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}), exception);
        }
        if (endpoints.isEmpty()) {
            messages.add(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        // With no pairs there is nothing to write, so the result counts as degraded.
        if (pairs.isEmpty()) {
            degraded = true;
        }
        // Gives version 1 with pairs, or version 3 with empty pairs and aliases, the pairing of
        // version and count that isValid demands. For example, a failed alias yields version 3 and
        // count 0 even when pairs were built. Messages are kept either way.
        return new Table(
                degraded ? 3 : 1,
                serial,
                degraded ? Collections.emptyList() : pairs,
                degraded ? Collections.emptyList() : aliases,
                messages
        );
    }

    /**
     * Checks a binary table in place, without building objects, and returns false instead of
     * throwing.
     */
    public static boolean isValid(final byte[] payload) {
        if (payload == null || payload.length != 1240) {
            return false;
        }
        try {
            final ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            final int magic = buffer.getInt(0);
            final int version = buffer.getInt(4);
            final int count = buffer.getInt(16);
            final int reserved = buffer.getInt(20);
            // Version 1 must go with a non-zero count, and versions 0, 2 and 3 with zero: version
            // 1 with count 0 fails, and so does version 3 with count 2.
            if (magic != 1 || reserved != 0 ||
                    version < 0 || version > 3 ||
                    count < 0 || count > 16 ||
                    ((version == 1) != (count != 0))) {
                return false;
            }
            // All 16 slots are visited, not just count of them, so stray bytes in unused slots are
            // caught; slot i starts at 24 + 76 * i.
            for (int index = 0; index < 16; index++) {
                final int offset = index * 76;
                final int family = offset + 24;
                if (index >= count) {
                    // Unused entries must be zero-filled.
                    if (!isZeroRange(family, 76, payload)) {
                        return false;
                    }
                    continue;
                }
                final int localFamily = Short.toUnsignedInt(buffer.getShort(family));
                final int localPrefix = Byte.toUnsignedInt(payload[offset + 26]);
                final int remotePrefix = Byte.toUnsignedInt(payload[offset + 27]);
                // Ports are read unsigned and must lie between 1 and Integer.MAX_VALUE so that
                // parseTable can hand them to Endpoint as positive ints.
                final long localPort = Integer.toUnsignedLong(buffer.getInt(offset + 28));
                final long remotePort = Integer.toUnsignedLong(buffer.getInt(offset + 32));
                // Both prefixes are bounded by the local family, since one family field covers the
                // whole slot.
                if ((localFamily != 2 && localFamily != 10) ||
                        localPrefix > (localFamily == 2 ? 32 : 128) ||
                        remotePrefix > (localFamily == 2 ? 32 : 128) ||
                        localPort == 0 || localPort > Integer.MAX_VALUE || remotePort == 0 || remotePort > Integer.MAX_VALUE) {
                    return false;
                }
                final int local = offset + 36;
                final int remote = offset + 52;
                // Both addresses must pass isNonRoutable, both must be link-local or both not, and
                // both names must be valid.
                if (!isNonRoutable(local, localFamily, payload) || !isNonRoutable(remote, localFamily, payload) ||
                        isLinkLocalV6(local, localFamily, payload) != isLinkLocalV6(remote, localFamily, payload) ||
                        !isValidName(offset + 68, payload) || !isValidName(offset + 84, payload)) {
                    return false;
                }
                // Compares against earlier slots of the same family, local against local and
                // remote against remote; 16 slots need at most 120 comparisons.
                for (int previous = 0; previous < index; previous++) {
                    final int previousOffset = previous * 76;
                    if (Short.toUnsignedInt(buffer.getShort(previousOffset + 24)) == localFamily &&
                            (conflicts(payload, local, localPort, previousOffset + 36, Integer.toUnsignedLong(buffer.getInt(previousOffset + 28)), localFamily) ||
                            conflicts(payload, remote, remotePort, previousOffset + 52, Integer.toUnsignedLong(buffer.getInt(previousOffset + 32)), localFamily))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (final RuntimeException ignored) {
            // Any runtime exception from the reads is reported as invalid.
            return false;
        }
    }

    /**
     * Decodes only payloads that isValid accepts, so the reads below stay in bounds, and Endpoint
     * re-checks every value. isValid doesn't look at the serial; a negative one makes the Table
     * constructor throw.
     */
    public static Table parseTable(final byte[] payload) {
        if (!isValid(payload)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        final ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        final int version = buffer.getInt(4);
        final long serial = buffer.getLong(8);
        final int count = buffer.getInt(16);
        final List<AddressPair> pairs = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            final int offset = index * 76;
            final int family = Short.toUnsignedInt(buffer.getShort(offset + 24));
            final int localPrefix = Byte.toUnsignedInt(payload[offset + 26]);
            final int remotePrefix = Byte.toUnsignedInt(payload[offset + 27]);
            final int localPort = buffer.getInt(offset + 28);
            final int remotePort = buffer.getInt(offset + 32);
            // Only the first 4 bytes of an IPv4 slot are taken; isValid has already confirmed that
            // the other 12 are zero.
            final int width = family == 2 ? 4 : 16;
            final byte[] localAddress = Arrays.copyOfRange(payload, offset + 36, offset + 36 + width);
            final byte[] remoteAddress = Arrays.copyOfRange(payload, offset + 52, offset + 52 + width);
            // readName stops at the first zero byte, and isValid has ensured that one exists.
            final String localName = readName(offset + 68, payload);
            final String remoteName = readName(offset + 84, payload);
            if (family == 2 && localPrefix > 32 || family == 10 && localPrefix > 128) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            pairs.add(new AddressPair(
                    new Endpoint(
                            localName,
                            localPort,
                            localAddress,
                            localPrefix
                    ),
                    new Endpoint(
                            remoteName,
                            remotePort,
                            remoteAddress,
                            remotePrefix
                    )
            ));
        }
        // The result has no aliases and no messages, since the binary format carries neither.
        return new Table(version, serial, pairs, Collections.emptyList());
    }

    /**
     * Without an options object, one value of an envelope field is refused and PLAIN is returned.
     * With options, that field chooses SECURE or PLAIN. An integer option must then be 1, an
     * envelope string must equal the Mode's name(), and the options' tag and port must equal the
     * Mode's; otherwise IllegalArgumentException is thrown.
     */
    public static Mode parseMode(final JSONObject envelope) throws JSONException {
        final JSONObject options = envelope.optJSONObject(StringDecoder.decode(new byte[] {}, new byte[] {}));
        if (options == null) {
            if (StringDecoder.decode(new byte[] {}, new byte[] {}).equals(envelope.optString(StringDecoder.decode(new byte[] {}, new byte[] {})))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
            return Mode.PLAIN;
        }
        final Mode mode = StringDecoder.decode(new byte[] {}, new byte[] {}).equals(envelope.optString(StringDecoder.decode(new byte[] {}, new byte[] {})))
                ? Mode.SECURE : Mode.PLAIN;
        if (options.getInt(StringDecoder.decode(new byte[] {}, new byte[] {})) != 1 ||
                !mode.name().equals(envelope.getString(StringDecoder.decode(new byte[] {}, new byte[] {}))) ||
                !mode.tag.equals(options.getString(StringDecoder.decode(new byte[] {}, new byte[] {}))) ||
                mode.port != options.getInt(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        return mode;
    }

    /**
     * Returns the ASCII text before the first zero in a 16-byte field. Example: bytes 'a', 'b', 0
     * give "ab", while a zero first byte or 16 non-zero bytes throw.
     */
    public static String readName(final int offset, final byte[] payload) {
        int length = 0;
        while (length < 16 && payload[offset + length] != 0) {
            length++;
        }
        if (length == 0 || length == 16) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, new byte[] {}));
        }
        return new String(payload, offset, length, StandardCharsets.US_ASCII);
    }

    /**
     * Raw-slot counterpart of Endpoint.overlaps. It compares whole 16-byte fields, so IPv4 values
     * match correctly only because isValid has already required zero padding in both. Testing
     * link-local on the first field is enough, since equal bytes make both alike.
     */
    public static boolean conflicts(final byte[] payload, final int first, final long firstPort, final int second, final long secondPort, final int family) {
        final byte[] firstAddress = Arrays.copyOfRange(payload, first, first + 16);
        final byte[] secondAddress = Arrays.copyOfRange(payload, second, second + 16);
        return Arrays.equals(firstAddress, secondAddress) &&
                (!isLinkLocalV6(first, family, payload) || firstPort == secondPort);
    }

    // Checks that the 16-byte slot holds a usable unicast address of the given family.
    public static boolean isNonRoutable(final int offset, final int family, final byte[] payload) {
        if (family == 2) {
            final boolean invalidIpv4 = isZeroRange(offset, 4, payload) ||
                    (payload[offset] & 0xFF) == 127 ||
                    (payload[offset] & 0xF0) == 224 ||
                    (payload[offset] & 0xFF) == 255 ||
                    ((payload[offset + 1] & 0xFF) == 255 &&
                        (payload[offset + 2] & 0xFF) == 255 &&
                        (payload[offset + 3] & 0xFF) == 255);
            return !invalidIpv4 && isZeroRange(offset + 4, 12, payload);
        }
        // IPv6 refuses a first byte of 255 (ff00::/8) and the addresses :: and ::1.
        if ((payload[offset] & 0xFF) == 255 ||
                (isZeroRange(offset, 15, payload) && (payload[offset + 15] & 0xFF) <= 1)) {
            return false;
        }
        // Anything outside the ::ffff:0:0/96 mapped prefix is accepted at this point, including
        // link-local addresses.
        if (!isZeroRange(offset, 10, payload) || (payload[offset + 10] & 0xFF) != 255 || (payload[offset + 11] & 0xFF) != 255) {
            return true;
        }
        final boolean invalidMapped = isZeroRange(offset + 12, 4, payload) ||
                (payload[offset + 12] & 0xFF) == 127 ||
                (payload[offset + 12] & 0xF0) == 224 ||
                ((payload[offset + 12] & 0xFF) == 255 &&
                    (payload[offset + 13] & 0xFF) == 255 &&
                    (payload[offset + 14] & 0xFF) == 255 &&
                    (payload[offset + 15] & 0xFF) == 255);
        return !invalidMapped;
    }

    public static boolean isLinkLocalV6(final int address, final int family, final byte[] payload) {
        // Byte-field form of Endpoint.isLinkLocal (fe80::/10), always false for family 2.
        return family == 10 &&
                (payload[address] & 0xFF) == 0xFE &&
                (payload[address + 1] & 0xC0) == 0x80;
    }

    public static boolean isZeroRange(final int offset, final int length, final byte[] payload) {
        // A length of 0 checks nothing and returns true.
        for (int index = offset; index < offset + length; index++) {
            if (payload[index] != 0) {
                return false;
            }
        }
        return true;
    }

    // A name is printable ASCII, non-empty, and zero-padded to 16 bytes.
    public static boolean isValidName(final int offset, final byte[] payload) {
        // Unlike readName, it also requires every byte after the terminator to be zero. Example:
        // "ab" followed by 14 zeros passes, and "ab", 0, "c" fails. Sixteen printable bytes fall
        // through to false because no terminator fits, matching Endpoint's 15-character limit.
        if (payload[offset] == 0) {
            return false;
        }
        for (int index = 0; index < 16; index++) {
            final int character = payload[offset + index] & 0xFF;
            if (character == 0) {
                return isZeroRange(offset + index, 16 - index, payload);
            }
            if (character < 33 || character > 126) {
                return false;
            }
        }
        return false;
    }
}
