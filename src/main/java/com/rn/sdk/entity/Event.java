/*
 * Pairs a request string with an identifier, taken from the caller or, when only the request is
 * given, generated by UuidUtil.
 */
package com.rn.sdk.entity;

import app.sdk.util.UuidUtil;

public class Event {

    private String uuid;
    private String request;

    public String getRequest() {
        return this.request;
    }

    public String getUuid() {
        return this.uuid;
    }

    public Event(String uuid, String request) {
        this.uuid = uuid;
        this.request = request;
    }

    public Event(String request) {
        this.uuid = UuidUtil.generateUuid();
        this.request = request;
    }
}
