package com.rn.sdk.ad.helper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds under which name each wanted key stands in the params: keys maps a logical name to its
 * alternate name ("" for none). The answer maps each logical name to the name present (the logical
 * one first), or is null when params is null or a key stands under neither name.
 */
public class KeysChecker {

    public static Map<String, String> check(JSONObject params, Map<String, String> keys) {
        if (params == null || keys == null) {
            return null;
        }
        Map<String, String> found = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            String alternate = entry.getValue();
            if (params.has(entry.getKey())) {
                found.put(entry.getKey(), entry.getKey());
            } else if (alternate != null && alternate.length() > 0 && params.has(alternate)) {
                found.put(entry.getKey(), alternate);
            } else {
                return null;
            }
        }
        return found;
    }
}
