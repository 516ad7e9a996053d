package com.rn.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.GuestLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.events.DeviceActivator;
import app.events.EventUploader;
import app.sdk.socket.SocketManager;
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

    @After
    public void stopServer() {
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
