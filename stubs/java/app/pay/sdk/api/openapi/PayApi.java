// Stand-in for the pay SDK's PayApi: only the members this SDK calls. It reads back the pay
// answer that the WeChat stand-in put in the intent (always unpaid there).
package app.pay.sdk.api.openapi;

import android.content.Intent;

import app.pay.sdk.api.model.PayResponse;
import app.wechat.sdk.base.ResultExtras;

public class PayApi {

    PayApi() {
    }

    /** Hands the intent's answer to the handler; false when the intent carries none. */
    public boolean handleIntent(Intent intent, PayEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(ResultExtras.TYPE)) {
            return false;
        }
        PayResponse resp = new PayResponse(intent.getIntExtra(ResultExtras.TYPE, 0));
        resp.errCode = intent.getIntExtra(ResultExtras.ERR_CODE, -1);
        resp.errStr = intent.getStringExtra(ResultExtras.ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
