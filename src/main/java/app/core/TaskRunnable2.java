package app.core;

import android.content.Intent;
import android.net.Uri;

// UI-thread step after a link request: kind 1 shows a failed session start, kind 2 opens the link it got back.
public final class TaskRunnable2 implements Runnable {
    private final MainActivity main;
    private final Object owner;
    private final Object value;
    private final Object extra;
    private final int kind;

    public TaskRunnable2(MainActivity main, MainActivity.PendingRequest pending, Exception error, String hash, int kind) {
        this.main = main; this.owner = pending; this.value = error; this.extra = hash; this.kind = kind;
    }

    public TaskRunnable2(MainActivity main, ArtifactSpec spec, ConfigParser.Event event, ParamValidator.Label link, int kind) {
        this.main = main; this.owner = spec; this.value = event; this.extra = link; this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            if (owner == null || main.isActive((MainActivity.PendingRequest) owner)) {
                main.showFailure((Exception) value, "");
            }
            return;
        }
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((ParamValidator.Label) extra).value)));
    }
}
