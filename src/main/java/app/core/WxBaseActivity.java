package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvivel.android.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Base of the WeChat SDK's answer activities (wxapi.WXPayEntryActivity, started by the WeChat app after a payment):
 * hands the intent to the SDK (real com.tencent.mm.opensdk), keeps the pay answer's code and closes. The code is only
 * the client's side of the story: a purchase stays unpaid until the backend says otherwise, so nothing here marks a
 * plan paid. With no WeChat app on the device no answer comes and the purchase stays unpaid.
 */
public class WxBaseActivity extends Activity implements IWXAPIEventHandler {
    /** The errCode of the last pay answer WeChat sent, null while none came. */
    public static volatile Integer lastPayCode;

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            lastPayCode = resp.errCode;
        }
        finish();
    }
}
