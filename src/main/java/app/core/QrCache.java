package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** An image of a QR code (made by AppUtils3.createQrCode, which keeps the last bitmap made here). */
public final class QrCache extends ImageView {

    public interface Callback {
        Bitmap createQrCode(int size, String input);
    }

    public static Bitmap lastBitmap;
    public static int lastSize;
    public static String lastInput;

    public QrCache(int sizePx, Context context, String content) {
        super(context);
        setImageBitmap(new AppUtils3(0).createQrCode(sizePx, content));
    }
}
