/*
 * Keeps one TCP connection to an anti-addiction server and relays what it reports to the game.
 * startConnection starts the worker threads and posts a connect. A successful connect sends a
 * login message and starts a receive loop. The server's LOGIN_SUCCESS reply starts a 60-second
 * heartbeat, and its PING_SUCCESS replies feed online-time checks run on the UI thread. Any
 * connect, send, receive or heartbeat failure clears connected and goes through reconnect, which
 * releases everything and connects again. The socket and its streams are static and shared by the
 * connect, send, receive and heartbeat threads.
 */
package app.sdk.socket;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.AppInfoUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.internal.util.socket.listener.SocketListener;
import app.sdk.internal.util.socket.message.SocketMessage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.RNSDK;
import com.rn.sdk.entity.User;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;
import com.rn.sdk.util.socket.enums.FunctionCodeEnum;
import com.rn.sdk.util.socket.enums.UserTypeEnum;
import com.rn.sdk.util.socket.inter.RNAntiAddictionCallBack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The class is its own SocketListener, because startConnection registers this object. So connect,
 * loginTime, pingTime and offline below run on whichever worker thread raises them, and they hop
 * to the UI thread only through activity.runOnUiThread.
 */
public class SocketManager implements SocketListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile SocketManager instance;

    /**
     * True from startConnection until release. While it is set, further startConnection calls
     * return early, so only one connection attempt is in flight.
     */
    public volatile boolean started = false;

    public Activity activity;
    public Context context;
    public static Socket socket;
    public static volatile DataOutputStream outputStream;

    public static DataInputStream inputStream;

    public ConnectCallback connectCallback;

    /**
     * When false, reconnect returns at once, and every failure path leaves the connection down.
     */
    public volatile boolean reconnectEnabled = true;

    public SocketListener listener;

    /**
     * Set on the connect thread after the streams exist, and cleared by every I/O failure.
     * sendMessage drops messages while it is false, and the receive loop ends when it turns false.
     */
    public volatile boolean connected = false;

    /**
     * Online seconds (server units) as of the last PING_SUCCESS. release resets it to 0.
     */
    public long onlineDuration = 0L;

    /**
     * Set when the server sends LOGIN_SUCCESS, and cleared by close.
     */
    public boolean loginConfirmed = false;

    /**
     * Set by reconnect and cleared only by close. While set, connectSocket waits 1 second, connect
     * failures are not reported to connectCallback, and guestLoginTips is told this is a repeat
     * login.
     */
    public boolean reconnecting = false;

    public volatile String serverHost = "antiaddiction.server.example";
    public volatile int serverPort = 9988;

    /**
     * Online time already accumulated, as reported in LOGIN_SUCCESS. PING_SUCCESS adds the time
     * elapsed since loginTime to it.
     */
    public long onlineTime = 0L;

    /**
     * Taken again from RNSDK each time a connection starts, so a listener set later is picked up.
     */
    public RNAntiAddictionCallBack antiAddictionCallback = RNSDK.getInstance().getRNAntiAddictionListener();
    /**
     * Server login timestamp from LOGIN_SUCCESS, used as the base for onlineDuration.
     */
    public long loginTime = 0L;

    public static SocketManager getInstance() {
        if (null == instance) {
            synchronized (SocketManager.class) {
                if (null == instance) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback is stored before connecting, so a first connect failure can be reported to it
     * on the UI thread.
     */
    public void start(Activity activity, ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        startConnection(activity);
    }

    public static Socket getSocket() {
        return socket;
    }

    public static DataInputStream getInputStream() {
        return inputStream;
    }

    public static DataOutputStream getOutputStream() {
        return outputStream;
    }

    public final void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * 连接结果回调
     */
    public interface ConnectCallback {

        void connect(boolean connected);
    }

    /**
     * 发送消息
     */
    public final void sendMessage(SocketMessage message) {
        if (null == message) {
            return;
        }
        if (!connected) {
            Logger.e("rn_sdk_SocketManager", "not Connected");
            return;
        }
        // Writes run on the send thread, so a slow socket never blocks the caller. Messages go out
        // one at a time, in posting order.
        SocketThreads.getInstance().getSendHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d("rn_sdk_SocketManager", "send msg");
                    // Fixed 17-byte header: type (1), uid (8), version (1), gameId (2), userType
                    // (1) and timestamp (4), followed by the body.
                    outputStream.writeByte(message.getType());

                    outputStream.writeLong(message.getUid());
                    outputStream.writeByte(message.getVersion());

                    outputStream.writeShort(message.getGameId());

                    outputStream.writeByte(message.getUserType());
                    outputStream.writeInt(message.getTimestamp());
                    // DataOutputStream.writeBytes takes a String and writes only the low byte of
                    // each char. The body therefore goes out one byte per character.
                    outputStream.writeBytes(message.getBody());

                    outputStream.flush();
                    if (listener != null) {
                        listener.sendResult(message, true);
                    }
                } catch (Exception e) {
                    // A write failure marks the link down before reporting false, so later
                    // sendMessage calls are dropped until reconnect brings it back.
                    connected = false;
                    if (listener != null) {
                        listener.sendResult(message, false);
                    }
                    reconnect(activity);
                    Logger.e("rn_sdk_SocketManager", "SEND ERROR");
                }
            }
        });
    }

    /**
     * 发送登录并且连接成功消息
     */
    public final void sendLoginSuccess(final Context context) {
        // The login frame describes the currently stored user. uid and the game id from metadata
        // must be numeric, or parseLong and parseShort throw NumberFormatException.
        User userInfo = CurrentLoginUserUtil.getCurrentUser(context);
        Logger.d("rn_sdk_SocketManager", "sendLoginSuccessToSocket userInfo:" + userInfo);

        byte userTypeValue;
        UserTypeEnum userTypeEnum = UserTypeEnum.GUEST;
        userTypeValue = userTypeEnum.getValue();

        final SocketMessage message = new SocketMessage();
        message.setType(FunctionCodeEnum.SEND_LOGIN.getValue());
        message.setUid(Long.parseLong(userInfo.getUid()));
        // A pure guest is GUEST. An unverified user whose verifyCode is not "1" is NOT_CERTIFIED
        // for "0" and VERIFYING otherwise. Everyone else is split by age: for example, a verified
        // user aged 17 is CHILD and one aged 18 is ADULT.
        if (userInfo.isPureGuest()) {
            userTypeValue = userTypeEnum.getValue();
        } else {
            String verifyCode = userInfo.getVerifyCode();
            if (!userInfo.isverify() && !"1".equals(verifyCode)) {
                if ("0".equals(verifyCode)) {
                    userTypeValue = UserTypeEnum.NOT_CERTIFIED.getValue();//未实名认证
                } else {
                    userTypeValue = UserTypeEnum.VERIFYING.getValue();
                }
            } else {
                if (userInfo.getAge() >= 18) {
                    userTypeValue = UserTypeEnum.ADULT.getValue();
                } else {
                    userTypeValue = UserTypeEnum.CHILD.getValue();
                }
            }
        }
        message.setUserType(userTypeValue);
        message.setGameId(Short.parseShort(MetaDataUtil.getGameId(context)));
        // Seconds since the epoch, cast to int to fit the 4-byte timestamp field.
        message.setTimestamp((int) (System.currentTimeMillis() / 1000));
        message.setHoliday((byte) userInfo.getHoliday());
        message.build();
        sendMessage(message);
    }

    /**
     * 关闭网络连接，并且尝试重连
     */
    public void closeAndReconnect(Activity activity) {
        // When connected, close clears reconnecting and connectCallback before reconnect sets
        // reconnecting again. When not connected, startConnection only acts if no attempt is
        // already started.
        Logger.e("rn_sdk_SocketManager", "closeAndRecon =>" + connected);
        if (connected) {
            close();
            connected = false;
            reconnect(activity);
            return;
        }
        startConnection(activity);
    }

    /**
     * Does nothing for a null activity. It refreshes this.activity even when a connection is
     * already started, so UI callbacks target the newest activity.
     */
    public void startConnection(Activity activity) {
        if (activity == null) {
            return;
        }
        // The game activity from RNSDK is preferred, and the argument is used only when RNSDK has
        // none.
        this.activity = RNSDK.getInstance().getGameActivity();
        if (this.activity == null) {
            this.activity = activity;
        }
        if (started) {
            return;
        }
        // The worker threads must be running first, because connectSocket posts to the connect
        // handler that SocketThreads.start creates.
        SocketThreads.getInstance().start();
        antiAddictionCallback = RNSDK.getInstance().getRNAntiAddictionListener();
        context = activity.getApplicationContext();
        setListener(this);
        connectSocket();
        // The connect itself is asynchronous, so started is true while the attempt is still
        // pending and before its outcome is known.
        started = true;
    }

    /**
     * socket连接
     */
    public final void connectSocket() {
        // 重连时延迟 1 秒再连接
        long connectDelayMillis = 0L;
        // The first attempt runs at once; every attempt made through reconnect waits 1000 ms,
        // which spaces out retries against a server that is down.
        if (reconnecting) {
            connectDelayMillis = connectDelayMillis + 1000;
        }
        SocketThreads.getInstance().getConnectHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    InetSocketAddress address = new InetSocketAddress(serverHost, serverPort);
                    // Waits at most 3000 ms for the TCP handshake before failing into the catch
                    // and the reconnect path.
                    socket.connect(address, 3000);
                    outputStream = new DataOutputStream(socket.getOutputStream());
                    inputStream = new DataInputStream(socket.getInputStream());
                    // connected must be true before listener.connect, because that call sends the
                    // login frame through sendMessage, which drops messages while disconnected.
                    connected = true;
                    if (listener != null) {
                        listener.connect(true);
                    }
                } catch (Exception e) {
                    Logger.d("rn_sdk_SocketManager", "connect error ==>" + e.getMessage());
                    if (listener != null) {
                        listener.connect(false);
                    }
                    connected = false;
                    reconnect(activity);
                    e.printStackTrace();
                }
            }
        }, connectDelayMillis);
    }

    /**
     * Acts only on a started connection. Besides releasing the socket, it drops connectCallback
     * and resets reconnecting and loginConfirmed, so a later start behaves like a first start.
     */
    public void close() {
        if (started) {
            Logger.d("rn_sdk_SocketManager", "close==>");
            release();
            connectCallback = null;
            reconnecting = false;
            loginConfirmed = false;
        }
    }

    /**
     * Clears queued work, closes the socket and resets started, connected and onlineDuration.
     * Runnables already running, such as a blocked read, keep going until their socket call fails.
     */
    public void release() {

        Logger.d("rn_sdk_SocketManager", "release==>");
        // stop only empties the handler queues; the threads and handlers stay alive, so the next
        // startConnection can post to them again at once.
        SocketThreads.getInstance().stop();
        try {
            if (null != socket) {
                if (!socket.isClosed()) {
                    socket.close();
                }
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        started = false;
        connected = false;
        onlineDuration = 0;
        Logger.d("rn_sdk_SocketManager", "release==>"+ socket);
    }

    /**
     * 接收服务器信息
     */
    public final void startReceiving() {
        Logger.d("rn_sdk_SocketManager", "receive ==>");
        SocketThreads.getInstance().getReceiveHandler().post(new Runnable() {
            @Override
            public void run() {
                // Loops while connected, blocking on readByte. Each message is one type byte plus a
                // payload: LOGIN_SUCCESS carries two longs (onlineTime, loginTime), PING_SUCCESS
                // carries one long (server time), and the others carry none. An unknown type
                // consumes only its type byte.
                try {
                    if (null != socket) {
                        Logger.e("rn_sdk_SocketManager", "监听中...:" + socket.isConnected());
                        // A fresh stream is wrapped around the current socket here, so the loop
                        // reads from the socket that the latest connect opened.
                        inputStream = new DataInputStream(socket.getInputStream());
                        while (connected) {
                            if (socket.isConnected()) {
                                byte type = inputStream.readByte();
                                Logger.e("rn_sdk_SocketManager", "监听中...type:" + type);
                                if (type == FunctionCodeEnum.LOGIN_SUCCESS.getValue()) {
                                    onlineTime = inputStream.readLong();
                                    loginTime = inputStream.readLong();
                                    Logger.d("rn_sdk_SocketManager", "receive ==> LOGIN_SUCCESS:onlineTime:" + onlineTime);
                                    loginConfirmed = true;
                                    if (listener != null) {
                                        listener.loginTime(loginTime);
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //游客帐号提示  登录时间
                                            RNAntiAddictionUtil.getInstance().guestLoginTips(activity, loginTime, onlineTime, reconnecting);
                                        }
                                    });
                                    // Each LOGIN_SUCCESS schedules a heartbeat chain, and the
                                    // first ping is sent 60 seconds later.
                                    startHeartBeat();

                                } else if (type == FunctionCodeEnum.OFFLINE.getValue()) {
                                    Logger.d("rn_sdk_SocketManager", "receive ==> OFFLINE");
                                    // close runs before the listener is told, so the connection is
                                    // already released when offline shows its UI. The return ends
                                    // the loop without going through reconnect.
                                    close();
                                    if (listener != null) {
                                        listener.offline();
                                    }
                                    Logger.d("rn_sdk_SocketManager", "跳出接收循环");

                                    return;
                                } else if (type == FunctionCodeEnum.PING_SUCCESS.getValue()) {
                                    Logger.d("rn_sdk_SocketManager", "receive ==> PING_SUCCESS");
                                    long currentTime = inputStream.readLong();
                                    Logger.d("rn_sdk_SocketManager", "receive ==> PING_SUCCESS:currentTime:" + currentTime);
                                    // Example: loginTime 1000, onlineTime 300 and a server time of
                                    // 1600 give (1600 - 1000) + 300 = 900.
                                    onlineDuration = (currentTime - loginTime) + onlineTime;
                                    if (listener != null) {
                                        listener.pingTime(currentTime, onlineDuration);
                                    }
                                } else if (type == FunctionCodeEnum.CMD_NOT_EXIST.getValue()) {
                                    Logger.d("rn_sdk_SocketManager", "receive ==> CMD_NOT_EXIST");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("rn_sdk_SocketManager", "receive ERROR:" + e);
                    connected = false;
                    String message = e.getMessage();
                    // A failure whose message is exactly "Socket closed", as a blocked read can
                    // raise after release closes the socket, does not start another reconnect.
                    // Failures with an empty or any other message do.
                    if (TextUtils.isEmpty(message) || !"Socket closed".equals(message)) {
                        Logger.e("rn_sdk_SocketManager", "receive reconnect =>");
                        reconnect(activity);
                    }
                    Logger.e("rn_sdk_SocketManager", "receive ERROR");
                }
            }
        });

    }

    /**
     * 心跳保持
     */
    public void startHeartBeat() {
        // Each run writes one SEND_PING byte and then schedules the next run. Pings therefore
        // repeat every 60 seconds until a write fails or stop clears the queue.
        SocketThreads.getInstance().getHeartBeatHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d("rn_sdk_SocketManager", "sendHeartBeats ==>");
                try {
                    if (null != socket) {
                        Logger.e("rn_sdk_SocketManager", "监听中1...:" + socket.isConnected());
                        // The static outputStream is replaced with a new wrapper around the
                        // current socket before the ping is written.
                        outputStream = new DataOutputStream(socket.getOutputStream());
                        getOutputStream().writeByte(FunctionCodeEnum.SEND_PING.getValue());
                        getOutputStream().flush();
                        startHeartBeat();//发送后继续延时60s
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    connected = false;
                    reconnect(activity);
                    Logger.e("rn_sdk_SocketManager", "sendHeartBeats receive ERROR:" + e);
                }
            }
        }, 60 * 1000);

    }

    /**
     * release clears started, which lets startConnection run again; reconnecting makes that
     * attempt wait 1 second and keeps its failure away from connectCallback.
     */
    public void reconnect(Activity activity) {
        if (!reconnectEnabled) {
            return;
        }
        Logger.d("rn_sdk_SocketManager", "reconnect");
        reconnecting = true;
        release();
        startConnection(activity);
    }

    @Override
    public void sendResult(SocketMessage message, boolean result) {
        Logger.d("rn_sdk_SocketManager send= " + message);
        Logger.d("rn_sdk_SocketManager send= " + result);
    }

    @Override
    public void connect(boolean connected) {
        // On success the login frame is queued on the send thread before the receive loop starts.
        // Only the failure case reaches connectCallback here.
        if (connected) {
            Logger.d("rn_sdk_SocketManager socket connect=>");
            sendLoginSuccess(context);
            startReceiving();
        } else {
            Logger.e("rn_sdk_SocketManager socket not connect=>1");
            // During reconnects, failures are retried silently, and only a failure outside a
            // reconnect is reported.
            if (!reconnecting) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectCallback != null) {
                            connectCallback.connect(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void loginTime(long serverTime) {
        Logger.d("rn_sdk_SocketManager serverTime= " + serverTime);
        // Forwards the server login time to the RNSDK listener that was captured when the
        // connection started, if one was set.
        if (null != antiAddictionCallback) {
            antiAddictionCallback.loginTime(serverTime);
        }
    }

    @Override
    public void offline() {
        Logger.d("rn_sdk_SocketManager offline");
        Logger.d("rn_sdk_SocketManager offline" + (activity == null));
        Logger.d("rn_sdk_SocketManager offline" + (activity.isFinishing()));
        // The offline prompt is shown on the UI thread, because this call arrives on the receive
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNAntiAddictionUtil.getInstance().offLine(activity);
            }
        });
    }

    @Override
    public void pingTime(long currentTime, long onlineDuration) {
        Logger.d("rn_sdk_SocketManager currentTime= " + currentTime);
        Logger.d("rn_sdk_SocketManager onlineDuration= " + onlineDuration);
        // currentTime arrives in seconds and is scaled to milliseconds for AppInfoUtil.isNightTime.
        boolean belongPeriodTime = AppInfoUtil.isNightTime(currentTime * 1000);
        Logger.d("rn_sdk_SocketManager belongPeriodTime= " + belongPeriodTime);
        if (null != antiAddictionCallback) {
            antiAddictionCallback.pingTime(currentTime, onlineDuration);
        }
        // The night-time result and onlineDuration are captured from this call and applied on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ping限制时间提示
                RNAntiAddictionUtil.getInstance().restrictionsOnLogin(activity, belongPeriodTime, onlineDuration);
            }
        });
    }
}
