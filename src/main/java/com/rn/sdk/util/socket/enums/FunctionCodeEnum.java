/*
 * Function codes for socket messages, each a byte paired with a Chinese description.
 */
package com.rn.sdk.util.socket.enums;

public enum FunctionCodeEnum{
    /**
     * Send and receive codes overlap: SEND_LOGIN and LOGIN_SUCCESS are both 1, SEND_PING and
     * PING_SUCCESS both 2, so mapping a byte back to a constant needs the message direction too.
     */
    SEND_LOGIN((byte) 1, "发送登录"),
    SEND_PING((byte) 2, "发送ping"),

    LOGIN_SUCCESS((byte) 1, "收到登录成功"),
    PING_SUCCESS((byte) 2, "收到ping"),
    OFFLINE((byte) 3, "被顶掉在线"),
    CMD_NOT_EXIST((byte) 4, "命令不存在"),
    ;

    private Byte value;
    private String desc;

    FunctionCodeEnum(byte value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public Byte getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value seen
     * everywhere the constant is used.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(byte value) {
        this.value = value;
    }
}
