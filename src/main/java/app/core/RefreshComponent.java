package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Shared parts of the classic refresh header and footer (SmartRefreshLayout ClassicsAbstract). */
public abstract class RefreshComponent extends RelativeLayout {

    public ImageView arrowImage;

    public ImageView progressImage;

    public TextView titleText;

    public int animationDuration = 500;

    public ValueTier tier = ValueTier.DEFAULT;

    public ArrowDrawable arrowDrawable;

    public PetalSpinnerDrawable progressDrawable;

    public boolean primaryColorSet;

    public int primaryColor;

    /** The layout this component is bound to, as a {@link PullRefreshLayout.Kernel}. */
    public Object marker;

    public RefreshComponent(Context context) {
        super(context);
    }

    /** Shows the arrow (turned up when {@code released}) or, while working, the spinner. */
    public final void showProgress(boolean working, boolean released) {
        if (arrowImage == null || progressImage == null) return;
        arrowImage.setVisibility(working ? View.GONE : View.VISIBLE);
        arrowImage.setRotation(released ? 180f : 0f);
        progressImage.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    public abstract void onStateChanged(RefreshState state);
}
