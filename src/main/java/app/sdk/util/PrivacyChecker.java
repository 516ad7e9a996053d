/*
 * Decides at SDK start whether the privacy dialog must be shown, by fetching the server's privacy
 * version and comparing it with the one kept in shared preferences. queryPrivacyVersion starts
 * fetchPrivacyVersion, whose network callback parses the version and passes it to
 * showPrivacyIfChanged. Each path either shows RNSdkInitDialog with the caller's callback or
 * completes that callback itself with code 0. Every path that shows the dialog also removes the
 * current login user.
 */
package app.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import app.network.NetworkRequestTask;

import com.rn.sdk.RNCallback;
import com.rn.sdk.dialog.RNSdkInitDialog;
import com.rn.sdk.entity.request.GetPrivacyVersionRequestData;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.rn.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyChecker {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static PrivacyChecker instance;

    public PrivacyChecker() {

    }

    public void queryPrivacyVersion(final Activity activity, final RNCallback rnCallback) {
        fetchPrivacyVersion(activity, rnCallback);
    }

    public static PrivacyChecker getInstance() {
        if (instance == null) {
            synchronized (PrivacyChecker.class) {
                if (instance == null) {
                    instance = new PrivacyChecker();
                }
            }
        }
        return instance;
    }

    public final void fetchPrivacyVersion(final Activity activity, final RNCallback rnCallback) {
        Logger.d("RNSDK.queryPrivacyVersion() called");
        NetworkRequestTask networkRequestTask = new NetworkRequestTask(new GetPrivacyVersionRequestData(activity.getApplication()), 2000);
        networkRequestTask.executeWithCallback(new RNCallback() {
            @Override
            public void onCompleted(int resultCode, String resultMsg, Object resultData) {
                // Only result code 0 with non-null data goes on to the version check. A failed
                // request, null data or unparsable JSON falls through and reports "init success"
                // with code 0, so a failed query shows no dialog.
                if (resultCode == 0 && resultData != null) {
                    GeneralResponseData data = (GeneralResponseData)resultData;
                    Logger.e("queryPrivacyVersion called data:" + resultData.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(data.getDataJsonStr());
                        // optString gives "" when the field is absent, and that "" is then
                        // compared like any other version.
                        String version = jsonObject.optString("version");
                        showPrivacyIfChanged(activity, version, rnCallback);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.e("RNSDK.queryPrivacyVersion() error=>");
                if (rnCallback != null) {
                    rnCallback.onCompleted(0, "init success", null);
                }
            }
        });
    }

    /**
     * The stored and server versions select one of three cases. If none is stored, the server
     * version is saved and the dialog is shown. If the versions are equal, the dialog is shown
     * only while the first-enter flag is set; otherwise the callback is completed. If they differ
     * (stored "1", server "2"), "2" is saved, the policy agreement is cleared, the first-enter
     * flag is set again and the dialog is shown.
     */
    public final void showPrivacyIfChanged(final Activity activity, final String version, final RNCallback rnCallback) {
        String localVersion = SharedPrefsUtil.getString(activity.getApplication(), "RN_PRIVACY_VERSION_CODE");
        Logger.d("RNSDK.queryPrivacyVersion() localVersion=>:" + localVersion);
        Logger.d("RNSDK.queryPrivacyVersion() version=>:" + version);
        // An empty server version is saved as empty here, so the next start takes this branch
        // again.
        if (TextUtils.isEmpty(localVersion)) {
            SharedPrefsUtil.putString(activity.getApplication(), "RN_PRIVACY_VERSION_CODE", version);
            CurrentLoginUserUtil.removeUser(activity.getApplication());
            RNSdkInitDialog rnSdkInitDialog = new RNSdkInitDialog(activity, "op_enter", rnCallback);
            rnSdkInitDialog.show();
        } else if (localVersion.equals(version)) {
            if (SharedPrefsUtil.isFirstEnterApp(activity.getApplicationContext())) {
                CurrentLoginUserUtil.removeUser(activity.getApplication());
                RNSdkInitDialog rnSdkInitDialog = new RNSdkInitDialog(activity, "op_enter", rnCallback);
                rnSdkInitDialog.show();
            } else {
                if (rnCallback != null) {
                    rnCallback.onCompleted(0, "init success", null);
                }
            }
        } else {
            // Resetting RN_AGREE_WITH_POLICY and the first-enter flag before the dialog makes a
            // new version be handled like a first install.
            SharedPrefsUtil.putString(activity.getApplication(), "RN_PRIVACY_VERSION_CODE", version);
            SharedPrefsUtil.putBoolean(activity.getApplication(), "RN_AGREE_WITH_POLICY", false);
            SharedPrefsUtil.saveFirstEnterApp(activity.getApplicationContext(), true);
            CurrentLoginUserUtil.removeUser(activity.getApplication());
            RNSdkInitDialog rnSdkInitDialog = new RNSdkInitDialog(activity, "op_enter", rnCallback);
            rnSdkInitDialog.show();
        }
    }


}
