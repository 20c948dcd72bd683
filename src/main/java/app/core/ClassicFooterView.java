package app.core;

import android.content.Context;

/** Classic load-more footer: arrow, spinner and title (SmartRefreshLayout ClassicsFooter). */
public class ClassicFooterView extends RefreshComponent {

    /** Set once there is nothing more to load. */
    public boolean expanded;

    public String pullingText, releaseText, loadingText, refreshingText, finishText, failedText, nothingText;

    public ClassicFooterView(Context context) {
        super(context);
    }

    public final void applyColor(int color) {
        if (titleText != null) titleText.setTextColor(color);
        if (arrowDrawable != null) arrowDrawable.setColor(color);
        if (progressDrawable != null) progressDrawable.setColor(color);
    }

    @Override
    public void onStateChanged(RefreshState state) {
        if (titleText == null) return;
        if (expanded) {
            titleText.setText(nothingText);
            showProgress(false, false);
            return;
        }
        switch (state) {
            case ReleaseToLoad:
                titleText.setText(releaseText);
                showProgress(false, true);
                break;
            case Loading:
                titleText.setText(loadingText);
                showProgress(true, false);
                break;
            default:
                titleText.setText(pullingText);
                showProgress(false, false);
                break;
        }
    }
}
