/*
 * User categories for the socket layer, each with a distinct byte code from 1 to 5 and a Chinese
 * description.
 */
package com.rn.sdk.util.socket.enums;

public enum UserTypeEnum{
    GUEST((byte)1, "游客"),
    NOT_CERTIFIED((byte)2, "未认证"),
    ADULT((byte)3, "成年人"),
    CHILD((byte)4, "未成年人"),
    VERIFYING((byte)5, "认证中"),
    ;

    private Byte value;
    private String desc;

    UserTypeEnum(byte value, String desc) {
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
     * Changes the shared constant, so every user of it sees the new value.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(byte value) {
        this.value = value;
    }
}
