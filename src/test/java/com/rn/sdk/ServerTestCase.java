package com.rn.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.GuestLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RNSDKWXEntryActivity;
import com.rn.sdk.payapi.RNSDKWXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import app.events.DeviceActivator;
import app.events.EventUploader;
import app.sdk.socket.SocketManager;
import app.sdk.util.ClickThrottle;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.HttpUtil;
import app.sdk.util.PrivacyChecker;
import standin.server.GameServer;

/** Starts the server stand-in, points the SDK at it, and forgets the SDK's singletons of the last test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected Application app;
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EventUploader.instance = null;
        DeviceActivator.instance = null;
        SocketManager.instance = null;
        PrivacyChecker.instance = null;
        java.lang.reflect.Field aa = com.rn.sdk.util.RNAntiAddictionUtil.class.getDeclaredField("instance");
        aa.setAccessible(true);
        aa.set(null, null);
        server = GameServer.start();
        server.pointSdkAt(app);
    }

    private boolean uploadsHeld;

    /**
     * Stops the server in the middle of a test. The event retry loop waits with SystemClock.sleep,
     * which under Robolectric moves the shared clock at once, so against a stopped server it would
     * spin and run every timer ahead; it is marked busy first so that no loop starts.
     */
    protected void serverDown() {
        EventUploader.getInstance(app).uploading = true;
        uploadsHeld = true;
        server.stop();
    }

    @After
    public void stopServer() throws Exception {
        if (SocketManager.instance != null) {
            SocketManager.instance.reconnectEnabled = false;
            SocketManager.instance.close();
        }
        EventUploader uploader = EventUploader.instance;
        if (uploader != null && !uploadsHeld) {
            // events still in flight finish against this server, not a stopped one (see serverDown)
            uploader.executor.submit(() -> { }).get();
            until(() -> !uploader.uploading);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Logs a guest in with the SDK's own request and saves it as the current user. */
    protected User loginGuest() {
        LoginResponseData data = new LoginResponseData(HttpUtil.request(new GuestLoginRequestData(app)).getResponse());
        User user = new User(data);
        CurrentLoginUserUtil.saveUser(app, user);
        return user;
    }

    /** The view with this id name, once a dialog shows it (pages may follow a server answer). */
    private View shown(String idName) throws Exception {
        View[] view = new View[1];
        until(() -> (view[0] = find(idName)) != null);
        return view[0];
    }

    /** The view with this id name in the newest showing dialog that has it, or null. */
    protected View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    protected void click(String idName) throws Exception {
        View view = shown(idName);
        ClickThrottle.lastClickTime = 0; // a player takes more than the throttle's second between taps
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a plain EditText, or into the EditText inside a widget (IconEditText, CodeEditText). */
    protected void type(String idName, String text) throws Exception {
        View view = shown(idName);
        if (!(view instanceof EditText)) {
            for (String inner : new String[]{"rn_icon_edittext_et", "rn_code_edittext_et"}) {
                View et = view.findViewById(app.getResources().getIdentifier(inner, "id", app.getPackageName()));
                if (et != null) {
                    view = et;
                }
            }
        }
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Starts, as Android would, the next activity the code asked for; null if none. */
    protected Activity startNextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
            if (name == null) {
                name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the WeChat app, which is not installed here: opens the SDK's WeChat entry activity
     * and hands it WeChat's answer (errCode 0 or -2), a login code for a login, a pay result else.
     */
    protected Activity weChatAnswers(boolean login, int errCode) {
        BaseResp resp;
        if (login) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = "wx-code-" + System.nanoTime();
            resp = auth;
        } else {
            resp = new PayResp();
        }
        resp.errCode = errCode;
        Class<? extends Activity> entry = login ? RNSDKWXEntryActivity.class : RNSDKWXPayEntryActivity.class;
        Activity activity = Robolectric.buildActivity(entry, new Intent()).setup().get();
        ((IWXAPIEventHandler) activity).onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the game's callback got. */
    protected static class Result implements RNCallback {
        volatile Integer code;
        volatile String message;
        volatile Object data;

        @Override
        public void onCompleted(int code, String message, Object data) {
            this.message = message;
            this.data = data;
            this.code = code;
        }

        boolean done() {
            return code != null;
        }
    }
}
