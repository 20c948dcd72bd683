package app.core;

import android.app.Activity;

import com.renvivel.android.R;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Background step of MiniAppLauncher.launchAction (kind 0): asks the WeChat app, through the WeChat SDK (real
 * com.tencent.mm.opensdk), to open the mini program named by the action; when WeChat refuses the request the
 * caller's callback hears it on the UI thread.
 */
public final class LaunchTask implements Runnable {
    public final MiniAppLauncher launcher;
    public final Activity host;
    public final String action;
    public final ActivityLauncher.Callback handler;
    public final int kind;

    public LaunchTask(MiniAppLauncher launcher, Activity host, String action, ActivityLauncher.Callback handler, int kind) {
        this.launcher = launcher;
        this.host = host;
        this.action = action;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        IWXAPI api = WXAPIFactory.createWXAPI(launcher.appContext,
                launcher.appContext.getString(R.string.wechat_app_id), true);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = action;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        if (!api.sendReq(req)) {
            host.runOnUiThread(new BackgroundTask6(host, 0, handler));
        }
    }
}
