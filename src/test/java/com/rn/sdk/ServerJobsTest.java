/*
 * Calls the RNSDK entry points that talk to the server and checks both the game's callback and
 * what the test server recorded or answered. Each test passes a Result as the callback and waits
 * with until for its code, or polls the server's event list and the local EventDatabase for
 * tracked events. Tests that need a user log a guest in first. Failing cases either make the
 * server's track endpoint fail, stop the server with serverDown, or point the SDK's host
 * preference at a local HttpServer with a fixed answer.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.GameActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import app.events.DeviceActivator;
import app.events.EventDatabase;
import app.events.EventUploader;
import app.sdk.util.ActivateFlagUtil;
import app.sdk.util.SharedPrefsUtil;

/** The RNSDK calls that go straight to the game's server, against its stand-in. */
public class ServerJobsTest extends ServerTestCase {

    @Test
    public void initSdkActivatesTheDevice() throws Exception {
        // Only the game activity's setup runs here, so activation has to come from its start-up
        // path.
        Robolectric.buildActivity(GameActivity.class).setup();
        // Both the flag and a nonzero saved timestamp are awaited, since the comparison below only
        // means something once a timestamp was written.
        until(() -> ActivateFlagUtil.isActivated(app) && DeviceActivator.getSavedMidnightTimestamp(app) > 0);
        // The saved timestamp must be today's midnight, not any other day's.
        assertEquals(DeviceActivator.getTodayMidnightTimestamp(app), DeviceActivator.getSavedMidnightTimestamp(app));
    }

    @Test
    public void trackedEventReachesServerAndLeavesTheStore() throws Exception {
        RNSDK.getInstance().track(app, new RNEventData("level_up", "12"));
        // Success is two-sided: the server received the event and the local store is empty again,
        // so the event is removed once it has been uploaded.
        until(() -> !server.events().isEmpty() && new EventDatabase(app).loadEvents().isEmpty());
        // The server sees the event's name as point_key and its value as value.
        assertEquals("level_up", server.events().get(0).getString("point_key"));
        assertEquals("12", server.events().get(0).getString("value"));
    }

    @Test
    public void eventKeptWhenUploadFailsAndSentLater() throws Exception {
        // With track failing, the upload fails, but the event must stay in the store.
        server.setTrackFailing(true);
        RNSDK.getInstance().track(app, new RNEventData("boss", "1"));
        until(() -> new EventDatabase(app).loadEvents().size() == 1);
        // Gives the uploader time to act on the failure; the event must still be stored
        // afterwards.
        Thread.sleep(200);
        assertEquals(1, new EventDatabase(app).loadEvents().size());

        server.setTrackFailing(false);
        // Clears the uploader singleton, so getInstance builds a new one and its startUpload runs
        // a fresh pass over the stored event.
        EventUploader.instance = null;
        EventUploader.getInstance(app).startUpload();
        // Once the server accepts, the stored event is sent and the store ends empty.
        until(() -> server.events().size() == 1 && new EventDatabase(app).loadEvents().isEmpty());
    }

