package com.lansavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lansavio.QuanApplication;
import com.lansavio.util.EventBusUtil;
import com.lansavio.util.Message;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers the app here (the manifest names it <app package>.wxapi.WXEntryActivity): a
 * share that went through is posted to the share sheet as SHARE_SUC.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final int SHARE_SUC = 801;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuanApplication.api.handleIntent(getIntent(), this);
        // This screen has no view of its own, so it closes as soon as the answer is handed over.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the answer now being handled.
        setIntent(intent);
        QuanApplication.api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or failed shares post nothing.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusUtil.post(new Message(SHARE_SUC));
        }
    }
}
