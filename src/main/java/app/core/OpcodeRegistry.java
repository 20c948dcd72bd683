/*
 * Builds and serves a table of opcodes: buildRegistry reads a capability mask from a source
 * handler through getStartTime and registers each opcode with a capability bit, an argument
 * predicate, a response length range and a handler that routes to the source only when its bit is
 * set. Requests come in through the RequestHandler methods. supports and isValidArgs consult the
 * table, while invoke validates arguments, prefers the attached provider's handler over the
 * registered one, runs it, and rejects successful responses whose payload length falls outside the
 * entry's range. The reserved opcode 0x0100 describes any registered opcode, including whether it
 * currently counts as present. MaskIndexHolder builds its own registry once and groups its opcodes
 * by capability mask.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Boot-time opcode table: one {@link Entry} per opcode with its capability bit,
 * argument shape, accepted response length range and handler. The reserved
 * opcode {@code 0x0100} describes a registered opcode.
 */
public final class OpcodeRegistry implements RequestHandler {

  /* =======================================================================
   * Reserved opcode
   * =======================================================================
   */

  /**
   * Reserved opcode answering with the description of the opcode named by its
   * 4-byte little-endian payload.
   */
  static final int OPCODE_TABLES = 0x0100;

  /** Capability bit passed through from the source's mask after registration. */
  static final int FLAG_TABLES = 1 << 18;

  /** Capability bits of the commands whose capability was present at registration. */
  public long featureFlags;

  /** Attached presence source; {@code null} when none is attached. */
  public volatile Provider dataSource;

  /**
   * A live presence source: opcodes it handles count as present and are
   * answered by its handler instead of the registered one.
   */
  public interface Provider {}

  /** Argument shape of a registered command. */
  public interface ArgumentShape {}

  /** A registered command: metadata + the handler. */
  public static final class Entry {
    public final int code;
    public final String name;
    public final int category;            // derived from the opcode, by default its high byte
    /** Capability bit the source must report for the engine handler to be used. */
    public final long capMask;
    /**
     * Declared as ArgumentShape, but the constructor accepts only a PredicateFilter, so
     * isValidArgs and invoke can cast it back to read its predicate and its start and end bounds.
     */
    public final ArgumentShape filter;
    /**
     * Inclusive lower bound on the payload length of a successful response; invoke turns a
     * status-0 response outside minLen..maxLen into error 5, independently of the argument
     * filter's own range.
     */
    public final int minLen;
    public final int maxLen;
    /**
     * Fixed at registration: a RoutingHandler over the source when the capability bit was present,
     * otherwise an EmptyResultHandler; invoke uses it only when the attached provider has no
     * handler for this opcode.
     */
    public final Handler2 handler;
    /**
     * {@code true} when the capability was present at registration; otherwise
     * presence is taken from the attached {@link Provider}.
     */
    public final boolean dynamic;

    /**
     * Stores the values as given without checking them; register validates the length range before
     * it constructs an Entry.
     */
    public Entry(int code, String name, int category, long capMask,
          PredicateFilter filter, int minLen, int maxLen, Handler2 handler, boolean dynamic) {
      this.code = code;
      this.name = name;
      this.category = category;
      this.capMask = capMask;
      this.filter = filter;
      this.minLen = minLen;
      this.maxLen = maxLen;
      this.handler = handler;
      this.dynamic = dynamic;
    }
  }

  /** Handler of one opcode. */
  public interface Handler2 {
    /**
     * invoke turns a null return into error 5, and a status-0 response must carry a byte[] payload
     * because invoke reads its length.
     */
    Response handle(Request req);
  }

  /* =======================================================================
   * Registry content (built once at boot)
   * =======================================================================
   */

  public final LinkedHashMap<Integer, Entry> entries = new LinkedHashMap<>();

  /** Immutable index of opcodes grouped by capability mask, plus the OR of all masks. */
  public static final class MaskIndex {
    public final Map<Long, int[]> byMask;
    public final long flags;
    /**
     * Copies each code array into a new map and wraps that map unmodifiably, so later changes to
     * the builder's map or arrays do not reach the index; key order follows the map passed in.
     */
    public MaskIndex(LinkedHashMap<Long, int[]> byMask, long flags) {
      Map<Long, int[]> frozen = new LinkedHashMap<>();
      for (Map.Entry<Long, int[]> e : byMask.entrySet()) {
        frozen.put(e.getKey(), e.getValue().clone());
      }
      this.byMask = Collections.unmodifiableMap(frozen);
      this.flags = flags;
    }
  }

