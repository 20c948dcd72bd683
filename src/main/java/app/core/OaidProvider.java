package app.core;

import android.content.Context;

import java.lang.reflect.Method;

/** Reflective bridge to the system ID provider; members stay null from the first lookup that fails. */
public final class OaidProvider {

    public static final Class<?> PROVIDER_CLASS;
    public static final Object PROVIDER_INSTANCE;

    public static final Method GET_OAID;

    static {
        Class<?> clazz = null;
        Object inst = null;
        Method oaid = null;
        try {
            clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            inst = clazz.newInstance();
            clazz.getMethod("getUDID", Context.class);
            oaid = clazz.getMethod("getOAID", Context.class);
            // looked up only, not kept:
            clazz.getMethod("getVAID", Context.class);
            clazz.getMethod("getAAID", Context.class);
        } catch (Exception ignored) {
            // provider missing or incomplete: keep what was found so far
        }
        PROVIDER_CLASS = clazz;
        PROVIDER_INSTANCE = inst;
        GET_OAID = oaid;
    }

}
