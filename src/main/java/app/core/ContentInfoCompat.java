/*
 * Holds content payload details (clip, source, flags, link URI, extras) behind one of two
 * implementations. ContentInfoBuilder wraps the platform ContentInfo.Builder and yields a
 * WrappedContentInfo that forwards to the platform object. CompatBuilder collects plain fields and
 * yields a CompatContentInfo that checks them itself. Both builders share BuilderApi, so callers
 * set link URI, flags and extras the same way and then call build.
 */
package app.core;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import java.util.Locale;
import java.util.Objects;

public final class ContentInfoCompat {
    /**
     * Implementation chosen at build time; every wrapper method, here only toString, delegates to
     * it.
     */
    public final ContentInfoImpl impl;

    public ContentInfoCompat(ContentInfoImpl contentInfoImpl) {
        this.impl = contentInfoImpl;
    }

    public final String toString() {
        return this.impl.toString();
    }

    /**
     * Builder for the non-platform path. clip and source have no setters in BuilderApi and must be
     * assigned directly; build throws if clip is still null.
     */
    public static final class CompatBuilder implements BuilderApi {
        public ClipData clip;
        public Bundle extras;
        public int flags;
        public Uri linkUri;
        public int source;

        @Override
        public final ContentInfoCompat build() {
            return new ContentInfoCompat(new CompatContentInfo(this));
        }

        @Override
        public final void setLinkUri(Uri uri) {
            this.linkUri = uri;
        }

        @Override
        public final void setFlags(int flags) {
            this.flags = flags;
        }

        @Override
        public final void setExtras(Bundle bundle) {
            this.extras = bundle;
        }
    }

    public static final class CompatContentInfo implements ContentInfoImpl {
        public final ClipData clip;
        public final Bundle extras;
        public final int flags;
        public final Uri linkUri;
        public final int source;

        /**
         * Checks are applied in order: clip not null, source between 0 and 5 inclusive, then flags
         * holding no bit other than 1. For example, flags 3 gives 3 & 1 = 1, not 3, so it fails
         * with "Requested flags 0x3, but only 0x1 are allowed".
         */
        public CompatContentInfo(CompatBuilder compatBuilder) {
            ClipData clipData = compatBuilder.clip;
            Objects.requireNonNull(clipData);
            this.clip = clipData;
            int source = compatBuilder.source;
            Locale locale = Locale.US;
            if (source < 0) {
                throw new IllegalArgumentException("source is out of range of [0, 5] (too low)");
            } else if (source > 5) {
                throw new IllegalArgumentException("source is out of range of [0, 5] (too high)");
            } else {
                this.source = source;
                int flags = compatBuilder.flags;
                if ((flags & 1) == flags) {
                    this.flags = flags;
                    this.linkUri = compatBuilder.linkUri;
                    this.extras = compatBuilder.extras;
                    return;
                }
                StringBuilder builder = new StringBuilder("Requested flags 0x");
                builder.append(Integer.toHexString(flags));
                builder.append(", but only 0x");
                builder.append(Integer.toHexString(1));
                builder.append(" are allowed");
                throw new IllegalArgumentException(builder.toString());
            }
        }

        @Override
        public final ClipData getClip() {
            return this.clip;
        }

        @Override
        public final int getFlags() {
            return this.flags;
        }

        /**
         * There is no platform object behind this implementation, so null is returned; only
         * WrappedContentInfo returns one.
         */
        @Override
        public final ContentInfo getPlatformInfo() {
            return null;
        }

        @Override
        public final int getSource() {
            return this.source;
        }

