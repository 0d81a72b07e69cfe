/*
 * Receives the WeChat SDK callback for a payment. onCreate and onNewIntent hand their intent to
 * IWXAPI.handleIntent, which calls onResp. A pay response has its error code posted as a
 * WXPAY_RESULT message to the static handlers of BaseWebActivity and BaseWebFragment, and the
 * activity then closes.
 */
package com.fendavo.sharecom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fendavo.sharecom.view.BaseWebActivity;
import com.fendavo.sharecom.view.BaseWebFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后由微信打开，把结果码(0 成功，-1 失败，-2 取消)交给网页壳
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendResult(BaseWebActivity.mHandler, resp.errCode);
            sendResult(BaseWebFragment.mHandler, resp.errCode);
        }
        finish();
    }

    /**
     * A null handler is skipped, so the result reaches only the handlers that are set at that
     * moment.
     */
    private void sendResult(Handler handler, int errCode) {
        if (handler != null) {
            handler.obtainMessage(BaseWebActivity.WXPAY_RESULT, errCode).sendToTarget();
        }
    }
}