    @Test
    public void cpEventGoesThroughEventTracker() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("stage", "3");
        // trackCPEvent takes a name, a params map and a role id, and the server sees them as a
        // single event.
        RNSDK.getInstance().trackCPEvent(app, "stage_clear", params, "r1");
        until(() -> !server.events().isEmpty());
        // value holds a JSON string made of the params plus the role id under roleid; here that is
        // stage 3 and roleid r1.
        JSONObject value = new JSONObject(server.events().get(0).getString("value"));
        assertEquals("stage_clear", server.events().get(0).getString("point_key"));
        assertEquals("3", value.getString("stage"));
        assertEquals("r1", value.getString("roleid"));
    }

    @Test
    public void updateUrlComesFromServer() throws Exception {
        // The server is told which URL to hand out, and the callback must carry exactly that
        // string as data, with code 0.
        server.setUpdateUrl("https://update.example/game.apk");
        Result result = new Result();
        RNSDK.getInstance().getUpdateUrl(app, result);
        until(result::done);
        assertEquals(0, (int) result.code);
        assertEquals("https://update.example/game.apk", result.data);
    }

    @Test
    public void reportedRoleIsKeptAndListed() throws Exception {
        // A guest is logged in first; without a user the same report fails (see the last test).
        User user = loginGuest();
        Result report = new Result();
        RNSDK.getInstance().reportRoleInfo(app, "r7", "Knight", "30", "900", "2", "s1", "{}", report);
        until(report::done);
        assertEquals(0, (int) report.code);
        // A successful report also keeps the role in the SDK, tied to the logged-in guest's uid.
        assertEquals("Knight", RNSDK.getInstance().getR2GameRoleInfo().getRoleName());
        assertEquals(user.getUid(), RNSDK.getInstance().getR2GameRoleInfo().getUser_id());

        Result list = new Result();
        RNSDK.getInstance().getRoleList(app, list);
        until(list::done);
        // The list answer's JSON contains the role id reported above.
        assertTrue(((GeneralResponseData) list.data).getDataJsonStr().contains("r7"));
    }

    @Test
    public void payAndUserStatusOfTheCurrentUser() throws Exception {
        loginGuest();
        Result pay = new Result();
        RNSDK.getInstance().queryPayStatus(app, pay);
        until(pay::done);
        // The pay status data is a JSON object; a money value above zero shows that the server's
        // limits reached the callback.
        JSONObject limits = new JSONObject(((GeneralResponseData) pay.data).getDataJsonStr());
        assertTrue(limits.getInt("money") > 0);

        Result status = new Result();
        // queryUserStatus takes an Activity, so a GameActivity is built for it.
        RNSDK.getInstance().queryUserStatus(Robolectric.buildActivity(GameActivity.class).setup().get(), status);
        until(status::done);
        assertEquals(0, (int) status.code);
        // A fresh guest comes back with verify "0".
        assertEquals("0", new JSONObject(((GeneralResponseData) status.data).getDataJsonStr()).getString("verify"));
    }

    @Test
    public void realNameCheckAnswersAgeAndStatus() throws Exception {
        loginGuest();
        Result result = new Result();
        // The empty third argument is passed as is; the answer's data carries status and age.
        RNSDK.getInstance().verifyIdInfo(app, "张三", "110101200001011234", "", result);
        until(result::done);
        JSONObject data = new JSONObject(((GeneralResponseData) result.data).getDataJsonStr());
        assertEquals("1", data.getString("status"));
        assertTrue(data.getInt("age") >= 25);
    }

    @Test
    public void phoneBoundWithTheCodeTheServerSent() throws Exception {
        loginGuest();
        Result code = new Result();
        RNSDK.getInstance().getVerifyCodeForBinding(app, "13800000001", code);
        until(code::done);
        assertEquals(0, (int) code.code);

        Result wrong = new Result();
        // Picks a code that surely differs from the one the server sent for this phone under kind
        // "2": if that code is 000000 then 111111 is typed, otherwise 000000.
        RNSDK.getInstance().bindPhone(app, "13800000001", "000000".equals(server.smsCode("13800000001", "2")) ? "111111" : "000000", wrong);
        until(wrong::done);
        // A wrong code gives 110 and no data.
        assertEquals(110, (int) wrong.code);
        assertNull(wrong.data);

        Result bound = new Result();
        // The code the server recorded for this binding is read back and typed, as a player would.
        RNSDK.getInstance().bindPhone(app, "13800000001", server.smsCode("13800000001", "2"), bound);
        until(bound::done);
        assertEquals(0, (int) bound.code);
        // The bound phone comes back in the answer's data.
        assertEquals("13800000001", new JSONObject(((GeneralResponseData) bound.data).getDataJsonStr()).getString("phone"));
    }

    @Test
    public void unreachableServerGivesTheTransportCodes() throws Exception {
        serverDown();
        Result pay = new Result();
        RNSDK.getInstance().queryPayStatus(app, pay);
        until(pay::done);
        // Pay status and the update URL report different codes for the same unreachable server:
        // -505 here and 7001 below.
        assertEquals(-505, (int) pay.code);

        Result update = new Result();
        RNSDK.getInstance().getUpdateUrl(app, update);
        until(update::done);
        assertEquals(7001, (int) update.code);
    }

    @Test
    public void badAnswerSignIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forged.createContext("/", exchange -> {
            // The answer claims success with code 0 but carries a sign the SDK must reject.
            byte[] body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"url\":\"https://evil.example\",\"time\":1,\"sign\":\"00\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        forged.start();
        try {
            // Overrides the host preference so that the next request goes to this server instead
            // of the test server.
            SharedPrefsUtil.putString(app, "sdkhosturl", "http://127.0.0.1:" + forged.getAddress().getPort() + "/sdk");
            Result update = new Result();
            RNSDK.getInstance().getUpdateUrl(app, update);
            until(update::done);
            // The refused answer comes back as 10002 with null data, so the URL in it never
            // reaches the game.
            assertEquals(10002, (int) update.code);
            assertNull(update.data);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running into
            // later tests.
            forged.stop(0);
        }
    }

    @Test
    public void failedRoleReportReachesTheGame() throws Exception {
        // No user was logged in here, so the report is refused with 103 and a message for the
        // game.
        Result report = new Result();
        RNSDK.getInstance().reportRoleInfo(app, "r7", "Knight", "30", "900", "2", "s1", "{}", report);
        until(report::done);
        assertEquals(103, (int) report.code);
        assertNotNull(report.message);
    }
}
