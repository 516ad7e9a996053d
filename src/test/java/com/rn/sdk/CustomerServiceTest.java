/*
 * Drives the customer-service web page, its file chooser and the SDK's permission-request screen
 * through Robolectric. openFromGame opens the page from the game with a logged-in user; link reads
 * the page the server serves for the loaded URL and pulls out a bridge link by its id, and follow
 * feeds that link to the page's WebViewClient hook and idles the main looper. The file-chooser
 * tests go from onShowFileChooser through RNPermissionRequestActivity to the image-pick result,
 * collecting what the page's ValueCallback receives. Answers records the order of "has" and "loss"
 * replies from requestPermissions.
 */
package com.rn.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.rn.sdk.entity.User;
import com.rn.sdk.model.RNPermissionRequestActivity;
import com.rn.sdk.model.RnCustomerServiceActivity;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Customer-service page, its file upload, and the permission requests behind them. */
public class CustomerServiceTest extends ServerTestCase {

    private RnCustomerServiceActivity openFromGame(User user, Result result) {
        // The role id "r 1" holds a space, which the page URL carries as r+1.
        RNSDK.getInstance().openCustomerServiceCenter(app, user.getUid(), "r 1", "", result);
        return (RnCustomerServiceActivity) startNextActivity();
    }

    /** The bridge links of the page the stand-in serves for this URL, by link id. */
    private static String link(String pageUrl, String id) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole page as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Matches only when the id attribute is directly followed by href; on no match the
            // assertion fails with the page text as its message.
            Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
            assertTrue(page, m.find());
            return m.group(1);
        }
    }

    private static boolean follow(RnCustomerServiceActivity cs, String url) {
        // Calls the hook directly rather than loading the link, and keeps its return value, which
        // is true when the page handles the URL itself.
        boolean handled = cs.webViewClient.shouldOverrideUrlLoading(cs.webView, url);
        // Runs work the SDK posted to the main thread so callbacks have reached the Result before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void gameOpensThePageAndItsBridgeAnswersTheGame() throws Exception {
        User user = loginGuest();
        Result result = new Result();
        RnCustomerServiceActivity cs = openFromGame(user, result);

        String url = shadowOf(cs.webView).getLastLoadedUrl();
        // The page URL starts with the game id, the user's token and the device id, in that order.
        assertTrue(url, url.startsWith(server.faqUrl() + "?gameid=1001&token=" + user.getToken() + "&deviceid="));
        assertTrue(url, url.contains("&sdkversion=v6.1.7&roleid=r+1&deviceversion="));
        assertTrue(url, url.endsWith("&os=android"));

        // The pay link answers the game with code 3 and the page's text, and leaves the page open.
        follow(cs, link(url, "pay"));
        assertEquals(3, (int) result.code);
        assertEquals("充值", result.message);
        assertFalse(cs.isFinishing());

        // The gm link passes its name as the message and closes the page.
        follow(cs, link(url, "gm"));
        assertEquals("gm", result.message);
        assertTrue(cs.isFinishing());
    }

    @Test
    public void bridgeFromAnotherHostIsIgnoredAndBackClosesThePage() throws Exception {
        Result result = new Result();
        RnCustomerServiceActivity cs = openFromGame(loginGuest(), result);
        String close = link(shadowOf(cs.webView).getLastLoadedUrl(), "close");

        // A link to another host is reported handled and the WebView loads it as an ordinary page.
        assertTrue(follow(cs, "https://other.example/help"));
        assertEquals("https://other.example/help", cs.webView.getUrl());
        // Once the WebView is on the other host, the close bridge does nothing: no Result and the
        // page stays open.
        follow(cs, close);
        assertNull(result.code);
        assertFalse(cs.isFinishing());

        // Back answers -2 with "close" and finishes the page.
        cs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-2, (int) result.code);
        assertEquals("close", result.message);
        assertTrue(cs.isFinishing());
    }

    @Test
    public void loginPageOpensTheSamePageWhichClosesWithoutTellingTheGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.login();
        click("rn_guest_login_customer_tv");
        RnCustomerServiceActivity cs = (RnCustomerServiceActivity) startNextActivity();
        String url = shadowOf(cs.webView).getLastLoadedUrl();
        // Opened from the login page there is no logged-in user, so the URL carries no token.
        assertTrue(url, url.startsWith(server.faqUrl() + "?gameid=1001&deviceid="));

        follow(cs, link(url, "pay"));
        // Here bridge answers go to the login callback, so the pay link shows up as loginCode 3.
        assertEquals(3, game.loginCode);
        // Resets the sentinel so the check below shows that close leaves loginCode untouched.
        game.loginCode = Integer.MIN_VALUE;
        follow(cs, link(url, "close"));
        assertTrue(cs.isFinishing());
        assertEquals(Integer.MIN_VALUE, game.loginCode);
    }

    /** Opens the page's file chooser; answers collects what the page is handed. */
    private RNPermissionRequestActivity chooseFile(RnCustomerServiceActivity cs, List<Uri[]> answers) {
        // Each answer the page gets is added to the list; a null entry means the page was handed
        // null.
        ValueCallback<Uri[]> callback = answers::add;
        // Returns true and starts the permission screen, which asks only for storage reading.
        assertTrue(cs.chromeClient.onShowFileChooser(cs.webView, callback, null));
        RNPermissionRequestActivity ask = (RNPermissionRequestActivity) startNextActivity();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        return ask;
    }

    private static void answer(Activity ask, String permission, int grant) {
        // Passes 0x440 as the request code, with one grant entry per permission.
        ask.onRequestPermissionsResult(0x440, new String[]{permission}, new int[]{grant});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileChooserAsksForStorageThenHandsThePickedImageToThePage() throws Exception {
        RnCustomerServiceActivity cs = openFromGame(loginGuest(), new Result());
        List<Uri[]> answers = new ArrayList<>();
        RNPermissionRequestActivity ask = chooseFile(cs, answers);

        // Granting in the shadow first means a permission check made after the callback also sees
        // it granted; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(ask, Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        assertTrue(ask.isFinishing());
        // After the grant the page starts an image pick for a result.
        ShadowActivity.IntentForResult pick = shadowOf(cs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "receipt.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a row gives a real content Uri to hand back as the picked image.
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(cs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{image}, answers.get(0));
    }

    @Test
    public void deniedPermissionCancelledPickOrPathlessImageHandsThePageNull() throws Exception {
        RnCustomerServiceActivity cs = openFromGame(loginGuest(), new Result());
        List<Uri[]> answers = new ArrayList<>();
        // With rationale true, a denial is an ordinary refusal rather than "don't ask again", so
        // the page gets null at once and no settings dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(chooseFile(cs, answers), Manifest.permission.READ_EXTERNAL_STORAGE, -1);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission already held, no permission screen is started and the pick goes
        // straight out.
        assertTrue(cs.chromeClient.onShowFileChooser(cs.webView, answers::add, null));
        ShadowActivity.IntentForResult pick = shadowOf(cs).getNextStartedActivityForResult();
        shadowOf(cs).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // Registers the provider under the authority picked.images, so the Uri below resolves to
        // it.
        Robolectric.setupContentProvider(PathlessProvider.class, "picked.images");
        assertTrue(cs.chromeClient.onShowFileChooser(cs.webView, answers::add, null));
        pick = shadowOf(cs).getNextStartedActivityForResult();
        // Even a RESULT_OK pick hands the page null when the image's path cannot be read.
        shadowOf(cs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.images/1")));
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    /** A picker's provider that has no file path column for the image it hands out. */
    public static class PathlessProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a display-name column, one row; a lookup of any path column finds none.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"receipt.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are refused: insert gives null, delete and update count 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the game's permission callback got: "has" or "loss", in order. */
    private static class Answers extends ArrayList<String> implements RNPermissionRequestActivity.CallBack {
        @Override
        public void hasPermission() {
            add("has");
        }

        @Override
        public void lossPermission() {
            add("loss");
        }
    }

    private RNPermissionRequestActivity requestCamera(Activity game, Answers answers) {
        // The reason text passed here is what the dialog shows before anything is asked of the
        // system.
        RNSDK.getInstance().requestPermissions(game, "拍照上传需要相机权限", new String[]{Manifest.permission.CAMERA}, answers);
        return (RNPermissionRequestActivity) startNextActivity();
    }

    @Test
    public void requestPermissionsGivesTheReasonThenAsksTheSystem() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Answers answers = new Answers();
        RNPermissionRequestActivity ask = requestCamera(game, answers);
        assertEquals("权限申请", text("dialog_title"));
        assertEquals("拍照上传需要相机权限", text("content2"));
        // The cancel button is hidden and no system request has been made yet.
        assertEquals(View.GONE, find("cancel").getVisibility());
        assertNull(shadowOf(ask).getLastRequestedPermission());

        // Only after sure does the screen ask the system for the camera.
        click("sure");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(ask, Manifest.permission.CAMERA, 0);
        assertEquals(Arrays.asList("has"), answers);
        assertTrue(ask.isFinishing());

        // With the camera already granted, a second request answers "has" at once and finishes
        // without asking the system.
        ask = requestCamera(game, answers);
        assertEquals(Arrays.asList("has", "has"), answers);
        assertTrue(ask.isFinishing());
        assertNull(shadowOf(ask).getLastRequestedPermission());
    }

    @Test
    public void dontAskAgainShowsTheSettingsDialogAndGivesLoss() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Answers answers = new Answers();
        RNPermissionRequestActivity ask = requestCamera(game, answers);
        click("sure");
        // Denied while rationale stays false reads as "don't ask again": no answer yet, and a tip
        // pointing to settings.
        answer(ask, Manifest.permission.CAMERA, -1);
        assertEquals(0, answers.size());
        assertEquals("请在设置中开启相机权限，以便正常使用相关功能。", text("permiss_tip"));

        // sure opens the app's details settings and answers "loss".
        click("sure");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("loss"), answers);
        assertTrue(ask.isFinishing());
    }
}