        /**
         * Prints a symbolic source name for 0 to 5 and the number otherwise, and
         * FLAG_CONVERT_TO_PLAIN_TEXT when bit 1 is set or the number otherwise. Only the length of
         * the link URI and the presence of extras are shown, never their contents. For example,
         * source 3, flags 0 and a URI whose string form is 11 characters give
         * "source=SOURCE_DRAG_AND_DROP, flags=0, hasLinkUri(11)".
         */
        public final String toString() {
            String uriPart;
            StringBuilder builder = new StringBuilder("ContentInfoCompat{clip=");
            builder.append(this.clip.getDescription());
            builder.append(", source=");
            int source = this.source;
            String sourceName = "SOURCE_PROCESS_TEXT";
            if (source != 0) {
                if (source == 1) {
                    sourceName = "SOURCE_CLIPBOARD";
                } else if (source == 2) {
                    sourceName = "SOURCE_INPUT_METHOD";
                } else if (source == 3) {
                    sourceName = "SOURCE_DRAG_AND_DROP";
                } else if (source == 4) {
                    sourceName = "SOURCE_AUTOFILL";
                } else if (source != 5) {
                    sourceName = String.valueOf(source);
                }
            } else {
                sourceName = "SOURCE_APP";
            }
            builder.append(sourceName);
            builder.append(", flags=");
            int flags = this.flags;
            String flagsName = "FLAG_CONVERT_TO_PLAIN_TEXT";
            if ((flags & 1) == 0) {
                flagsName = String.valueOf(flags);
            }
            builder.append(flagsName);
            String extrasPart = "";
            if (this.linkUri == null) {
                uriPart = extrasPart;
            } else {
                StringBuilder uriBuilder = new StringBuilder(", hasLinkUri(");
                uriBuilder.append(this.linkUri.toString().length());
                uriBuilder.append(")");
                uriPart = uriBuilder.toString();
            }
            builder.append(uriPart);
            if (this.extras != null) {
                extrasPart = ", hasExtras";
            }
            builder.append(extrasPart);
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Builder for the platform path. Every setter forwards to ContentInfo.Builder, so argument
     * checks are those of the platform builder rather than of CompatContentInfo.
     */
    public static final class ContentInfoBuilder implements BuilderApi {
        public final ContentInfo.Builder builder;

        public ContentInfoBuilder(ClipData clipData, int source) {
            this.builder = new ContentInfo.Builder(clipData, source);
        }

        @Override
        public final ContentInfoCompat build() {
            return new ContentInfoCompat(new WrappedContentInfo(this.builder.build()));
        }

        @Override
        public final void setLinkUri(Uri uri) {
            this.builder.setLinkUri(uri);
        }

        @Override
        public final void setFlags(int flags) {
            this.builder.setFlags(flags);
        }

        @Override
        public final void setExtras(Bundle bundle) {
            this.builder.setExtras(bundle);
        }
    }

    /**
     * Common setter surface so callers can fill either builder the same way before calling build.
     */
    public interface BuilderApi {
        ContentInfoCompat build();

        void setExtras(Bundle bundle);

        void setFlags(int flags);

        void setLinkUri(Uri uri);
    }

    /**
     * Read access to a content payload, backed either by platform ContentInfo or by fields checked
     * in CompatContentInfo.
     */
    public interface ContentInfoImpl {
        ClipData getClip();

        int getFlags();

        ContentInfo getPlatformInfo();

        int getSource();
    }

    /**
     * Holds a platform ContentInfo and forwards each getter to it; the constructor rejects null.
     */
    public static final class WrappedContentInfo implements ContentInfoImpl {
        public final ContentInfo mWrapped;

        public WrappedContentInfo(ContentInfo contentInfo) {
            Objects.requireNonNull(contentInfo);
            this.mWrapped = contentInfo;
        }

        @Override
        public final ClipData getClip() {
            return this.mWrapped.getClip();
        }

        @Override
        public final int getFlags() {
            return this.mWrapped.getFlags();
        }

        @Override
        public final ContentInfo getPlatformInfo() {
            return this.mWrapped;
        }

        @Override
        public final int getSource() {
            return this.mWrapped.getSource();
        }

        /**
         * The platform object's own toString is wrapped in the same prefix used by the field-based
         * form.
         */
        public final String toString() {
            StringBuilder builder = new StringBuilder("ContentInfoCompat{");
            builder.append(this.mWrapped);
            builder.append("}");
            return builder.toString();
        }
    }
}
