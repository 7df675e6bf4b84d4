// Stand-in for the cloud SDK (com.avos.avoscloud): an error answered by the in-process cloud store.
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int DUPLICATE_VALUE = 137;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
