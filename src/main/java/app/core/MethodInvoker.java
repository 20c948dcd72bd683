package app.core;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

/**
 * Invokes a method on a proxy through the private {@link MethodHandles.Lookup} constructor,
 * which allows a special (non-virtual) call such as an interface default method.
 */
public final class MethodInvoker {

    @Nullable
    public static Constructor<MethodHandles.Lookup> lookupConstructor;

    @Nullable
    @IgnoreJRERequirement
    public static Object invokeDefault(
            final Object proxy,
            final Class cl,
            final Method method,
            @Nullable final Object[] args)
            throws Throwable {
        Constructor<MethodHandles.Lookup> constructor = lookupConstructor;
        if (constructor == null) {
            Class[] parameterTypes = {Class.class, int.class};
            constructor = MethodHandles.Lookup.class.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            lookupConstructor = constructor;
        }
        // -1 grants every access mode to the lookup.
        return constructor
                .newInstance(cl, -1)
                .unreflectSpecial(method, cl)
                .bindTo(proxy)
                .invokeWithArguments(args);
    }
}
