package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/** CountdownCard's clicks; kind 6 copies the card's code to the clipboard. */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final CountdownCard card;

    public ClickAction(int kind, CountdownCard card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        if (kind == 6) {
            ClipboardManager clipboard = (ClipboardManager) card.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("code", card.data.code));
        }
    }
}
