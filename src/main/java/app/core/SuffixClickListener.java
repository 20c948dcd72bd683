/*
 * Click listener that builds a suffix string and passes it with the stored callback to
 * DensityUtils.apply. When allSelected is true the suffix is one decoded string alone; otherwise
 * the artifact's name is appended to a decoded string, so artifact is read only in that case.
 */
package app.core;

import android.view.View;

public final class SuffixClickListener implements View.OnClickListener {
    public final ScreenViewFactory.Callback listener;
    public final boolean allSelected;
    public final ArtifactSpec artifact;

    public SuffixClickListener(final ScreenViewFactory.Callback listener, final boolean allSelected, final ArtifactSpec artifact) {
        this.listener = listener;
        this.allSelected = allSelected;
        this.artifact = artifact;
    }

    @Override
    public final void onClick(final View view) {
        String suf = allSelected ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}) + artifact.name;
        DensityUtils.apply(listener, suf);
    }
}
