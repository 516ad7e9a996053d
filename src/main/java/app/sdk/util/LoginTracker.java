/*
 * Reports login events to AdAPI, shows a notice to users who are only guests, and keeps the last
 * phone-login user as JSON in shared preferences. trackLogin is the event path. The three
 * phone-login methods share one preference key: save writes the user, clear writes an empty
 * string, and load turns that empty string back into null.
 */
package app.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.dialog.GuestFlagDialog;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTracker {
    public LoginTracker() {
    }

    /**
     * A new user first gets a register event whose register_method depends on loginType and on
     * linked accounts. A login event carrying the uid is then sent. A JSONException only drops the
     * property that failed, and the event is still sent.
     */
    public static void trackLogin(Context context, String loginType, User user, LoginResponseData loginResponseData) {
        if (loginResponseData.isNewUser()) {
            JSONObject properties = new JSONObject();

            try {
                if ("guest".equals(loginType)) {
                    // QQ is checked before WX, so a guest linked to both reports "qq". A loginType
                    // other than guest or phone sends the register event with empty properties.
                    if (user.isLinkedToQQ()) {
                        properties.put("register_method", "qq");
                    } else if (user.isLinkedToWX()) {
                        properties.put("register_method", "wx");
                    } else {
                        properties.put("register_method", "guest");
                    }
                } else if ("phone".equals(loginType)) {
                    properties.put("register_method", "mobile");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdAPI.trackRegister(context, properties);
        }

        JSONObject properties = new JSONObject();

        try {
            properties.put("user_id", loginResponseData.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdAPI.trackLogin(context, properties);
    }

    /**
     * Users who are not pure guests see nothing. Both buttons only dismiss the dialog, so it has
     * no other effect.
     */
    public static void showGuestFlagDialog(Activity activity, User user) {
        if (user.isPureGuest()) {
            final GuestFlagDialog dialog = new GuestFlagDialog(activity);
            dialog.setOnDialogClickListener(new GuestFlagDialog.OnDialogClickListener() {
                public void onLeftClick() {
                    dialog.dismiss();
                }

                public void onRightClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Returns null when nothing was saved or after clearPhoneLoginUser. Any other stored value is
     * parsed by the User constructor.
     */
    public static User loadPhoneLoginUser(Activity activity) {
        String phoneLoginUserStr = SharedPrefsUtil.getString(activity.getApplication(), "phone_login_user");
        return !TextUtils.isEmpty(phoneLoginUserStr) ? new User(phoneLoginUserStr) : null;
    }

    public static void savePhoneLoginUser(Activity activity, User user) {
        SharedPrefsUtil.putString(activity.getApplication(), "phone_login_user", user.toJSONStr());
    }

    public static void clearPhoneLoginUser(Activity activity) {
        SharedPrefsUtil.putString(activity.getApplication(), "phone_login_user", "");
    }
}
