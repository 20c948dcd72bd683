package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;

/**
 * Loads the emoji font for ActionRunnable2 kind 4. It stands for emoji2's FontRequestEmojiCompatConfig loader,
 * whose lock, callback and fetch are private there; the fetch goes through the public FontsContractCompat.
 */
public final class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public EmojiCompat.MetadataRepoLoaderCallback callback;

    public FontMetadataLoader(Context context, FontRequest request, EmojiCompat.MetadataRepoLoaderCallback callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    // The first font the provider answers; throws when the provider fails or answers none.
    public final FontsContractCompat.FontInfo retrieveFontInfo() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    // Drops the callback once the load has ended.
    public final void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
