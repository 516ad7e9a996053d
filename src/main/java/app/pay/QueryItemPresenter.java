/*
 * Queries product items by id. query shows the loading view and runs a TaskExecutor with the id
 * list. On completion it hides the loading view and lets handleResponse pass either an error or
 * the parsed result to the view. cancel stops the request from the last query, if there is one.
 */
package app.pay;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.QueryItemRequestData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.pay.QueryItemContract;
import com.rn.sdk.util.Logger;

import java.util.List;

public class QueryItemPresenter {
    public QueryItemContract.View view;
    public TaskExecutor executor;
    public Context context;

    public QueryItemPresenter(Context context, QueryItemContract.View view) {
        this.context = context;
        this.view = view;
    }

    public void cancel() {
        Logger.d("QueryItemPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    public void query(List<String> idList) {
        Logger.d("QueryItemPresent query() called");
        view.showLoadingView();
        // Each call replaces executor, so cancel only reaches the newest request.
        executor = new TaskExecutor(new QueryItemRequestData(context, idList));
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    /**
     * A null response becomes a local error with code -404, and a failed response forwards its
     * error. Otherwise the parsed data goes through ResponseChecker, and only a null check result
     * reaches onQueryItemSuccess.
     */
    public final void handleResponse(NetworkResponse response) {
        if (response == null) {
            Error error = new Error(-404, "网络异常,请稍后重试");
            view.showError(error);
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }

        QueryItemResponseData data = new QueryItemResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
        } else {
            view.onQueryItemSuccess(data);
        }
    }
}
