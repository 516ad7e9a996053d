package com.rn.sdk.entity;

/**
 * An event the game (or the SDK) tracks: sent as point_key and value.
 */
public class RNEventData {

    private final String key;
    private final String value;

    public RNEventData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "RNEventData{key=" + key + ", value=" + value + "}";
    }
}
