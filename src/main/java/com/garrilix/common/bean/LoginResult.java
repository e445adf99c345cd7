/*
 * Immutable result set only through the constructor. errorCode, errorMsg and extra have no
 * getters, so code outside the class reads just type and success, while a serializer that reads
 * fields directly still sees all five.
 */
package com.garrilix.common.bean;

/** A sign-in's outcome as the H5 page gets it in loginResult(json): type "wx" or "zfb". */
public class LoginResult {
    private final String type;
    private final boolean success;
    private final String errorCode;
    private final String errorMsg;
    private final String extra;

    public LoginResult(String type, boolean success, String errorCode, String errorMsg, String extra) {
        this.type = type;
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
