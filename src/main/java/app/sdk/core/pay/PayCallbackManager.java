package app.sdk.core.pay;

import app.endpoints.api.PayApi;

import com.rn.sdk.model.BaseActivity;
import com.rn.sdk.model.PayActivity;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;

/**
 * Hands the WeChat pay answer (from RNSDKWXPayEntryActivity) to the PayApi.PayResultCallback that
 * PayApi registered, and closes the PayActivity that was waiting for it.
 */
public class PayCallbackManager {

    private static volatile PayCallbackManager instance;

    public volatile PayApi.PayResultCallback resultCallback;

    public static PayCallbackManager getInstance() {
        if (instance == null) {
            synchronized (PayCallbackManager.class) {
                if (instance == null) {
                    instance = new PayCallbackManager();
                }
            }
        }
        return instance;
    }

    public void setResultCallback(PayApi.PayResultCallback callback) {
        this.resultCallback = callback;
    }

    public void onSuccess() {
        Logger.d("PayCallbackManager.onSuccess() called");
        finishPayActivity();
        if (resultCallback != null) {
            resultCallback.onSuccess();
        }
    }

    public void onFail(String message) {
        Logger.e("PayCallbackManager.onFail(...) called, msg = " + message);
        finishPayActivity();
        if (resultCallback != null) {
            resultCallback.onError(message);
        }
    }

    public void onCancel() {
        Logger.e("PayCallbackManager.onCancel() called");
        finishPayActivity();
        if (resultCallback != null) {
            resultCallback.onCancel();
        }
    }

    /**
     * PayActivity has no screen of its own and waits for this answer; finish() (not
     * finishWithCode) so its own callback does not report a second result.
     */
    private void finishPayActivity() {
        for (BaseActivity activity : new ArrayList<>(BaseActivity.activities)) {
            if (activity instanceof PayActivity) {
                activity.finish();
            }
        }
    }
}
