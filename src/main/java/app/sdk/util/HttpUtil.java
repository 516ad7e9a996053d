/*
 * Sends form-encoded POST requests and wraps the outcome in NetworkResponse. request fixes a 30000
 * ms timeout, requestWithRetry fixes one attempt, requestIfPost rejects any method but POST, and
 * requestWithRetries loops over requestOnce. requestOnce takes the URL and body from RequestData
 * for postForm, which writes the body and hands the open connection to readResponse. Connection,
 * status and read failures come back as NetworkResponse values, while a null request or a non-POST
 * method gives null.
 */
package app.sdk.util;

import android.text.TextUtils;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    public HttpUtil() {
    }

    public static NetworkResponse request(RequestData requestData) {
        return requestWithRetry(requestData, 30000);
    }

    /**
     * Passes a fixed attempt count of 1, so requestWithRetries makes a single call.
     */
    public static NetworkResponse requestWithRetry(RequestData requestData, int timeout) {
        int retryCount = 1;
        return requestIfPost(requestData, retryCount, timeout);
    }

    /**
     * Stops at the first response whose isSuccess is true and otherwise returns the last response.
     * A retryCount of 0 or less makes no request and returns null.
     */
    public static NetworkResponse requestWithRetries(RequestData requestData, int retryCount, int timeout) {
        NetworkResponse networkResponse = null;

        for(int i = 0; i < retryCount; ++i) {
            networkResponse = requestOnce(requestData, timeout);
            if (networkResponse != null && networkResponse.isSuccess()) {
                break;
            }
        }

        return networkResponse;
    }

    public static NetworkResponse requestOnce(RequestData requestData, int timeout) {
        String url = requestData.getRequestUrl();
        String requestParams = requestData.getRequestParams();
        return postForm(url, requestParams, timeout);
    }

    /**
     * The method comparison ignores case, so "post" is accepted as well.
     */
    public static NetworkResponse requestIfPost(RequestData requestData, int retryCount, int timeout) {
        if (requestData == null) {
            return null;
        } else if ("POST".equalsIgnoreCase(requestData.getRequestMethod())) {
            return requestWithRetries(requestData, retryCount, timeout);
        } else {
            return null;
        }
    }

    /**
     * The timeout applies separately to connecting and to reading. postData is sent as UTF-8
     * bytes, and a null body throws inside the try and becomes an exception response. The response
     * has already been read before the finally block runs; that block closes both streams and
     * disconnects, even after a failure.
     */
    public static NetworkResponse postForm(String urlString, String postData, int timeout) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        DataOutputStream dos = null;
        NetworkResponse networkResponse = null;
        String defaultCharset = "UTF-8";

        try {
            Logger.d("request url => " + urlString);
            Logger.d("request requestParams => " + postData);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outputStream = urlConnection.getOutputStream();
            dos = new DataOutputStream(outputStream);
            dos.write(postData.getBytes(defaultCharset));
            dos.flush();
            networkResponse = readResponse(urlConnection);
        } catch (Exception e) {
            networkResponse = NetworkResponse.initException(e.getMessage());
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(outputStream);
            FileUtil.closeQuietly(dos);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return networkResponse;
    }

    /**
     * Only status 200 counts as success. Any other code, including other 2xx codes, is reported by
     * its number, and the body is not read. getResponseCode also throws when the server cannot be
     * reached, and that case lands in the exception response.
     */
    public static NetworkResponse readResponse(HttpURLConnection httpURLConnection) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        NetworkResponse response = null;

        try {
            int responseCode = httpURLConnection.getResponseCode();
            Logger.d("response code => " + responseCode);
            if (responseCode != 200) {
                response = NetworkResponse.initHttpResponseCodeError(responseCode);
            } else {
                is = httpURLConnection.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];

                int count;
                // read returns -1 at the end of the stream, which ends the loop. The bytes collect
                // in memory and are decoded as UTF-8 once.
                while((count = is.read(tmp)) > 0) {
                    bos.write(tmp, 0, count);
                }

                String rawResponse = new String(bos.toByteArray(), "utf-8");
                Logger.d("server raw response => " + rawResponse);
                // A 200 status with an empty body is reported as a null response, not as a
                // success.
                if (TextUtils.isEmpty(rawResponse)) {
                    response = NetworkResponse.initNullResponse();
                } else {
                    response = NetworkResponse.initSuccessResponse(rawResponse);
                }
            }
        } catch (Exception e) {
            response = NetworkResponse.initException(e.getMessage());
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(bos);
            FileUtil.closeQuietly(is);
        }

        return response;
    }
}
