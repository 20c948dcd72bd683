/*
 * Builds a Typeface from a font family entry through the hidden android.graphics.FontFamily API,
 * reached by reflection. Each font file is copied from a raw resource into its own temporary file,
 * then registered on one FontFamily object with its weight and italic flag. After all files are
 * added, that family is wrapped in a one-element array and passed to
 * Typeface.createFromFamiliesWithDefault. The reflective class, constructor and methods are looked
 * up once and cached in static fields that every method reads through ensureReflection.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FontFamilyCompat extends TypefaceCreator {
    /**
     * Set to true before the lookup runs, so a failed lookup is not retried and the cached members
     * stay null.
     */
    public static boolean initialized = false;
    public static Constructor<?> familyConstructor;
    public static Class<?> fontFamilyClass;
    public static Method addWeightStyleMethod;
    public static Method createFromFamiliesMethod;

    public static void ensureReflection() {
        if (!initialized) {
            initialized = true;
            Class fontFamily;
            Method addMethod;
            Method createMethod;
            Constructor constructor = null;

            try {
                fontFamily = Class.forName("android.graphics.FontFamily");
                Constructor foundConstructor = fontFamily.getConstructor();
                addMethod = fontFamily.getMethod("addFontWeightStyle", String.class, Integer.TYPE, Boolean.TYPE);
                // The parameter type is the FontFamily[] array class, obtained by building a
                // one-element array and taking its class.
                Class[] parameterTypes = new Class[]{Array.newInstance(fontFamily, 1).getClass()};
                createMethod = Typeface.class.getMethod("createFromFamiliesWithDefault", parameterTypes);
                constructor = foundConstructor;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // A missing class or method nulls every cached member; constructor keeps its
                // initial null.
                createMethod = null;
                fontFamily = null;
                addMethod = null;
            }

            familyConstructor = constructor;
            fontFamilyClass = fontFamily;
            addWeightStyleMethod = addMethod;
            createFromFamiliesMethod = createMethod;
        }
    }

    @Override
    public Typeface createTypeface(Context context, FontEntries.FontFamilyEntry familyEntry, Resources resources, int style) {
        ensureReflection();
        Object[] noArgs = new Object[0];

        Object family;
        try {
            family = familyConstructor.newInstance(noArgs);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }

        FontEntries.FontFileEntry[] files = familyEntry.files;
        int count = files.length;

        boolean added;
        for(int index = 0; index < count; ++index) {
            FontEntries.FontFileEntry fileEntry = files[index];
            // A null temp file aborts the whole typeface and returns null.
            File tempFile = FontFiles.createTempFontFile(context);
            if (tempFile == null) {
                return null;
            }

            try {
                // A failed copy counts as a failed add, so the method returns null below.
                if (FontFiles.copyRawResourceToFile(tempFile, resources, fileEntry.resourceId)) {
                    added = addFontFile(family, tempFile.getPath(), fileEntry.weight, fileEntry.italic);
                } else {
                    added = false;
                }
            } catch (RuntimeException e) {
                // Reflection failures in addFontFile arrive here wrapped as RuntimeException, so
                // they also yield null instead of propagating.
                return null;
            } finally {
                // Runs on every path, including the early returns inside the try, so no temp file
                // outlives its iteration.
                tempFile.delete();
            }

            if (!added) {
                return null;
            }
        }

        ensureReflection();

        try {
            Method createMethod = createFromFamiliesMethod;
            Class familyClass = fontFamilyClass;
            // Even a family with, say, three font files is passed as an array of length 1 holding
            // that single family object.
            Object families = Array.newInstance(familyClass, 1);
            Array.set(families, 0, family);
            Object[] args = new Object[]{families};
            // createFromFamiliesWithDefault is static, so the receiver is null.
            Typeface typeface = (Typeface)createMethod.invoke((Object)null, args);
            return typeface;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean addFontFile(Object family, String path, int weight, boolean italic) {
        ensureReflection();

        try {
            Method addMethod = addWeightStyleMethod;
            Object[] args = new Object[]{path, weight, italic};
            // The Boolean returned by addFontWeightStyle is unboxed as this method's result.
            Boolean result = (Boolean)addMethod.invoke(family, args);
            return result;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
