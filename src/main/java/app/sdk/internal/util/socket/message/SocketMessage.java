package app.sdk.internal.util.socket.message;

/**
 * One frame to the anti-addiction server: the 17-byte header (type, uid, version, game id, user
 * type, timestamp) and a body that build() makes of the holiday byte.
 */
public class SocketMessage {

    public static final byte VERSION = 1;

    private byte type;
    private long uid;
    private byte version = VERSION;
    private short gameId;
    private byte userType;
    private int timestamp;
    private byte holiday;
    private String body = "";

    public void setType(byte type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }

    public void setGameId(short gameId) {
        this.gameId = gameId;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setHoliday(byte holiday) {
        this.holiday = holiday;
    }

    public void build() {
        body = String.valueOf((char) (holiday & 0xff));
    }

    public byte getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public byte getVersion() {
        return version;
    }

    public short getGameId() {
        return gameId;
    }

    public byte getUserType() {
        return userType;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }
}
