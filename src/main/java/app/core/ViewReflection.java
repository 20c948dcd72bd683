package app.core;

import java.lang.reflect.Field;

/** Reflective field cache read by ViewRtlCompat (AppCompat ViewUtils); nothing is looked up. */
public final class ViewReflection {

    public static Field reflectedField;
}
