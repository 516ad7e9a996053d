// Stand-in for the attribution SDK's (AppLog) GameReportHelper: only the members the SDK calls;
// each call is recorded in AppLog.received.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("onEventRegister", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.record("onEventLogin", method, isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("onEventPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency,
                isSuccess, currencyAmount);
    }
}
