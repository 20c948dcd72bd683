package app.core;

import android.text.InputType;
import android.widget.EditText;

/** Small shared helpers of the library copies (kotlinx list-op markers, Material text-field checks, kotlin.text). */
public final class MathUtils {

    /** Result of a conditional list operation whose condition no longer holds (kotlinx CONDITION_FALSE). */
    public static final TaskState FAILED = new TaskState(3, "CONDITION_FALSE");

    /** Whether the text field takes typed input (Material EditTextUtils.isEditable). */
    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }

    public static boolean charEquals(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        return Character.toUpperCase(a) == Character.toUpperCase(b)
                || Character.toLowerCase(a) == Character.toLowerCase(b);
    }
}
