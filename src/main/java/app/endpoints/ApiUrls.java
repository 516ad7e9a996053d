/*
 * Builds the endpoint URLs the SDK calls, each by appending a fixed path to one of three bases.
 * Account, role, tracking and update paths go on the host from getHostUrl, and payment paths go on
 * the pay domain from getPayDomainUrl. Both read an override from shared preferences on every
 * call, so a changed preference applies to the next URL built. Adhoc URLs use a fixed base with no
 * override.
 */
package app.endpoints;

import app.sdk.util.SharedPrefsUtil;

import android.content.Context;

import com.rn.sdk.util.Logger;

public class ApiUrls {

    private static final String ONLINE_DOMAIN = "https://api.platform.example/sdk";
    private static final String ONLINE_DOMAIN_PAY = "https://pay.platform.example/payment";
    /**
     * Ends with a slash, unlike the other two bases, because getAdhocUrl appends the servlet name
     * directly.
     */
    private static final String ADHOC_DOMAIN = "https://adhocapi.platform.example/";
    public static String getActivateUrl(final Context context) {
        return getHostUrl(context) + "/user/activate";
    }

    public static String getBindUrl(final Context context) {
        return getHostUrl(context) + "/user/bind";
    }

    public static String getChangePhoneUrl(final Context context) {
        return getHostUrl(context) + "/user/changePhone";
    }

    public static String getChangePhoneVerifyUrl(final Context context) {
        return getHostUrl(context) + "/user/changePhoneVerify";
    }

    public static String getCheckPhoneExistsUrl(final Context context){
        return getHostUrl(context) + "/user/checkPhoneExists";
    }

    public static String getOrderUrl(Context context){
        return getHostUrl(context) + "/user/getOrder";
    }

    public static String getUserPayNewUrl(Context context){
        return getHostUrl(context) + "/user/getUserPayNew";
    }

    public static String getPrivacyAgreementsVersionUrl(Context context){
        return getHostUrl(context) + "/user/getPrivacyAgreementsVersion";
    }

    public static String getRoleListUrl(Context context){
        return getHostUrl(context) + "/role/rolelist";
    }

    public static String getUserVerifyNewUrl(Context context){
        return getHostUrl(context) + "/user/getUserVerifyNew";
    }

    public static String getVerifyNewUrl(Context context){
        return getHostUrl(context) + "/user/verifyNew";
    }

    public static String getLoginUrl(final Context context) {
        return getHostUrl(context) + "/user/login";
    }

    public static String getSdkResponseUrl(final Context context) {
        return getPayDomainUrl(context) + "/sdkResponse";
    }

    public static String getOpenBindUrl(final Context context) {
        return getHostUrl(context) + "/user/openBind";
    }

    public static String getSdkOrderUrl(final Context context) {
        return getPayDomainUrl(context) + "/sdkOrderNew";
    }

    public static String getProductListUrl(final Context context) {
        return getPayDomainUrl(context) + "/productList";
    }

    public static String getSdkQueryUrl(final Context context) { return getPayDomainUrl(context) + "/sdkQuery"; }

    public static String getMobileRegisterUrl(final Context context) {
        return getHostUrl(context) + "/user/mobileRegister";
    }

    public static String getRoleReportUrl(Context context){
        return getHostUrl(context) + "/role/report";
    }

    public static String getSendUrl(Context context){
        return getHostUrl(context) + "/user/send";
    }

    public static String getSetPswUrl(Context context){
        return getHostUrl(context) + "/user/setpsw";
    }

    public static String getTrackUrl(Context context){
        // The trailing slash is part of the path, so the default result ends in
        // "/sdk/track/index/"; EventUploader posts events to this URL.
        return getHostUrl(context) + "/track/index/";
    }

    public static String getLastUpdatePackUrl(Context context){
        return getHostUrl(context) + "/?ct=app&ac=getLastUpdatePack";
    }

    // a host url stored in the preferences overrides the default one
    public static String getHostUrl(Context context) {
        // The stored value is used verbatim, so it must include the scheme and end without a slash
        // for the appended paths to join as intended.
        String hostUrl = SharedPrefsUtil.getString(context, "sdkhosturl");
        // A null or empty preference falls through to the default; any non-empty value wins and is
        // logged at error level each time a URL is built.
        if (hostUrl != null && !"".equalsIgnoreCase(hostUrl) && hostUrl.length() > 0) {
            Logger.e("using the host url => " + hostUrl);
        } else {
            hostUrl = ONLINE_DOMAIN;
        }

        return hostUrl;
    }

    public static String getPayDomainUrl(Context context) {
        String payDomain = SharedPrefsUtil.getString(context, "sdkpaydomain");
        if (payDomain != null && !"".equalsIgnoreCase(payDomain) && payDomain.length() > 0){
            Logger.e("using the pay domain => " + payDomain);
        }else {
            payDomain = ONLINE_DOMAIN_PAY;
        }
        return payDomain;
    }

    public static String getAdhocUrl(Context context, String servletName) {
        return ADHOC_DOMAIN + servletName;
    }

}
