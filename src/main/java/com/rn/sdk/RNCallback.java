package com.rn.sdk;

/**
 * The result of every RNSDK call reaches the game here.
 */
public interface RNCallback {

    void onCompleted(int code, String message, Object data);
}
