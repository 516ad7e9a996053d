package com.rn.sdk.entity;

/**
 * An error code and its message, from the server or from the SDK itself.
 */
public class Error {

    private final int code;
    private final String msg;

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg + "(" + code + ")";
    }
}
