/*
 * Builds API 29+ typefaces from the platform Font and FontFamily builders. Each create method
 * loads what font files it can into one FontFamily and skips files that fail with IOException. It
 * then wraps the family in a CustomFallbackBuilder whose style is that of the font nearest the
 * requested style flags. Any other failure yields null.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatApi29Impl;
import androidx.core.provider.FontsContractCompat;

import java.io.IOException;

public final class FontFamilyTypefaceCreator extends TypefaceCompatApi29Impl {
    /**
     * Picks the font with the smallest styleDistance to the style in i's Typeface.BOLD and
     * Typeface.ITALIC bits. The comparison is strict, so ties keep the earlier font: for a bold
     * upright request, fonts of weight 600 and 800 both score 1 and the first listed wins.
     */
    public static Font findBestFont(FontFamily fontFamily, int i) {
        // Bold maps to weight 700, otherwise 400; italic maps to italic slant, otherwise upright.
        FontStyle fontStyle = new FontStyle(((i & Typeface.BOLD) != 0 ? 1 : 0) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL, ((i & Typeface.ITALIC) != 0 ? 1 : 0) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        Font font = fontFamily.getFont(0);
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        for (int i2 = 1; i2 < fontFamily.getSize(); i2++) {
            Font font2 = fontFamily.getFont(i2);
            int styleDistance2 = styleDistance(fontStyle, font2.getStyle());
            if (styleDistance2 < styleDistance) {
                font = font2;
                styleDistance = styleDistance2;
            }
        }
        return font;
    }

    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        // Weight counts in whole hundreds, truncated, and a slant mismatch adds 2. For a 700
        // italic request, 400 upright scores 3 + 2 = 5 and 700 upright scores 2.
        return (Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100) + (fontStyle.getSlant() == fontStyle2.getSlant() ? 0 : 2);
    }

    @Override
    public Typeface createFromFontFamilyFilesResourceEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFamilyEntry, Resources resources, int i) {
        try {
            FontResourcesParserCompat.FontFileResourceEntry[] fontFileEntryArr = fontFamilyEntry.getEntries();
            int length = fontFileEntryArr.length;
            FontFamily.Builder builder = null;
            for (int i2 = 0; i2 < length; i2++) {
                FontResourcesParserCompat.FontFileResourceEntry fontFileEntry = fontFileEntryArr[i2];
                // An IOException drops only this entry, so the rest of the family can still load.
                try {
                    Font build = new Font.Builder(resources, fontFileEntry.getResourceId()).setWeight(fontFileEntry.getWeight()).setSlant(fontFileEntry.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(fontFileEntry.getTtcIndex()).setFontVariationSettings(fontFileEntry.getVariationSettings()).build();
                    // FontFamily.Builder needs an initial font, so it is created from the first
                    // font that loads.
                    if (builder == null) {
                        builder = new FontFamily.Builder(build);
                    } else {
                        builder.addFont(build);
                    }
                } catch (IOException unused) {
                }
            }
            // Null when no entry loaded, including when the entry list is empty.
            if (builder == null) {
                return null;
            }
            FontFamily build2 = builder.build();
            return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
        } catch (Exception unused2) {
            // Other exceptions, such as from addFont or build, discard the whole family rather
            // than return a partial typeface.
            return null;
        }
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] uriRequestArr, int i) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontsContractCompat.FontInfo uriRequest : uriRequestArr) {
                try {
                    // Each URI is opened read-only; a null descriptor skips the entry.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uriRequest.getUri(), "r", null);
                    if (openFileDescriptor != null) {
                        try {
                            Font build = new Font.Builder(openFileDescriptor).setWeight(uriRequest.getWeight()).setSlant(uriRequest.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(uriRequest.getTtcIndex()).build();
                            if (builder == null) {
                                builder = new FontFamily.Builder(build);
                            } else {
                                builder.addFont(build);
                            }
                        } catch (Throwable th) {
                            // On a build failure the descriptor is still closed, any close error
                            // is kept as suppressed, and the original is rethrown; an IOException
                            // then skips only this entry.
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (openFileDescriptor != null) {
                        openFileDescriptor.close();
                    }
                } catch (IOException unused) {
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily build2 = builder.build();
            return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
        } catch (Exception unused2) {
            return null;
        }
    }

    @Override
    public Typeface createFromResourcesFontFile(Context context, Resources resources, int i, String str, int i2) {
        try {
            // One resource font, with no weight or slant set explicitly, forms a one-font family
            // whose style the typeface takes.
            Font build = new Font.Builder(resources, i).build();
            return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(build).build()).setStyle(build.getStyle()).build();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public FontsContractCompat.FontInfo findBestInfo(FontsContractCompat.FontInfo[] uriRequestArr, int i) {
        // This hook is not supported on this path and always throws.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