  /** {@link MaskIndex} built once from a registry over a stand-in source. */
  public static final class MaskIndexHolder {
    public static final MaskIndex INDEX;

    static {
      // Every opcode is registered whatever the source reports, so the groups and flags built
      // below cover the whole table regardless of which capabilities that source has.
      OpcodeRegistry proto = buildRegistry(new NoopEventSink());
      Map<Long, List<Integer>> buckets = new LinkedHashMap<>();
      // Starting from FLAG_TABLES keeps that bit in flags even though no entry uses it as its
      // mask.
      long flags = FLAG_TABLES;
      for (Entry e : proto.entries.values()) {
        // Codes collect under their capability mask in first-seen mask order; for mask 32 this
        // gathers 0x000C, 0x000D, 0x1600, 0x1603, 0x1604, 0x1601, 0x1602 in registration order.
        buckets.computeIfAbsent(e.capMask, k -> new ArrayList<>()).add(e.code);
        flags |= e.capMask;
      }
      LinkedHashMap<Long, int[]> byMask = new LinkedHashMap<>();
      for (Map.Entry<Long, List<Integer>> e : buckets.entrySet()) {
        int[] codes = new int[e.getValue().size()];
        for (int i = 0; i < codes.length; i++) {
          codes[i] = e.getValue().get(i);
        }
        // Sorting makes each group ascending whatever the registration order, so the mask-32 group
        // becomes 0x000C, 0x000D, 0x1600, 0x1601, 0x1602, 0x1603, 0x1604.
        Arrays.sort(codes);
        byMask.put(e.getKey(), codes);
      }
      INDEX = new MaskIndex(byMask, flags);
    }
  }

  /* =======================================================================
   * Shape helpers
   * =======================================================================
   */

  /** Exact-size shape: a command accepts precisely one length. */
  public static PredicateFilter sizedRule(int len) {
    // 8192 matches the largest length register accepts; a negative or larger length throws here,
    // while the table is being built.
    if (len < 0 || len > 8192) {
      throw new IllegalArgumentException(
        StringDecoder.decode(new byte[] {},
        new byte[] {}));
    }
    // Start and end of the filter both equal len, which is the argument range the reserved opcode
    // reports for this shape; sizedRule(4) reports 4..4.
    final ByteLengthPredicate pred =new ByteLengthPredicate(len);
    return new PredicateFilter(pred, len, len);
  }

  /** Key-validated shape, 9..72. */
  public static PredicateFilter bufferRule() {
    // The 9 and 72 bounds are only reported by the reserved opcode; argument checking in
    // isValidArgs and invoke relies on the predicate alone.
    final KeyValidator pred =new KeyValidator(3);
    return new PredicateFilter(pred, 9, 72);
  }

  /** Key-validated shape, 9..261. */
  public static PredicateFilter shortRule() {
    final KeyValidator pred =new KeyValidator(2);
    return new PredicateFilter(pred, 9, 261);
  }

  /** Kind-validated shape, exactly 8. */
  public static PredicateFilter wordRule() {
    final KindPredicate pred =new KindPredicate(2);
    return new PredicateFilter(pred, 8, 8);
  }

  /** Packet-validated shape, exactly 12. */
  public static PredicateFilter pairRule() {
    final PacketValidator pred =new PacketValidator(1);
    return new PredicateFilter(pred, 12, 12);
  }

  /** Kind-validated shape, exactly 20. */
  public static PredicateFilter wideRule() {
    final KindPredicate pred =new KindPredicate(1);
    return new PredicateFilter(pred, 20, 20);
  }

  /** Reads the {@code index}-th little-endian int of {@code bytes}. */
  public static int readIntLE(int index, byte[] bytes) {
    // index counts ints, not bytes: index 1 reads bytes 4 to 7. The array must hold at least
    // index*4+4 bytes or getInt throws IndexOutOfBoundsException; bytes 00 01 00 00 read as
    // 0x0100.
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(index * 4);
  }

