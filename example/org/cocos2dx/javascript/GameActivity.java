package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;

/**
 * The host game's part, no more: its own Activity starts the SDK, then asks for a login.
 */
public class GameActivity extends Activity {

    public int loginCode = Integer.MIN_VALUE;
    public Object loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RNSDK.getInstance().initSdk(this);
    }

    public void login() {
        RNSDK.getInstance().login(this, new RNCallback() {
            @Override
            public void onCompleted(int code, String message, Object data) {
                System.out.println("[game] login callback: " + code + " " + message + " " + data);
                loginCode = code;
                loginData = data;
            }
        });
    }
}
