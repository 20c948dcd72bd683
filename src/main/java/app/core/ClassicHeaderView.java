package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/** Classic refresh header: arrow, spinner, title and last-update time (SmartRefreshLayout ClassicsHeader). */
public class ClassicHeaderView extends RefreshComponent {

    public String prefsKey;

    public boolean useInvisible;

    public TextView textView;

    public String pullingText, loadingText, releaseText, finishText, failedText, secondaryText, refreshingText, updateText;

    public DateFormat dateFormat;

    public SharedPreferences prefs;

    public Date lastUpdate;

    public ClassicHeaderView(Context context) {
        super(context);
    }

    /** Shows the last-update time and keeps it for the next start. */
    public final void setDate(Date time) {
        lastUpdate = time;
        if (textView != null && dateFormat != null) {
            textView.setText(dateFormat.format(time));
        }
        if (prefs != null && !isInEditMode()) {
            prefs.edit().putLong(prefsKey, time.getTime()).apply();
        }
    }

    public final void setTextColor(int color) {
        if (titleText != null) titleText.setTextColor(color);
        if (textView != null) textView.setTextColor(color & 0x00ffffff | 0xcc000000);
        if (arrowDrawable != null) arrowDrawable.setColor(color);
        if (progressDrawable != null) progressDrawable.setColor(color);
    }

    @Override
    public void onStateChanged(RefreshState state) {
        if (titleText == null) return;
        switch (state) {
            case ReleaseToRefresh:
                titleText.setText(releaseText);
                showProgress(false, true);
                break;
            case Refreshing:
                titleText.setText(refreshingText);
                showProgress(true, false);
                break;
            default:
                titleText.setText(pullingText);
                showProgress(false, false);
                break;
        }
    }
}
