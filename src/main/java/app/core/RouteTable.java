/*
 * Holds a read-only list of profile records and a read-only, order-preserving map of named record
 * lists. parseRoutes builds a record list from a JSON array of width and height pairs.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class RouteTable {
    public final List<PayloadCodec.ProfileRecord> routes;
    public final Map<String, List<PayloadCodec.ProfileRecord>> segments;

    /**
     * The list and each map value are copied into new unmodifiable lists, so later changes to the
     * caller's collections do not reach the table; the LinkedHashMap copy keeps the segments in
     * their insertion order.
     */
    public RouteTable(ArrayList routes, LinkedHashMap segments) {
        this.routes = Collections.unmodifiableList(new ArrayList(routes));
        LinkedHashMap<String, List<PayloadCodec.ProfileRecord>> immutableSegments = new LinkedHashMap<String, List<PayloadCodec.ProfileRecord>>();
        for (Map.Entry entry : (Set<Map.Entry>) segments.entrySet()) {
            immutableSegments.put((String) entry.getKey(), Collections.unmodifiableList(new ArrayList((Collection) entry.getValue())));
        }
        this.segments = Collections.unmodifiableMap(immutableSegments);
    }

    public static ArrayList parseRoutes(JSONArray configuredRoutes) throws JSONException {
        // Between 1 and 32 pairs are accepted, so the result holds 2 to 64 records.
        if (configuredRoutes.length() == 0 || configuredRoutes.length() > 32) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        HashSet<Long> seenSizes = new HashSet<Long>();
        ArrayList<PayloadCodec.ProfileRecord> recordProfileRecords = new ArrayList<PayloadCodec.ProfileRecord>();
        for (int i = 0; i < configuredRoutes.length(); ++i) {
            JSONArray array = configuredRoutes.getJSONArray(i);
            if (array.length() != 2) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            int width = array.getInt(0);
            int height = array.getInt(1);
            // positive, even, at most 4096, and no duplicate sizes
            if (width <= 0 || width > 4096 || height <= 0 || height > 4096 || (width & 1) != 0 || (height & 1) != 0 || !seenSizes.add(((long) width << 32) | ((long) height & 0xFFFFFFFFL))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // Each valid size adds two records, the one with 35 before the one with 34, so the
            // output follows the input order pair by pair.
            recordProfileRecords.add(new PayloadCodec.ProfileRecord(35, width, height, 33333333L, 0L));
            recordProfileRecords.add(new PayloadCodec.ProfileRecord(34, width, height, 33333333L, 0L));
        }
        return recordProfileRecords;
    }
}
