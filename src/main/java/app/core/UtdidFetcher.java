package app.core;

import android.content.Context;

import java.util.concurrent.Callable;

public final class UtdidFetcher implements Callable<String> {

    public final Context context;
    public final ReportContext reporter;

    public UtdidFetcher(Context context, ReportContext reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public String call() throws Exception {
        String utdid = "";
        try {
            UtdidStore tmb;
            // Load the device info once and cache it.
            synchronized (UtdidStore.class) {
                tmb = UtdidStore.cached;
                if (tmb == null) {
                    if (context != null) {
                        tmb = UtdidStore.load(context);
                        UtdidStore.cached = tmb;
                    } else {
                        tmb = null;
                    }
                }
            }
            if (tmb != null && !android.text.TextUtils.isEmpty(tmb.utdid))
                utdid = tmb.utdid;
            else
                utdid = "ffffffffffffffffffffffff";
        } catch (Throwable t) {
            EventLog.log(reporter, "third", "GetUtdidEx", t.getClass().getName());
            utdid = "";
        }
        return utdid;
    }
}
