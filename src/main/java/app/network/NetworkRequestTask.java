/*
 * Runs one request with retries on a new thread and delivers the outcome to a callback on the
 * thread that called executeWithCallback. runRequest turns the network result into a
 * GeneralResponseData, and dispatchResult routes it by its code. The post methods then hand it to
 * the callback through the Handler created at the start.
 */
package app.network;

import app.sdk.util.HttpUtil;

import android.os.Handler;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.rn.sdk.util.Logger;

public class NetworkRequestTask {

    public volatile RequestData request;
    /**
     * Passed to HttpUtil.requestWithRetry; the one-argument constructor uses 30000 ms.
     */
    public volatile int timeoutMillis;
    public volatile RNCallback callback;
    public volatile Handler handler = null;

    public NetworkRequestTask(RequestData request) {
        this.request = request;
        this.timeoutMillis = 30000;
    }

    public NetworkRequestTask(RequestData request, int timeout) {
        this.request = request;
        this.timeoutMillis = timeout;
    }

    /**
     * Created with each task, so every executeWithCallback call on the same task starts a thread
     * running this same runnable.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dispatchResult(runRequest());
        }
    };

    public GeneralResponseData runRequest() {
        GeneralResponseData finalResponseData;
        NetworkResponse response = HttpUtil.requestWithRetry(this.request, this.timeoutMillis);

        // No response at all maps to code -404 and a fixed message; a response that failed or has
        // an empty body maps to -505 below.
        if (response == null) {
            finalResponseData = new GeneralResponseData(-404, "网络异常,请稍后重试");
            return finalResponseData;
        }

        if (response.isSuccess() && !TextUtils.isEmpty(response.getResponse())) {
            // The body is parsed by GeneralResponseData, whose code decides between success and
            // error in dispatchResult.
            finalResponseData = new GeneralResponseData(response.getResponse());
        } else {
            finalResponseData = new GeneralResponseData(-505, "服务器错误");
        }

        return finalResponseData;
    }

    // the handler binds to the calling thread's looper, so results are delivered there
    public void executeWithCallback(RNCallback callback) {
        Logger.d("NetworkRequestTaskExecutor.executeWithCallback called");
        if (callback == null) {
            Logger.e("callback cannot be set null");
            return;
        }
        this.callback = callback;
        try {
            Logger.d("handler is created in the thread = " + Thread.currentThread().getId());
            // new Handler() throws on a thread that has no Looper; the method then returns without
            // starting the request, and the callback is never called.
            this.handler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("failed to create the handle, err => " + e.getLocalizedMessage());
            Logger.e("the handle must be created in the main(ui) thread");
            this.handler = null;
        }
        if (this.handler == null) return;
        new Thread(this.runnable).start();
    }


    public final void dispatchResult(final GeneralResponseData finalResponseData) {
        // Any nonzero code, including the -404 and -505 set in runRequest, goes to postError with
        // the response's msg.
        if (finalResponseData.code == 0) {
            postSuccess(finalResponseData);
        } else {
            postError(finalResponseData.code, finalResponseData.msg);
        }
    }

    public final void postError(final int code, final String message) {
        if (handler != null) handler.post(() -> {
            if (callback != null) {
                callback.onCompleted(code, message, null);
            }
        });
    }

    public final void postSuccess(final GeneralResponseData finalResponseData) {
        // On success the callback gets code 0, the message "success" and the whole
        // GeneralResponseData as its result.
        if (handler != null) handler.post(() -> {
            if (callback != null) {
                callback.onCompleted(0, "success", finalResponseData);
            }
        });
    }

}
