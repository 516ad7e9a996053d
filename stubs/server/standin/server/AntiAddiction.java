// Stand-in for the game's anti-addiction socket server: per TCP connection it reads the SDK's
// login frame and pings and answers with the seconds played today and the server time. It keeps
// one connection per uid (a newer login pushes the older one offline) and adds up play time per day.
package standin.server;

import java.io.*;
import java.net.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongSupplier;

final class AntiAddiction {
    static final byte LOGIN = 1, PING = 2, OFFLINE = 3, CMD_NOT_EXIST = 4;
    private static final long ANY_DAY = Long.MIN_VALUE;

    private final LongSupplier clock;
    private final ServerSocket server;
    private final Map<String, Conn> online = new HashMap<String, Conn>();
    /** uid → {seconds played that day before the current session, epoch day (ANY_DAY: the next one)}. */
    private final Map<String, long[]> played = new HashMap<String, long[]>();
    final AtomicInteger loginFrames = new AtomicInteger();

    private static final class Conn {
        final Socket socket;
        final DataOutputStream out;
        String uid;
        long since;
        byte userType;
        Conn(Socket s) throws IOException { socket = s; out = new DataOutputStream(s.getOutputStream()); }
        synchronized void send(byte type, long... values) throws IOException {
            out.writeByte(type);
            for (long v : values) out.writeLong(v);
            out.flush();
        }
    }

    AntiAddiction(LongSupplier clock) throws IOException {
        this.clock = clock;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        GameServer.daemon("standin-antiaddiction", () -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    GameServer.daemon("standin-antiaddiction-conn", () -> serve(s));
                } catch (IOException e) {
                    return; // closed
                }
            }
        });
    }

    int port() { return server.getLocalPort(); }

    synchronized void stop() {
        closeQuietly(server);
        for (Conn c : online.values()) closeQuietly(c.socket);
        online.clear();
    }

    private void serve(Socket s) {
        Conn c = null;
        try {
            c = new Conn(s);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte type = in.readByte();
                if (type == LOGIN) { // i64 uid, u8 version, i16 game id, u8 user type, i32 time, body: u8 holiday
                    long uid = in.readLong();
                    byte version = in.readByte();
                    short gameId = in.readShort();
                    byte userType = in.readByte();
                    int clientTime = in.readInt();
                    byte holiday = in.readByte();
                    loginFrames.incrementAndGet();
                    c.userType = userType;
                    long today = login(c, String.valueOf(uid));
                    GameServer.log("防沉迷登录 uid " + uid + " v" + version + " game " + gameId + " userType " + userType
                            + " holiday " + holiday + " clientTime " + clientTime + " → 今日已玩 " + today + " 秒");
                    c.send(LOGIN, today, clock.getAsLong());
                } else if (type == PING) {
                    c.send(PING, clock.getAsLong());
                } else {
                    c.send(CMD_NOT_EXIST);
                    return; // the frame's length is unknown, so the stream cannot be followed
                }
            }
        } catch (IOException e) {
            // closed by the client, by kick or by stop
        } finally {
            if (c != null) logout(c);
            closeQuietly(s);
        }
    }

    /** Registers the connection for the uid and answers its play time today. */
    private long login(Conn c, String uid) {
        Conn old;
        long today;
        synchronized (this) {
            logout(c);
            old = online.get(uid);
            if (old != null) logout(old);
            c.uid = uid;
            c.since = clock.getAsLong();
            online.put(uid, c);
            today = record(uid)[0];
        }
        if (old != null) offline(old); // a newer login of the same uid pushes the old one offline
        return today;
    }

    /** Ends the connection's session, adding its time (since midnight at most) to the uid's day. */
    private synchronized void logout(Conn c) {
        if (c.uid == null) return;
        if (online.get(c.uid) == c) online.remove(c.uid);
        long now = clock.getAsLong();
        long midnight = date(now).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        record(c.uid)[0] += Math.max(0, now - Math.max(c.since, midnight));
        c.uid = null;
    }

    private long[] record(String uid) {
        long day = date(clock.getAsLong()).toEpochDay();
        long[] rec = played.get(uid);
        if (rec != null && rec[1] == ANY_DAY) rec[1] = day;
        if (rec == null || rec[1] != day) played.put(uid, rec = new long[] {0, day});
        return rec;
    }

    /** Sets the seconds played on the day of the uid's next answer; an open session restarts now. */
    synchronized void setPlayedSeconds(String uid, long seconds) {
        Conn c = online.get(uid);
        if (c != null) c.since = clock.getAsLong();
        played.put(uid, new long[] {seconds, c != null ? date(clock.getAsLong()).toEpochDay() : ANY_DAY});
    }

    /** Sends OFFLINE to the uid's connection and closes it; false when the uid is not online. */
    boolean kick(String uid) {
        Conn c;
        synchronized (this) {
            c = online.get(uid);
            if (c == null) return false;
            logout(c);
        }
        GameServer.log("防沉迷下线 uid " + uid);
        offline(c);
        return true;
    }

    /** Closes the uid's connection without OFFLINE, as a dropped network would; false when not online. */
    boolean drop(String uid) {
        Conn c;
        synchronized (this) {
            c = online.get(uid);
            if (c == null) return false;
            logout(c);
        }
        GameServer.log("防沉迷断线 uid " + uid);
        closeQuietly(c.socket);
        return true;
    }

    synchronized boolean loggedIn(String uid) { return online.containsKey(uid); }

    /** The user type of the uid's login frame (1 guest, 2 not certified, 3 adult, 4 child, 5 verifying); -1 offline. */
    synchronized int userType(String uid) {
        Conn c = online.get(uid);
        return c == null ? -1 : c.userType;
    }

    private static void offline(Conn c) {
        try {
            c.send(OFFLINE);
        } catch (IOException ignored) {
            // gone already
        }
        closeQuietly(c.socket);
    }

    private static LocalDate date(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void closeQuietly(Closeable s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
