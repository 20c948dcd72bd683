package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;

/** View attribute helpers of the AppCompat/Material copies (androidx.core ViewCompat). */
public final class ViewAttrsLoader {

    /** ViewCompat's lazily looked-up reflective fields; the copies only touch them to load the class. */
    public static Field cachedField;

    public static Field reflectedField;

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs,
                                         TypedArray typedArray, int defStyleAttr) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, 0);
    }

    public static void load(View view, Context context, int[] styleable, AttributeSet attrs,
                            TypedArray typedArray, int defStyleAttr) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, 0);
    }
}
