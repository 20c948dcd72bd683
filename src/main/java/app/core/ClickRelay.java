package app.core;

import android.view.View;

/** CountdownCard's relayed clicks; kind 7 closes the card. */
public final class ClickRelay implements View.OnClickListener {
    public final int kind;
    public final CountdownCard card;

    public ClickRelay(int kind, CountdownCard card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        if (kind == 7) {
            card.setVisibility(View.GONE);
        }
    }
}
