/*
 * Holds one lazily created set of four background HandlerThreads, for connecting, sending,
 * receiving and heartbeats, each with its own Handler. start creates them once. stop only discards
 * the work queued on each Handler and leaves the threads running and started set. A later start
 * therefore returns early and the same handlers keep serving new connections.
 */
package app.sdk.socket;

import android.os.Handler;
import android.os.HandlerThread;

public class SocketThreads {

    public volatile HandlerThread socketReceiveThread;
    public volatile HandlerThread sendThread;
    public volatile HandlerThread connectThread;

    public volatile HandlerThread heartBeatThread;

    public volatile Handler sendHandler;
    public volatile Handler receiveHandler;
    public volatile Handler connectHandler;

    public volatile Handler heartBeatHandler;

    /**
     * Set at the end of start. Nothing shown resets it, so the threads are created only once per
     * process.
     */
    public volatile boolean started = false;

    public static final SocketThreads getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * socket连接 handler
     */
    public Handler getConnectHandler() {
        return connectHandler;
    }

    /**
     * 心跳 handler
     */
    public Handler getHeartBeatHandler() {
        return heartBeatHandler;
    }

    /**
     * socket接收信息handler
     */
    public Handler getReceiveHandler() {
        return receiveHandler;
    }

    /**
     * socket发送信息handler
     */
    public Handler getSendHandler() {
        return sendHandler;
    }

    /**
     * socket启动
     */
    public void start() {
        if (started) {
            return;
        }
        socketReceiveThread = new HandlerThread("SOCKET_RECEIVE_THREAD");
        sendThread = new HandlerThread("SOCKET_SEND_THREAD");
        connectThread = new HandlerThread("SOCKET_CONNECT_THREAD");
        heartBeatThread = new HandlerThread("SOCKET_HeartBeats_THREAD");

        socketReceiveThread.start();
        sendThread.start();
        connectThread.start();
        heartBeatThread.start();

        receiveHandler = new Handler(socketReceiveThread.getLooper());
        sendHandler = new Handler(sendThread.getLooper());
        connectHandler = new Handler(connectThread.getLooper());
        heartBeatHandler = new Handler(heartBeatThread.getLooper());
        started = true;
    }

    /**
     * socket 停止
     */
    public void stop() {
        if (!started) {
            return;
        }
        receiveHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        connectHandler.removeCallbacksAndMessages(null);
        heartBeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holder class, so INSTANCE is created on the first getInstance call, with the JVM's
     * class-initialisation locking making it thread-safe.
     */
    public static final class InstanceHolder {
        public static final SocketThreads INSTANCE = new SocketThreads();
    }
}
