/*
 * Turns each accepted string into an analytics event, building a JSON object from decoded
 * constants, the integer 1 and the string t, then passing it to owner.addEvent with a null second
 * argument.
 */
package app.core;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class RequestConsumer implements Consumer<String> {
    public final Analytics owner;

    public RequestConsumer(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(String t) {
        String name = StringDecoder.decode(new byte[]{},
                new byte[]{});
        // The array has ten entries, with the integer 1 fourth and t eighth, so keep their
        // positions if entries change.
        JSONObject params = Analytics.jsonOf(new Object[]{
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                Integer.valueOf(1),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                t,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                StringDecoder.decode(new byte[]{},
                        new byte[]{})
        });
        owner.addEvent(name, null, params);
    }
}
