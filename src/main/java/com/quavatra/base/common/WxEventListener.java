package com.quavatra.base.common;

/**
 * Answer of a third-party login: code 0 when the tokens are stored, else the SDK's error code and
 * message.
 */
public interface WxEventListener {
    void loginResponse(int code, String result);
}
