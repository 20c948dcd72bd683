package app.core;

import java.util.HashMap;
import java.util.Map;

/** Presence source over a provider set: each opcode of a live track is answered by its provider. */
public final class HandlerProvider implements OpcodeRegistry.Provider {
    public final Map<Integer, OpcodeRegistry.Handler2> handlers = new HashMap<>();

    public HandlerProvider(MultiSourceIndex index) {
        for (Decoder source : index.sources) {
            for (Decoder.Track track : source.tracks()) {
                if (!track.keyFrame) {
                    continue;
                }
                for (int opcode : track.sizes) {
                    handlers.put(opcode, req -> source.decode(req.code, req.payload));
                }
            }
        }
    }
}
