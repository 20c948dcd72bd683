/*
 * Reaches Typeface's createFromFamiliesWithDefault through reflection for TypefaceCompatApi26Impl.
 * obtainCreateFromFamiliesWithDefaultMethod looks up the four-argument declared method, and
 * createFromFamiliesWithDefault puts one family in a one-element array and invokes that method
 * statically.
 */
package app.core;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveTypefaceBuilder extends TypefaceCompatApi26Impl {
   // Calls Typeface.createFromFamiliesWithDefault(families, "sans-serif", -1, -1) with a single family.
   @Override
   public final Typeface createFromFamiliesWithDefault(Object family) {
      try {
         Object[] args = new Object[4];
         // The first parameter is an array of the family class, so the single family goes into a
         // fresh one-element array of mFontFamily's type.
         Object families = args[0] = Array.newInstance(this.mFontFamily, 1);
         args[1] = "sans-serif";
         Array.set(families, 0, family);
         Method createMethod = this.mCreateFromFamiliesWithDefault;
         args[2] = -1;
         args[3] = -1;
         // The method is static, so the receiver passed to invoke is null.
         return (Typeface)createMethod.invoke(null, args);
      } catch (IllegalAccessException | InvocationTargetException e) {
         // Reflection failures are rethrown unchecked, so callers get a RuntimeException instead
         // of a null typeface.
         throw new RuntimeException(e);
      }
   }

   @Override
   public final Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyClass) throws NoSuchMethodException {
      Class[] parameterTypes = new Class[4];
      // The array class is taken from a throwaway one-element instance, because getDeclaredMethod
      // needs the exact array type.
      parameterTypes[0] = Array.newInstance(familyClass, 1).getClass();
      parameterTypes[1] = String.class;
      parameterTypes[3] = parameterTypes[2] = int.class;
      // A signature mismatch throws NoSuchMethodException, which this method passes on to its
      // caller.
      Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", parameterTypes);
      // setAccessible lifts Java access checks, so invoke can run the method even if it is not
      // public.
      method.setAccessible(true);
      return method;
   }
}
