/*
 * Runs payments started by RNSDK.pay and the orders list in the user centre, against the test
 * server and the billing answers the test supplies. pay starts a payment and idles the main
 * looper; payPage also waits for the pay page. Outcomes are read from the game's Result, the
 * server's uploaded events (event), the log (logged) and shown dialogs. phoneUser and minor build
 * users whose type, age and control state decide whether the SDK shows the pay page or a warning.
 * The field uid must be set before order is called, since every order is placed for it.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PlaceOrderRequestData;
import com.rn.sdk.model.PayActivity;
import com.rn.sdk.model.RnPayOrderActivity;

import org.cocos2dx.javascript.GameActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.sdk.util.AppInfoUtil;
import app.sdk.util.ClickThrottle;
import app.sdk.util.HttpUtil;
import app.sdk.util.SharedPrefsUtil;

/** Payment jobs from RNSDK.pay and the orders row, against the server and billing stand-ins. */
public class PayTest extends ServerTestCase {

    private GameActivity game;
    private String uid;

    @Before
    public void startGame() {
        ClickThrottle.lastClickTime = 0; // the pay page's one-click-a-second window is static
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private RNPayData order(String productId) {
        // Every order uses the field uid, so each test sets it before paying.
        return new RNPayData(productId, uid, "r1", "Knight", "30", "{}", "s1", "g1");
    }

    private Result pay(String productId) {
        Result result = new Result();
        RNSDK.getInstance().pay(game, order(productId), result);
        // Runs the work pay posted, so the dialog or page it opened is in place.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private Result payPage(String productId) throws Exception {
        Result result = pay(productId);
        until(() -> find("rn_pay_price_tv") != null);
        return result;
    }

    /** The value of the first uploaded event with this key whose value holds the text, or null. */
    private JSONObject event(String key, String text) throws Exception {
        // Events are searched in upload order, and the first match wins.
        for (JSONObject e : server.events()) {
            if (key.equals(e.getString("point_key")) && e.getString("value").contains(text)) {
                // The event's value is itself a JSON string and is parsed for the caller.
                return new JSONObject(e.getString("value"));
            }
        }
        return null;
    }

    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static boolean noDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing());
    }

    private static View view(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** A guest who bound a phone, logged in again: a "phone" user. */
    private User phoneUser() throws Exception {
        loginGuest();
        Result code = new Result();
        RNSDK.getInstance().getVerifyCodeForBinding(app, "13800000009", code);
        until(code::done);
        Result bound = new Result();
        RNSDK.getInstance().bindPhone(app, "13800000009", server.smsCode("13800000009", "2"), bound);
        until(bound::done);
        User user = loginGuest();
        uid = user.getUid();
        return user;
    }

    /** A phone user verified with an id of this age, logged in again while control is on. */
    private void minor(int age) throws Exception {
        phoneUser();
        // A birthday age years and 40 days back, in yyyyMMdd: e.g. age 7 means the seventh
        // birthday passed about 40 days ago, so the computed age is exactly 7.
        String born = LocalDate.now().minusYears(age).minusDays(40).format(DateTimeFormatter.BASIC_ISO_DATE);
        Result verified = new Result();
        // The id number is 110101, the eight date digits and 1234, 18 characters in all.
        RNSDK.getInstance().verifyIdInfo(app, "张三", "110101" + born + "1234", "", verified);
        until(verified::done);
        // Control is switched on only after verifying, and the next login then carries the age.
        server.setVerifySwitch("1");
        User user = loginGuest();
        // The fresh login must report control, a child flag and the exact age, or the tests built
        // on it would test nothing.
        assertTrue(user.getControlState() && user.isChild() && user.getAge() == age);
    }

    private Activity openOrders(Result userCentre) throws Exception {
        RNSDK.getInstance().showUserCenter(game, uid, "r1", "s1", userCentre);
        Activity centre = startNextActivity();
        // The orders row is shown only after a status query, so the click waits for it.
        until(() -> view(centre, "rn_phone_user_center_get_orders_view") != null); // shown after a status query
        view(centre, "rn_phone_user_center_get_orders_view").performClick();
        return startNextActivity();
    }

    @Test
    public void payPageShowsTheProductAndBackingOutCancels() throws Exception {
        uid = loginGuest().getUid();
        Result result = payPage("com.game.gold60");
        assertEquals("¥6.00", text("rn_pay_price_tv"));
        assertEquals("60金币", text("rn_pay_product_tv"));
        // A guest account is shown with the guest prefix and its uid.
        assertEquals("游客：" + uid, text("rn_pay_account_tv"));
        assertEquals(AppInfoUtil.getAppName(app), text("rn_pay_app_name_tv"));

        click("rn_pay_back_iv");
        // The back arrow answers -1 "cancelled" and closes the page.
        assertEquals(-1, (int) result.code);
        assertEquals("cancelled", result.message);
        assertNull(find("rn_pay_price_tv"));
    }

    @Test
    public void failedProductQueryEndsThePayWithItsCode() throws Exception {
        uid = loginGuest().getUid();
        Result unknown = pay("com.game.none");
        until(unknown::done);
        // An unknown product ends the pay with the server's code 113 and leaves no dialog up.
        assertEquals(113, (int) unknown.code);
        assertTrue(unknown.message.contains("商品不存在"));
        assertTrue(noDialogShowing());

        serverDown();
        Result offline = pay("com.game.gold60");
        until(offline::done);
        // With the server down the pay ends with 7001 and no data.
        assertEquals(7001, (int) offline.code);
        assertNull(offline.data);
    }

    @Test
    public void cancellingTheProductLoadingCancelsThePay() throws Exception {
        uid = loginGuest().getUid();
        // A loopback socket that never accepts, so a request to it waits until cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Points the pay requests at that socket, so the product query hangs with its loading
            // dialog up.
            SharedPrefsUtil.putString(app, "sdkpaydomain", "http://127.0.0.1:" + silent.getLocalPort() + "/payment");
            Result result = pay("com.game.gold60");
            // Backing out of the loading dialog answers -1 "cancelled" and closes it.
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-1, (int) result.code);
            assertEquals("cancelled", result.message);
            assertTrue(noDialogShowing());
        }
    }

    @Test
    public void weChatUnpaidAnswerKeepsThePayPage() throws Exception {
        uid = loginGuest().getUid();
        Result result = payPage("com.game.gold60");
        click("rn_pay_wechat");
        Activity[] started = new Activity[1];
        until(() -> (started[0] = startNextActivity()) != null);
        assertTrue(started[0] instanceof PayActivity);

        // The entry activity returned is checked below to have finished.
        Activity entry = weChatAnswers(false, -2); // the user cancels in WeChat
        until(() -> event("payment_status", "\"cancel\"") != null && event("pay_result", "RN") != null);
        // The cancel event carries the prepay id of the order that was started.
        assertTrue(event("payment_status", "cancel").getString("prepayid").startsWith("wx"));
        assertTrue(started[0].isFinishing() && entry.isFinishing());
        // The pay page stays up and the game gets no answer, so the player can pay again.
        assertNotNull(find("rn_pay_price_tv"));
        assertFalse(result.done());
    }

    @Test
    public void aliPayUnpaidAnswerKeepsThePayPage() throws Exception {
        uid = loginGuest().getUid();
        Result result = payPage("com.game.gold60");
        click("rn_pay_ali");
        until(() -> event("payment_status", "\"cancel\"") != null && event("pay_result", "RN") != null);
        // The Alipay path starts no activity here; its unpaid answer is seen only in the events.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(find("rn_pay_price_tv"));
        assertFalse(result.done());
    }

    @Test
    public void refusedOrderIsTrackedAndThePageStays() throws Exception {
        loginGuest();
        // A uid the server has no user for, so placing the order is refused.
        uid = "999";
        Result result = payPage("com.game.gold60");
        click("rn_pay_wechat");
        until(() -> event("payment_status", "用户不存在") != null && event("pay_result", "用户不存在") != null);
        // No order was made, so the event's order number is empty.
        assertEquals("", event("pay_result", "用户不存在").getString("orderno"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(find("rn_pay_price_tv"));
        assertFalse(result.done());
    }

    @Test
    public void guestUnderControlIsAskedToBindOrSkip() throws Exception {
        server.setVerifySwitch("1");
        uid = loginGuest().getUid();
        Result skipped = pay("com.game.gold60");
        assertEquals(string("rn_pay_guest_hint_tips"), text("rn_warning_dialog_msg"));
        // The right button skips binding and closes the warning.
        click("rn_warning_dialog_right_btn");
        assertNull(find("rn_warning_dialog_msg"));

        Result bound = pay("com.game.gold60");
        // The left button goes to binding by phone instead of the pay page.
        click("rn_warning_dialog_left_btn");
        assertNotNull(find("rn_phone_input_et"));
        assertNull(find("rn_pay_price_tv"));
        // Neither choice answers the game.
        assertFalse(skipped.done() || bound.done());
    }

    @Test
    public void childUnderEightCannotPay() throws Exception {
        minor(7);
        Result result = pay("com.game.gold60");
        // Under eight the warning is shown and no pay page opens.
        assertEquals(string("rn_child_pay_limited_tips"), text("rn_warning_dialog_msg"));
        assertNull(find("rn_pay_price_tv"));
        assertFalse(result.done());
    }

    @Test
    public void minorPaysOnlyWithinTheSingleAndMonthLimits() throws Exception {
        // A price over the single limit gives the single-payment warning.
        minor(12); // the stand-in allows 50 a payment and 200 a month at this age
        pay("com.game.gold680");
        until(() -> find("rn_warning_dialog_msg") != null);
        assertEquals(string("rn_child_pay_max_price_limited_tips"), text("rn_warning_dialog_msg"));
        click("rn_warning_dialog_left_btn");

        // 180 already paid plus 30 is 210, over 200, so the month warning shows.
        server.setPaidThisMonth(uid, 180);
        pay("com.game.gold300");
        until(() -> find("rn_warning_dialog_msg") != null);
        assertEquals(string("rn_child_pay_month_limited_tips"), text("rn_warning_dialog_msg"));
        click("rn_warning_dialog_left_btn");

        // 200 paid plus 6 is 206, over 200, so even the smallest product is refused.
        server.setPaidThisMonth(uid, 200);
        pay("com.game.gold60");
        until(() -> find("rn_warning_dialog_msg") != null);
        assertEquals(string("rn_child_pay_month_limited_tips"), text("rn_warning_dialog_msg"));
        click("rn_warning_dialog_left_btn");

        // With nothing paid this month, 30 fits both limits and the pay page opens.
        server.setPaidThisMonth(uid, 0);
        payPage("com.game.gold300");
        assertEquals("¥30.00", text("rn_pay_price_tv"));
    }

    @Test
    public void ordersRowListsTheOrdersAndContactTellsTheGame() throws Exception {
        phoneUser();
        // Places a WeChat order straight through HttpUtil, so the list has exactly one order with
        // a known number.
        String cno = new JSONObject(HttpUtil.request(new PlaceOrderRequestData(app, order("com.game.gold60"), "wechat"))
                .getResponse()).getJSONObject("data").getString("cno");
        Result userCentre = new Result();
        Activity orders = openOrders(userCentre);
        ListView list = (ListView) view(orders, "rn_payorder_listview");
        until(() -> list.getVisibility() == View.VISIBLE);
        // Makes the ListView create its rows so their views can be found.
        shadowOf(list).populateItems();
        assertEquals("用户ID：" + uid, ((TextView) view(orders, "rn_payorder_uid_tv")).getText().toString());
        assertEquals("区服ID：s1", ((TextView) view(orders, "rn_payorder_serverid_tv")).getText().toString());
        // The total is the one 6.00 order.
        assertEquals("累计充值：6.00元", ((TextView) view(orders, "rn_payorder_total_amount_tv")).getText().toString());
        assertEquals(1, list.getChildCount());
        assertEquals("订单号：" + cno, ((TextView) view(orders, "rn_pay_order_cno_tv")).getText().toString());
        assertEquals("商品：60金币", ((TextView) view(orders, "rn_pay_order_product_name_tv")).getText().toString());

        view(orders, "rn_pay_order_contact_tv").performClick();
        // Contact answers the user-centre Result with code 3, the order line as message and the
        // orders activity as data.
        assertEquals(3, (int) userCentre.code);
        assertEquals("订单号：" + cno, userCentre.message);
        assertTrue(userCentre.data instanceof RnPayOrderActivity);

        view(orders, "rn_payorder_back_iv").performClick(); // the list may still be laid out while it closes
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(orders.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja") // the SDK logs only under a Japanese locale
    public void ordersEmptyOrUnreachableShowNoList() throws Exception {
        phoneUser();
        // A phone user with no orders sees a 0.00 total and no list.
        Activity empty = openOrders(new Result());
        TextView total = (TextView) view(empty, "rn_payorder_total_amount_tv");
        until(() -> total.getText().toString().equals("累计充值：0.00元"));
        assertEquals(View.GONE, view(empty, "rn_payorder_listview").getVisibility());

        serverDown();
        Activity offline = openOrders(new Result());
        // Offline, the only sign is the network error logged, and the list stays hidden.
        until(() -> logged("NETWORK_GENERAL_ERROR_HINT"));
        assertEquals(View.GONE, view(offline, "rn_payorder_listview").getVisibility());
    }

    @Test
    @Config(qualifiers = "ja") // the SDK logs only under a Japanese locale
    public void paidWeChatAnswerReachesTheGameAndTracksThePurchase() throws Exception {
        uid = loginGuest().getUid();
        Result result = payPage("com.game.gold60");
        click("rn_pay_wechat");
        Activity[] started = new Activity[1];
        until(() -> (started[0] = startNextActivity()) != null);
        // billing never pays: the test itself hands WeChat's "paid" answer to the entry activity
        weChatAnswers(false, 0);
        // Waits for both the game's answer and the upload of the pay result event.
        until(() -> result.done() && event("pay_result", "RN") != null);

        // The order number comes from the uploaded event and must match the one handed to the
        // game.
        String cno = event("pay_result", "RN").getString("orderno");
        assertEquals(0, (int) result.code);
        assertEquals("success", result.message);
        PayResponseData data = (PayResponseData) result.data;
        assertEquals(cno, data.getCno());
        assertEquals("wechat", data.getPayType());
        assertEquals("com.game.gold60", data.getProductId());
        assertTrue(started[0].isFinishing());
        // A paid answer closes the started activity and the pay page.
        assertNull(find("rn_pay_price_tv"));
        // The purchase is passed to AdAPI.trackPurchase with this order's number.
        until(() -> logged("AdAPI.trackPurchase(...) called, params : {\"order_id\":\"" + cno + "\""));
        until(() -> event("payment_status", "\"success\"") != null);
    }
}
