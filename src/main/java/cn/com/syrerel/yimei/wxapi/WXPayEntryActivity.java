/*
 * Passes the intent that WeChat opens it with to the shared WXService handler, whose onResp calls
 * any registered pay listener, and then closes at once so that no screen of its own stays visible.
 */
package cn.com.syrerel.yimei.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where WeChat returns after a payment: its answer goes to WXService, then this screen closes.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WXService singleton must be passed here, since that is the instance whose listener
        // the paying screen set.
        WXService.getWXAPI(this).handleIntent(getIntent(), WXService.getWXInstance());
        finish();
    }
}
