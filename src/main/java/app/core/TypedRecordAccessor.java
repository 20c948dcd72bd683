/*
 * Reads height and preload from objects cast to UriRequest. Any other type throws
 * ClassCastException.
 */
package app.core;

public final class TypedRecordAccessor implements TypefaceCreator.Accessor {
    @Override // app.core.TypefaceCreator.Accessor
    public final int getHeight(Object obj) {
        return ((UriRequest) obj).height;
    }

    @Override // app.core.TypefaceCreator.Accessor
    public final boolean isPreload(Object obj) {
        return ((UriRequest) obj).preload;
    }
}
