// Stand-in for the pay SDK's event handler: only the members this SDK calls.
package app.pay.sdk.api.openapi;

import app.pay.sdk.api.model.PayRequest;
import app.pay.sdk.api.model.PayResponse;

public interface PayEventHandler {
    void onReq(PayRequest req);

    void onResp(PayResponse resp);
}
