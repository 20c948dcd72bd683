/*
 * Static helpers that return Android PointerIcon objects: a system icon by type, one built from a
 * bitmap with a given hotspot, or one loaded from a resource.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.PointerIcon;

public final class PointerIcons {

    public static PointerIcon getSystemPointerIcon(Context context, int type) {
        return PointerIcon.getSystemIcon(context, type);
    }

    public static PointerIcon createPointerIcon(Bitmap bitmap, float hotspotX, float hotspotY) {
        return PointerIcon.create(bitmap, hotspotX, hotspotY);
    }

    public static PointerIcon loadPointerIcon(Resources resources, int resId) {
        return PointerIcon.load(resources, resId);
    }
}
