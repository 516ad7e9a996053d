/*
 * Asks the server for an update through TaskExecutor. The callback gets either an error code and
 * message with a null result, or code 0, an empty message and the update URL.
 */
package app.events;

import android.content.Context;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.UpdateRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.UpdateResponseData;
import com.rn.sdk.execute.TaskExecutor;

public class UpdateChecker {

    public void checkUpdate(Context context, RNCallback rnCallback) {
        final TaskExecutor taskExecutor = new TaskExecutor(new UpdateRequestData(context));
        taskExecutor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                // Transport failures and server errors found by ResponseChecker both pass their
                // own code and message, so the caller tells them apart only by the code.
                if (!networkResponse.isSuccess()) {
                    com.rn.sdk.entity.Error error = networkResponse.getError();
                    rnCallback.onCompleted(error.getCode(), error.getMsg(), null);
                } else {
                    UpdateResponseData data = new UpdateResponseData(networkResponse.getResponse());
                    com.rn.sdk.entity.Error error = ResponseChecker.check(data);
                    if (error != null) {
                        rnCallback.onCompleted(error.getCode(), error.getMsg(), null);
                        return;
                    }

                    String updateUrl = data.getUrl();

                    rnCallback.onCompleted(0, "", updateUrl);
                }
            }
        });
    }

}
