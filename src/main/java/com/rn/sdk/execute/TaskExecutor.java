/*
 * Passes one RequestData to HttpUtil.request on an AsyncTask background thread, then hands the
 * resulting NetworkResponse to an optional TaskCallback on the main thread. Build it with the
 * request, then call execute(TaskCallback), which stores the callback before the task starts.
 */
package com.rn.sdk.execute;

import app.sdk.util.HttpUtil;

import android.os.AsyncTask;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;

/**
 * 异步任务工具类
 */
public class TaskExecutor extends AsyncTask<Void, Void, NetworkResponse> {

    private RequestData requestData;
    /**
     * Set only by execute(TaskCallback). If the task is started through the inherited execute()
     * instead, this stays null and the response is dropped.
     */
    private TaskCallback callback;

    /**
     * 构造函数
     *
     * @param requestData 请求数据
     */
    public TaskExecutor(RequestData requestData) {
        this.requestData = requestData;
    }

    /**
     * 执行异步任务
     *
     * @param callback 回调
     */
    public void execute(TaskCallback callback) {
        this.callback = callback;
        // The callback must be stored before this call, because onPostExecute reads it. An
        // AsyncTask instance runs only once, so a second execute on the same object throws
        // IllegalStateException.
        this.execute();
    }

    @Override
    public NetworkResponse doInBackground(Void... voids) {
        return HttpUtil.request(requestData);
    }

    @Override
    public void onPostExecute(NetworkResponse response) {
        // Runs on the main thread with whatever doInBackground returned.
        if (null != callback) {
            callback.onCompleted(response);
        }
    }

    /**
     * 网络请求结果回调
     */
    public interface TaskCallback {
        /**
         * 网络请求完成
         * @param networkResponse 请求结果
         */
        void onCompleted(NetworkResponse networkResponse);
    }

}
