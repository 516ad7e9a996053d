/*
 * Callback set for anti-addiction socket events: login time, ping send and receive times,
 * real-name result, going offline, logout and account binding.
 */
package com.rn.sdk.util.socket.inter;

/**
 * antiaddiction监听
 */
public interface RNAntiAddictionCallBack {

    void loginTime(long loginTimeMillis);

    /**
     * socket ping
     */
    void pingTime(long sendPingTimeMillis, long recvPingTimeMillis);

    void realNameCompleted(int flag, String msg);

    /**
     * socket下线
     */
    void offline();

    void logout();

    void bindAccount(int flag, String msg, Object obj);
}
