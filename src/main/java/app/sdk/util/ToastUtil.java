/*
 * Shows user-facing toasts: plain centered text toasts, and icon-plus-text toasts built from a
 * layout that ResourceIds looks up by name and placed near the top of the screen. Login-success
 * toasts pick their icon and wording from the user's link state. showError sends four numeric
 * codes to a shared network hint and every other code to a string resource named after the code.
 */
package app.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rn.sdk.entity.User;
import com.rn.sdk.util.Logger;

public class ToastUtil {
    /**
     * Public and mutable; every network-class code in showError shows this text.
     */
    public static String networkErrorHint = "网络异常,请稍后重试";

    public static View buildToastView(Context context, int iconDrawableId, String text) {
        // The layout and both view ids are resolved by name at runtime, so they must exist under
        // these names or the inflate and setter calls fail.
        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "rn_toast"), null);
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.getViewId(context, "rn_toast_icon"));
        TextView textView = (TextView) view.findViewById(ResourceIds.getViewId(context, "rn_toast_content"));
        imageView.setImageResource(iconDrawableId);
        textView.setText(text);
        return view;
    }

    public static void showIconToast(Context context, int iconDrawableId, String text) {
        View view = buildToastView(context, iconDrawableId, text);
        Toast toast = new Toast(context);
        // Pins the toast at the top, horizontally centered, 12 dp down.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dpToPx(context, 12));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void showLoginSuccessToast(Context context, User user) {
        String username = user.getName();
        int resId = ResourceIds.getDrawableId(context, "rn_toast_guest_login");
        String resStr = context.getString(ResourceIds.getStringId(context, "rn_login_success_hint1")) + username + context.getString(ResourceIds.getStringId(context, "rn_login_success_hint2"));

        // WX wins over QQ when both are linked; either one swaps in its own icon and drops the
        // leading hint1 text.
        if (user.isLinkedToWX()) {
            resId = ResourceIds.getDrawableId(context, "rn_wx_login_icon_s");
            resStr = username + context.getString(ResourceIds.getStringId(context, "rn_login_success_hint2"));
        } else if (user.isLinkedToQQ()) {
            resId = ResourceIds.getDrawableId(context, "rn_qq_login_icon_s");
            resStr = username + context.getString(ResourceIds.getStringId(context, "rn_login_success_hint2"));
        }

        showIconToast(context, resId, resStr);
    }

    public static void showPhoneLoginToast(Context context, String userName) {
        int iconId = ResourceIds.getDrawableId(context, "rn_toast_phone_login");
        String hintStr = userName + context.getString(ResourceIds.getStringId(context, "rn_login_success_hint2"));
        showIconToast(context, iconId, hintStr);
    }


    public static void showErrorMessage(Context context, com.rn.sdk.entity.Error error) {
        // Shows the error's message as it is, without showError's code mapping; an empty message
        // shows nothing.
        showToast(context, error.getMsg());
    }

    public static void showError(Context context, com.rn.sdk.entity.Error error) {
        int code = error.getCode();
        // These four codes show the shared network hint instead of a per-code message.
        if (7000 == code
                || 7001 == code
                || 7002 == code
                || -404 == code
                ) {
            Logger.e("NETWORK_GENERAL_ERROR_HINT = " + networkErrorHint);
            showToast(context, networkErrorHint);
            return;
        }

        // e.g. code 1003 looks up a string named rn_err_1003; a result of 0 is taken as no such
        // string, and the error's toString text is shown instead.
        int resId = ResourceIds.getStringId(context, "rn_err_" + code);
        if (0 == resId) {
            showToast(context, error.toString());
        } else {
            showToastRes(context, resId);
        }
    }

    public static void showToastRes(final Context context, int resId) {
        String message = context.getResources().getString(resId);
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        // Null or empty text is dropped before any toast is created.
        if (TextUtils.isEmpty(message)) return;

        try {
            // Long duration here, unlike the short icon toasts.
            Toast toast = Toast.makeText(
                    context, message, Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);

            // Centres the text inside the platform's default toast view. From target SDK 30 a text
            // toast has no view, and the lookup can find none, hence the null checks. Any
            // exception drops the toast silently.
            int messageTextViewId = Resources.getSystem().getIdentifier("message", "id", "android");
            TextView messageTextView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(messageTextViewId);
            if (messageTextView != null) messageTextView.setGravity(Gravity.CENTER);
            toast.show();
        } catch (Exception ignore) {
        }
    }

}
