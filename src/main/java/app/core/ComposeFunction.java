/*
 * Forwards a two-argument call to NativeLib.process. apply casts the arguments to an Integer and a
 * byte array, unboxes the number, and adds both fields of the held NativeTargets.
 */
package app.core;

import java.util.function.BiFunction;

public final class ComposeFunction implements BiFunction { public final NativeTargets config;

public ComposeFunction(NativeTargets config) {
    this.config = config;
}

@Override
public final Object apply(Object first, Object second) {
    Integer number = (Integer)first;
    byte[] data = (byte[])second;
    String ignored = StringHolder.value;
    int value = number;
    NativeTargets config = this.config;
    return NativeLib.process(value, data, config.first, config.second);
}
}
