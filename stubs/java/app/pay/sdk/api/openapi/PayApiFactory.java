// Stand-in for the pay SDK's PayApiFactory: only the members this SDK calls.
package app.pay.sdk.api.openapi;

import android.content.Context;

public final class PayApiFactory {

    private PayApiFactory() {
    }

    public static PayApi createApi(Context context, String appId) {
        return new PayApi();
    }
}