  /* =======================================================================
   * Registration
   * =======================================================================
   */

  public final void register(RequestHandler src, long st,
                        long capMask, int code, String name,
                        PredicateFilter filter, int minLen, int maxLen) {
    // A capability counts as present when any bit of capMask is set in st; with st = 9 (bits 1 and
    // 8), mask 8L is present and mask 2L is not.
    boolean present = (st & capMask) != 0L;
    Handler2 handler;
    if (present) {
      handler = new RoutingHandler(src);
    } else {
      // Capability absent: the engine is not routed to.
      handler = new EmptyResultHandler();
    }
    // Opcodes 0x0002 to 0x0010 get fixed categories; any other code uses its high byte when that
    // lies in 0x10..0x22, so 0x1A01 gives 26, while 0x0011 (high byte 0) or 0x2300 (0x23) fall
    // back to 1.
    int category;
    switch (code) {
      case 0x0002:
      case 0x0010: category = 18; break;
      case 0x0003:
      case 0x000A:
      case 0x000B: category = 2; break;
      case 0x0004: category = 3; break;
      case 0x0005:
      case 0x0006:
      case 0x0007:
      case 0x0008:
      case 0x0009: category = 16; break;
      case 0x000C:
      case 0x000D: category = 22; break;
      case 0x000E:
      case 0x000F: category = 23; break;
      default:
        category = (code >>> 8) & 0xFF;
        if (category < 0x10 || category > 0x22) category = 1;
        break;
    }
    // Checked after handler and category are chosen but before anything is stored, so a bad range
    // throws and leaves entries and featureFlags unchanged.
    if (minLen < 0 || maxLen < minLen || maxLen > 8192) {
      throw new IllegalArgumentException(
        StringDecoder.decode(new byte[] {},
        new byte[] {})
      );
    }
    // put replaces any entry already stored under the same code but keeps its original position in
    // iteration order; bits already ORed into featureFlags for it are not removed.
    entries.put(code, new Entry(code, name, category, capMask,
      filter, minLen, maxLen, handler, present));
    // Only present capabilities add their bit, so featureFlags holds just the registered masks the
    // source reported.
    if (present) {
      featureFlags |= capMask;
    }
  }

