/*
 * Turns the raw map of an Alipay auth answer into resultStatus, memo and a key-to-value map built
 * from the "result" string, which the getters then read by fixed key. Each getter returns null
 * when its key was absent.
 */
package com.garrilix.common.utils.ali;

import java.util.HashMap;
import java.util.Map;

/** Alipay's answer to an auth request: resultStatus, memo and the fields of its result string (k="v"&k="v"). */
public class AliAuthResult {
    private final String resultStatus;
    private final String memo;
    private final Map<String, String> fields = new HashMap<>();

    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        // A missing "result" entry leaves the field map empty, so every field getter returns null.
        for (String pair : result == null ? new String[0] : result.split("&")) {
            int eq = pair.indexOf('=');
            // A piece without '=' is skipped; "a=b=c" keeps key "a" with value "b=c", because only
            // the first '=' splits.
            if (eq < 0) continue;
            String value = pair.substring(eq + 1);
            // With removeBrackets, auth_code="xy" stores xy. A lone quote character is shorter
            // than two, so it is kept as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // When a key repeats, the later value overwrites the earlier one.
            fields.put(pair.substring(0, eq), value);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return fields.get("result_code");
    }

    public String getAuthCode() {
        return fields.get("auth_code");
    }

    public String getUser_id() {
        return fields.get("user_id");
    }

    public String getAlipayOpenId() {
        return fields.get("alipay_open_id");
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", memo=" + memo + ", " + fields;
    }
}
