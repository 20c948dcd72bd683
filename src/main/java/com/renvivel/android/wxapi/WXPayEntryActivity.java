package com.renvivel.android.wxapi;

import app.core.WxBaseActivity;

public final class WXPayEntryActivity extends WxBaseActivity {
}
