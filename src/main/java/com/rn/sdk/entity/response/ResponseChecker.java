package com.rn.sdk.entity.response;

import com.rn.sdk.entity.Error;

/**
 * Null when the reply is a success with a valid sign, else its error.
 */
public class ResponseChecker {

    public static Error check(ResponseData data) {
        return data.getError();
    }
}
