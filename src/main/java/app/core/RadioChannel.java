/*
 * Immutable record of one radio channel's state. Its constructor enforces per-field ranges and
 * cross-field consistency, so an inconsistent instance cannot be built. fromJson decodes UTF-8
 * JSON with org.json, reads the fields from nested objects and passes them through that
 * constructor, turning any failure into IllegalArgumentException. Equality and hashing cover all
 * five fields.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个无线信道状态的不可变数据记录。
 */
public final class RadioChannel {

    /** 信道是否处于活动状态。 */
    public final boolean active;

    /** 槽位，-1 表示无。 */
    public final int slot;

    /** 信号电平，取值 -127..200，-127 表示无信号。 */
    public final int level;

    /** 排名，取值 0..100000，0 表示无。 */
    public final int rank;

    /** 频率（MHz），0 表示无。 */
    public final int band;

    // 构造函数校验各字段的取值范围以及字段之间的一致性。
    public RadioChannel(boolean active, int slot, int level, int rank, int band) {
        // Band must be 0 or fall in one of four inclusive MHz ranges (2400–2500, 4900–5900,
        // 5925–7125, 57000–71000); for example 5000 passes and 3000 throws.
        if (slot < -1 || level < -127 || level > 200 || rank < 0 || rank > 100000 || band < 0 || !((band==0) || (band>=2400 && band<=2500) || (band>=4900 && band<=5900) || (band>=5925 && band<=7125) || (band>=57000 && band<=71000))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        boolean spot = slot >= 0;
        // Inactive requires the exact empty values, active with slot -1 requires level -127, rank
        // 0 and band 0, and any slot of 0 or more requires non-zero rank and band. For example,
        // active with slot 3, rank 0 and band 5180 throws.
        if ((!active && (spot || level != -127 || rank != 0 || band != 0)) || (active && !spot && (level != -127 || rank != 0 || band != 0)) || (spot && (rank == 0 || band == 0))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        this.active = active;
        this.slot = slot;
        this.level = level;
        this.rank = rank;
        this.band = band;
    }

    /** 空信道：active==false, slot==-1, level==-127, rank==0, band==0。 */
    public static RadioChannel empty() {
        return new RadioChannel(false, -1, -127, 0, 0);
    }

    /**
     * 从 UTF-8 编码的 JSON 字节解码 RadioChannel。
     *
     * @throws NullPointerException bytes 为 null 时
     * @throws IllegalArgumentException 负载为空、过大或格式错误时
     */
    public static RadioChannel fromJson(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Rejects empty input and anything above 1 << 23 = 8,388,608 bytes before parsing.
        if (bytes.length == 0 || bytes.length > (1 << 23)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            // This String constructor replaces malformed UTF-8 sequences instead of failing, so
            // only JSON-level errors surface.
            JSONObject root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            JSONObject inner = root.getJSONObject(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            JSONObject bh = inner.getJSONObject(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            // Slot is read as a JSON string and parsed, so a non-numeric value raises
            // NumberFormatException, which the catch below rewraps.
            int slot = Integer.parseInt(inner.getJSONObject(StringDecoder.decode(new byte[]{},
                    new byte[]{})).getString(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
            return new RadioChannel(
                    bh.getBoolean(StringDecoder.decode(new byte[]{},
                    new byte[]{})),
                    slot,
                    bh.getInt(StringDecoder.decode(new byte[]{},
                    new byte[]{})),
                    bh.getInt(StringDecoder.decode(new byte[]{},
                    new byte[]{})),
                    bh.getInt(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
        } catch (JSONException | RuntimeException e) {
            // Missing keys, wrong types and constructor range failures all end here with the
            // original as cause.
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RadioChannel)) return false;
        RadioChannel other = (RadioChannel) o;
        return this.active == other.active && this.slot == other.slot && this.level == other.level && this.rank == other.rank && this.band == other.band;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal channels hash alike.
        return Objects.hash(this.active, this.slot, this.level, this.rank, this.band);
    }
}
