package app.core;

import android.content.DialogInterface;

/** Positive button of the snapshot list (DialogTask mode 0) when a profile is chosen: starts the snapshot action for it. */
public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final SessionMatcher matcher;
    public final int kind;
    public final String profile;

    public DialogClickHandler2(SessionMatcher matcher, int kind, String profile) {
        this.matcher = matcher;
        this.kind = kind;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (matcher.isSessionValid()) {
            MainActivity.startForegroundAction(matcher.session, matcher.account,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), profile, null);
        }
    }
}
