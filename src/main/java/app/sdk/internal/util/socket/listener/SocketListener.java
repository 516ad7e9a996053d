package app.sdk.internal.util.socket.listener;

import app.sdk.internal.util.socket.message.SocketMessage;

/**
 * What the anti-addiction connection reports: a frame sent or not, the connection up or down, the
 * server's login answer (server time, seconds), being put offline, and each ping answer
 * (server time and play time, seconds).
 */
public interface SocketListener {

    void sendResult(SocketMessage message, boolean result);

    void connect(boolean connected);

    void loginTime(long serverTime);

    void offline();

    void pingTime(long currentTime, long onlineDuration);
}