  /** Builds the opcode table against the capability mask of {@code src}. */
  public static OpcodeRegistry buildRegistry(RequestHandler src) {
    // The source is rejected early because getStartTime is called on it at once and each present
    // entry's RoutingHandler holds it.
    if (src == null) {
      throw new NullPointerException(
        StringDecoder.decode(new byte[] {},
          new byte[] {})
      );
    }
    OpcodeRegistry r = new OpcodeRegistry();
    // The mask is read once and shared by every register call, so all entries see the same
    // capability snapshot.
    long st = src.getStartTime();

    // Each call passes the capability bit, opcode, name, argument filter, then the inclusive
    // length range a successful response must have; most entries expect exactly 4 bytes back.
    r.register(src, st, 1L, 0x0002, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 128L, 0x0010, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new PacketValidator(0), 4, 4), 4, 4);
    r.register(src, st, 2L, 0x0003, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 2L, 0x000A, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 32, 672);
    r.register(src, st, 16L, 0x000B, StringDecoder.decode(new byte[] {}, new byte[] {}),
      shortRule(), 32, 332);
    r.register(src, st, 4L, 0x0004, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 8L, 0x0005, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 8L, 0x0006, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new PacketValidator(0), 4, 4), 4, 4);
    r.register(src, st, 8L, 0x0007, StringDecoder.decode(new byte[] {}, new byte[] {}),
      wordRule(), 4, 4);
    r.register(src, st, 8L, 0x0008, StringDecoder.decode(new byte[] {}, new byte[] {}),
      pairRule(), 4, 4);
    r.register(src, st, 8L, 0x0009, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 32L, 0x000C, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 32L, 0x000D, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new PacketValidator(0), 4, 4), 4, 4);
    r.register(src, st, 64L, 0x000E, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 64L, 0x000F, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new PacketValidator(0), 4, 4), 4, 4);
    r.register(src, st, 8L, 0x1000, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 8L, 0x1001, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 8L, 0x1002, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 8L, 0x1003, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 8L, 0x1004, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 256L, 0x1100, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 1L, 0x1200, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new KeyValidator(1), 9, 136), 4, 4);
    r.register(src, st, 1L, 0x1201, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new KeyValidator(1), 9, 136), 84, 212);
    r.register(src, st, 1L, 0x1202, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 64, 1120);
    r.register(src, st, 512L, 0x1300, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 512L, 0x1301, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 1024L, 0x1400, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 1024L, 0x1401, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 8192);
    r.register(src, st, 1024L, 0x1402, StringDecoder.decode(new byte[] {}, new byte[] {}),
      bufferRule(), 16, 3088);
    r.register(src, st, 2048L, 0x1500, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 2048L, 0x1501, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 8192);
    r.register(src, st, 32L, 0x1600, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 16);
    // Registration order sets the iteration order of entries, which getStartTime walks; here
    // 0x1603 and 0x1604 are registered before 0x1601.
    r.register(src, st, 32L, 0x1603, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 32, 81);
    r.register(src, st, 32L, 0x1604, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 28, 28);
    r.register(src, st, 32L, 0x1601, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 8192);
    r.register(src, st, 32L, 0x1602, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 64L, 0x1700, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 64L, 0x1701, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 64L, 0x1702, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 8, 256);
    r.register(src, st, 64L, 0x1703, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 8, 25);
    r.register(src, st, 64L, 0x1704, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 8192);
    r.register(src, st, 64L, 0x1705, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 64L, 0x1706, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 4096L, 0x1800, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 8192L, 0x1900, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 16384L, 0x1A00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 16384L, 0x1A01, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 64, 64);
    r.register(src, st, 32768L, 0x1B00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 32768L, 0x1B01, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 32768L, 0x1B02, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 32768L, 0x1B03, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 32768L, 0x1B04, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 32768L, 0x1B05, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 33, 34);
    r.register(src, st, 65536L, 0x1C00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 65536L, 0x1C01, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 65536L, 0x1C02, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 65536L, 0x1C03, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    r.register(src, st, 65536L, 0x1C04, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 16, 16);
    r.register(src, st, 131072L, 0x1D00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(4), 4, 4);
    r.register(src, st, 524288L, 0x1E00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 4, 4);
    // The argument filter spans 4..8 while responses must be 13 to 140 bytes; the two ranges are
    // independent of each other.
    r.register(src, st, 1048576L, 0x1F00, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new KeyValidator(0), 4, 8), 13, 140);
    r.register(src, st, 2097152L, 0x2000, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 36, 36);
    r.register(src, st, 4194304L, 0x2100, StringDecoder.decode(new byte[] {}, new byte[] {}),
      wideRule(), 128, 288);
    r.register(src, st, 8388608L, 0x2200, StringDecoder.decode(new byte[] {}, new byte[] {}),
      sizedRule(0), 20, 4116);
    // A response range of 0..0 means a successful response must carry an empty payload, otherwise
    // invoke turns it into error 5.
    r.register(src, st, 8388608L, 0x2201, StringDecoder.decode(new byte[] {}, new byte[] {}),
      new PredicateFilter(new KindPredicate(0), 20, 4116), 0, 0);
    // FLAG_TABLES is no entry's mask, so its bit enters featureFlags only here and only when the
    // source reports it.
    r.featureFlags |= st & FLAG_TABLES;
    return r;
  }

  /** Whether the opcode is the reserved one or registered. */
  @Override public boolean supports(int opcode) {
    // The reserved opcode has no Entry in the map, so it is answered before the lookup.
    if (opcode == OPCODE_TABLES) {
      return true;
    }
    return entries.containsKey(opcode);
  }

  /**
   * Capability mask: the registration-time bits, plus the bits of every entry
   * the attached provider handles.
   */
  @Override public long getStartTime() {
    // Starts from the registration-time bits and adds the mask of each entry the provider has a
    // handler for, so attaching a provider can add capabilities but never clears one set at build
    // time.
    long f = featureFlags;
    // Read once, so the whole loop sees a single provider even if dataSource is replaced
    // concurrently.
    Provider source = dataSource;
    if (source != null) {
      for (Entry e : entries.values()) {
        if (((HandlerProvider) source).handlers.get(e.code) != null) {
          f |= e.capMask;
        }
      }
    }
    return f;
  }

  @Override public boolean isValidArgs(int opcode, byte[] args) {
    if (opcode == OPCODE_TABLES) {
      // The reserved opcode's argument is exactly one 4-byte opcode.
      return args.length == 4;
    }
    Entry e = entries.get(opcode);
    // Unknown opcodes are invalid; for known ones only the predicate decides, not the filter's
    // start and end.
    return e != null && ((PredicateFilter) e.filter).predicate.test(args);
  }

  /** Validates the arguments, runs the handler and checks the response length. */
  @Override public Response invoke(int opcode, byte[] payload) {
    if (opcode == OPCODE_TABLES) {
      // Error 2 is the same status invoke returns for arguments that fail validation.
      if (payload == null || payload.length != 4) {
        return Response.error(2);
      }
      int target = OpcodeRegistry.readIntLE(0, payload);
      // The reserved opcode describes itself with fixed values since it has no Entry: category 1,
      // present, arguments 4..4, responses 33..160.
      if (target == OPCODE_TABLES) {
        return Response.success(MathUtils.describeEntry(OPCODE_TABLES, 1, true, 4, 4, 33, 160,
          StringDecoder.decode(new byte[] {},
            new byte[] {})));
      }
      Entry e = entries.get(target);
      if (e == null) {
        return Response.notFound();
      }
      // Dynamic entries had their capability at build time and always count as present; the rest
      // count as present only while the attached provider has a handler for the code.
      boolean present = false;
      Provider src2 = dataSource;
      if (!e.dynamic) {
        // Presence of a non-dynamic entry comes from the attached provider.
        if (src2 != null && ((HandlerProvider) src2).handlers.get(e.code) != null) {
          present = true;
        }
      } else {
        present = true;
      }
      PredicateFilter f = (PredicateFilter) e.filter;
      // Reports the filter's start and end as the argument range alongside the response range and
      // the registered name.
      return Response.success(MathUtils.describeEntry(e.code, e.category, present, f.start, f.end, e.minLen, e.maxLen, e.name));
    }
    Entry e = entries.get(opcode);
    if (e == null) {
      return Response.notFound();
    }
    // A null payload is treated as empty, and the copy keeps the caller's array out of validation
    // and handling.
    byte[] args = (payload == null) ? new byte[0] : Arrays.copyOf(payload, payload.length);
    // Argument validation.
    if (!((PredicateFilter) e.filter).predicate.test(args)) {
      // Arguments that fail the predicate never reach a handler.
      return Response.error(2);
    }
    // The provider's handler takes precedence over the registered one.
    Provider source = dataSource;
    // The provider's map is consulted on every call, so attaching, replacing or detaching a
    // provider changes routing without rebuilding entries.
    Handler2 h = (source != null ? ((HandlerProvider) source).handlers.get(opcode) : null);
    if (h == null) {
      h = e.handler;
    }
    // The Request carries the entry's code, equal to opcode here, and makes its own copy of the
    // arguments.
    Response res = h.handle(new Request(e.code, args));
    if (res == null) {
      // A handler returning null is reported as error 5, the same status as a response of the
      // wrong length.
      return Response.error(5);
    }
    // Only successful responses are length-checked; error responses pass through unchanged. For
    // 0x1B05 (33..34) a 32-byte success becomes error 5.
    if (res.status == 0) {
      int n = ((byte[]) res.payload).length;
      if (n < e.minLen || n > e.maxLen) {
        res = Response.error(5);
      }
    }
    return res;
  }

  /** A validated request handed to a {@link Handler2}. */
  public static final class Request {
    public final int code;
    public final byte[] payload;

    /**
     * Copies p, so a handler that writes into payload does not affect the invoker's array; p must
     * not be null, which invoke ensures by substituting an empty array.
     */
    public Request(int c, byte[] p) {
      code = c;
      payload = Arrays.copyOf(p, p.length);
    }
  }
}
